/*
 * Drives a MainFrame end to end. Each test starts a game, then feeds moves straight into the
 * frame's board callback in place of the mouse. It checks the game FEN, the history table, the
 * status label and the boards, with an EnginePlayer running stockfish as the opponent. Private
 * fields are read through field, translated texts come from message, and engine replies are
 * awaited with waitFor from the test thread.
 */
package com.sydanex.j2se.playing_uci_chess.swing;

import static com.sydanex.j2se.playing_uci_chess.swing.NewGameFrameTest.STOCKFISH;
import static com.sydanex.j2se.playing_uci_chess.swing.NewGameFrameTest.answerDialog;
import static com.sydanex.j2se.playing_uci_chess.swing.NewGameFrameTest.field;
import static com.sydanex.j2se.playing_uci_chess.swing.NewGameFrameTest.message;
import static com.sydanex.j2se.playing_uci_chess.swing.NewGameFrameTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.BoardJPanel;
import com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.TableHistoryPanel;
import com.sydanex.j2se.playing_uci_chess.engines_management.EnginePlayer;

import io.github.wolfraam.chessgame.ChessGame;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Games on the main frame, its board callback and history as the program joins them, against
 * Debian's stockfish.
 */
public class PlayingTest {

    private MainFrame mainFrame;
    private PlayingBoardCallback callback;
    private TableHistoryPanel history;
    private EnginePlayer enginePlayer;

    @Before
    public void setUp() throws Exception {
        // The frame is built on the event thread; invokeAndWait returns only after mainFrame is
        // assigned, so the field reads below see it.
        SwingUtilities.invokeAndWait(() -> mainFrame = new MainFrame());
        callback = (PlayingBoardCallback) field(mainFrame, "boardCallback");
        history = (TableHistoryPanel) field(mainFrame, "historyTable");
        // Each test gets its own engine player, stopped in tearDown.
        enginePlayer = new EnginePlayer(100, STOCKFISH, null);
        mainFrame.setEnginePlayer(enginePlayer);
    }

    @After
    public void tearDown() {
        enginePlayer.stopEngine();
        mainFrame.dispose();
    }

    @Test
    public void startShowsTheTitleTheGameMenuAndTheStartPosition() {
        assertEquals(message("APP_TITLE"), mainFrame.getTitle());
        assertEquals(message("game_menu"), mainFrame.getJMenuBar().getMenu(0).getText());
        assertEquals(ChessGame.STANDARD_INITIAL_FEN, mainFrame.getFEN());
    }

    @Test
    public void illegalMoveIsRefusedAndALegalOneGetsTheEngineAnswer() throws Exception {
        // Assertions in this block run on the event thread; a failure comes back from
        // invokeAndWait wrapped in an InvocationTargetException and still fails the test.
        SwingUtilities.invokeAndWait(() -> {
            mainFrame.startNewGame(false);
            // File 4, rank index 1 is e2, so this asks for e2 to e5, which is illegal and must
            // leave the initial FEN; 4,1,4,3 below is e2 to e4.
            callback.moveMade(4, 1, 4, 4);
            assertEquals(ChessGame.STANDARD_INITIAL_FEN, mainFrame.getFEN());
            callback.moveMade(4, 1, 4, 3);
        });
        // Two rows: the user's e4, then the engine's reply, which comes later and is therefore
        // polled.
        waitFor(() -> history.getRowCount() == 2);
        assertEquals("e4", history.getValueAt(0, 1));
        // The board panel must show the placement field, the part of the game FEN before the first
        // space.
        assertEquals(mainFrame.getFEN().split(" ")[0], mainFrame.getGraphicalBoard().getPiecesManager().toFenPlacement());
        // Selecting row 0 must put the position after 1.e4 on the history board.
        SwingUtilities.invokeAndWait(() -> history.setRowSelectionInterval(0, 0));
        assertEquals("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR",
                ((BoardJPanel) field(mainFrame, "historyGraphicalBoard")).getPiecesManager().toFenPlacement());
    }

    @Test
    public void engineWithWhiteMovesFirstAndTheUserWaits() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            mainFrame.startNewGame(true);
            callback.moveMade(4, 1, 4, 3);
            // With the engine on White, the user's e2 to e4 is refused and the position stays the
            // initial one.
            assertEquals(ChessGame.STANDARD_INITIAL_FEN, mainFrame.getFEN());
        });
        // One row is the engine's opening move; after it, the status must tell the user to play.
        waitFor(() -> history.getRowCount() == 1);
        waitFor(() -> status().equals(message("your_turn")));
    }

    @Test
    public void checkmateEndsTheGameWithTheWinner() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            mainFrame.startNewGame(false, "r1bqkb1r/pppp1ppp/2n2n2/4p2Q/2B1P3/8/PPPP1PPP/RNB1K1NR w KQkq - 4 4");
            // h5 (7,4) to f7 (5,6) is Qxf7 mate; the status is checked in the same event-thread
            // task, so the result must already be set when moveMade returns.
            callback.moveMade(7, 4, 5, 6);
            assertEquals(message("WHITE_WINS"), status());
        });
    }

    @Test
    public void promotionAsksForThePieceAndADrawEndsTheGame() throws Exception {
        SwingUtilities.invokeAndWait(() -> mainFrame.startNewGame(false, "7k/P7/8/8/8/8/8/K7 w - - 0 1"));
        // invokeLater lets this thread go on to answer the promotion dialog while moveMade waits
        // for it; invokeAndWait would hold this thread until the dialog closed.
        SwingUtilities.invokeLater(() -> callback.moveMade(0, 6, 0, 7));
        answerDialog(message("knight"));
        // a7 to a8 promoting to a knight gives N6k on the eighth rank; king and knight against
        // king then ends the game as insufficient material.
        waitFor(() -> mainFrame.getFEN().startsWith("N6k/8/"));
        SwingUtilities.invokeAndWait(() -> assertEquals(message("INSUFFICIENT_MATERIAL"), status()));
    }

    /**
     * Text of the frame's private status label, where game results and turn messages appear.
     */
    private String status() {
        return ((JLabel) field(mainFrame, "statusLabel")).getText();
    }
}
