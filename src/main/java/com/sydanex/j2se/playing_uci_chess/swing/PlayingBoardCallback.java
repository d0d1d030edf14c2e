/*
 * Holds the current ChessGame and drives its turns. A user move arrives through moveMade, is
 * checked and may need a promotion choice, and then playMove applies it, updates the main frame's
 * board, history and status, and calls nextTurn. On the engine's turn, computerPlays blocks board
 * input, asks the engine on a new thread and hands its UCI answer back to playMove on the event
 * dispatch thread, so turns alternate through this loop until a result ends the game.
 * setEnginePlayer must be called before the engine is to move.
 */
package com.sydanex.j2se.playing_uci_chess.swing;

import com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.mouse.MoveCallBack;
import com.sydanex.j2se.playing_uci_chess.engines_management.EnginePlayer;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.board.PieceType;
import io.github.wolfraam.chessgame.board.Side;
import io.github.wolfraam.chessgame.board.Square;
import io.github.wolfraam.chessgame.move.Move;
import io.github.wolfraam.chessgame.notation.NotationType;
import io.github.wolfraam.chessgame.result.ChessGameResult;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import translations.MessagesTranslator;

/**
 * Keeps the game: judges the user's moves from the board, asks the engine for its moves, and
 * tells the main frame what to show.
 */
public class PlayingBoardCallback implements MoveCallBack {

    /**
     * The order is that of the promotion dialog's buttons: the chosen index picks the piece, and
     * the queen is preselected.
     */
    private static final PieceType[] PROMOTIONS = { PieceType.QUEEN, PieceType.ROOK, PieceType.BISHOP,
            PieceType.KNIGHT };

    private final MainFrame mainFrame;
    private EnginePlayer enginePlayer;
    /**
     * A standard game from the start lets getCurrentPosition and isWhiteMove answer before any
     * game is started; gameRunning stays false until startNewGame.
     */
    private ChessGame game = new ChessGame();
    private boolean gameRunning;
    private boolean computerHasWhite;

    public PlayingBoardCallback(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    public void setEnginePlayer(EnginePlayer enginePlayer) {
        this.enginePlayer = enginePlayer;
    }

    public String getCurrentPosition() {
        return game.getFen();
    }

    public boolean isWhiteMove() {
        return game.getSideToMove() == Side.WHITE;
    }

    public void startNewGame(boolean computerHasWhite) {
        startNewGame(ChessGame.STANDARD_INITIAL_FEN, computerHasWhite);
    }

    public void startNewGame(String fen, boolean computerHasWhite) {
        game = new ChessGame(fen);
        this.computerHasWhite = computerHasWhite;
        gameRunning = true;
        mainFrame.getGraphicalBoard().setLastHighlightedMove(-1, -1, -1, -1);
        mainFrame.setEventsBlockedStateTo(false);
        // When the side to move in the given FEN is the engine's, it starts thinking at once.
        nextTurn();
    }

    /**
     * A move of the user, refused when no game runs, on the computer's turn, or when illegal.
     */
    @Override
    public void moveMade(int startFile, int startRank, int endFile, int endRank) {
        // It is the engine's turn when the side to move matches its colour, e.g. White to move
        // with computerHasWhite true.
        if (!gameRunning || isWhiteMove() == computerHasWhite) {
            return;
        }
        final Square start = Square.fromCoordinates(startFile, startRank);
        final Square end = Square.fromCoordinates(endFile, endRank);
        Move move = new Move(start, end);
        // A move between these squares that is legal as a queen promotion can only be a pawn
        // reaching its last rank, so only then is the user asked for a piece; any other move is
        // tried as given.
        if (game.isLegalMove(new Move(start, end, PieceType.QUEEN))) {
            final String[] pieceNames = new String[PROMOTIONS.length];
            for (int i = 0; i < PROMOTIONS.length; i++) {
                pieceNames[i] = getMessage(PROMOTIONS[i].name().toLowerCase());
            }
            final int choice = JOptionPane.showOptionDialog(mainFrame, getMessage("promotion_question"), //$NON-NLS-1$
                    getMessage("promotion_title"), JOptionPane.DEFAULT_OPTION, //$NON-NLS-1$
                    JOptionPane.QUESTION_MESSAGE, null, pieceNames, pieceNames[0]);
            // Closing the dialog gives -1 and drops the move.
            if (choice < 0) {
                return;
            }
            move = new Move(start, end, PROMOTIONS[choice]);
        }
        // An illegal move is ignored without any message.
        if (game.isLegalMove(move)) {
            playMove(move);
        }
    }

    private void playMove(Move move) {
        // SAN depends on the position before the move, for check marks and disambiguation, so it
        // is taken before the game changes.
        final String san = game.getNotation(NotationType.SAN, move);
        game.playMove(move);
        final String fen = game.getFen();
        mainFrame.updateBoardLogically(fen, move.from.x, move.from.y, move.to.x, move.to.y);
        mainFrame.updateBoardGraphically();
        mainFrame.addMoveToHistory(san, fen);
        nextTurn();
    }

    /**
     * Ends the game when it is over, else lets the engine or the user move.
     */
    private void nextTurn() {
        // A draw shows the message keyed by its draw type's name, any other result the one keyed
        // by the result type's name.
        final ChessGameResult result = game.getGameResult();
        if (result != null) {
            gameRunning = false;
            mainFrame.setStatusMessage(getMessage(result.drawType != null ? result.drawType.name()
                    : result.chessGameResultType.name()));
        } else if (isWhiteMove() == computerHasWhite) {
            computerPlays();
        } else {
            mainFrame.setStatusMessage(getMessage("your_turn")); //$NON-NLS-1$
        }
    }

    /**
     * The engine thinks off the event dispatch thread; its answer is dropped if a new game has
     * started meanwhile.
     */
    private void computerPlays() {
        mainFrame.setEventsBlockedStateTo(true);
        mainFrame.setStatusMessage(getMessage("computer_thinking")); //$NON-NLS-1$
        // Identity, not position, tells games apart: startNewGame always makes a new ChessGame,
        // even for the same FEN.
        final ChessGame thinkingGame = game;
        final String fen = game.getFen();
        // The engine call blocks until bestmove arrives, so it runs off the event dispatch thread
        // while the board stays blocked.
        new Thread(() -> {
            final String answer = enginePlayer.play(fen);
            SwingUtilities.invokeLater(() -> {
                if (game != thinkingGame) {
                    return;
                }
                mainFrame.setEventsBlockedStateTo(false);
                try {
                    // An answer that can't be turned into a move prints its stack trace and plays
                    // nothing.
                    playMove(game.getMove(NotationType.UCI, answer));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }).start();
    }

    private static String getMessage(String key) {
        return MessagesTranslator.getInstance().getMessage("misc_dialogs", key); //$NON-NLS-1$
    }
}
