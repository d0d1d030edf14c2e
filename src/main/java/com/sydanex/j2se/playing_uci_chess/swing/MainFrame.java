/*
 * Builds the main game window: a large board whose drag-and-drop moves go to a
 * PlayingBoardCallback, a glass-pane filter that can block mouse input, a status label, and on the
 * east a move-history table with a smaller board. Game state lives in the callback, so getFEN and
 * the player-turn shown on the board are both read from it. The public methods let other windows
 * start a game, push a new position and its last-move highlight, block or unblock input and append
 * history rows. Closing the window stops the engine and then ends the process.
 */
package com.sydanex.j2se.playing_uci_chess.swing;

import com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.BoardJPanel;
import com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.TableHistoryPanel;
import com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.mouse.InteractionClassicDragAndDrop;
import com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.mouse.InteractionManager;
import com.sydanex.j2se.playing_uci_chess.engines_management.EnginePlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import translations.MessagesTranslator;

/**
 * Main window that holds the board, the status bar and the history panel.
 */
public class MainFrame extends JFrame {

    private BoardJPanel graphicalBoard;
    private PlayingBoardCallback boardCallback;
    private JLabel statusLabel;
    private InteractionManager interactionManager;
    private MouseEventsFilter mouseEventsFilter;
    private TableHistoryPanel historyTable;
    private BoardJPanel historyGraphicalBoard;

    /**
     * @wbp.parser.entryPoint
     */
    public MainFrame() {
        setLayout(new BorderLayout());
        setTitle(MessagesTranslator.getInstance().getMessage("misc_dialogs", "APP_TITLE"));

        // Need to be done now because at the end of the constructor call 'pack'
        // which must be executed after menu's creation.
        final MenuBarBuilder menuBarBuilder = new MenuBarBuilder(this);
        setJMenuBar(menuBarBuilder.buildMenuBar());

        // Board and its configuration
        final int cellsSize = 50;        
        boardCallback = new PlayingBoardCallback(this);
        graphicalBoard = new BoardJPanel(cellsSize);
        interactionManager = new InteractionClassicDragAndDrop(graphicalBoard);
        // Moves the user drags on the board are reported to boardCallback through this manager, so
        // the callback must exist before this line.
        interactionManager.setMoveCallBackTo(boardCallback);
        graphicalBoard.setInteractionManager(interactionManager);
        
        // Layers panel and its configuration
        mouseEventsFilter = new MouseEventsFilter(graphicalBoard);
        // As the glass pane, the filter lies above the whole content pane, which lets it intercept
        // mouse events before the board gets them.
        setGlassPane(mouseEventsFilter);

        // Starts out accepting events
        setEventsBlockedStateTo(false);

        // Status bar and its configuration        
        statusLabel = new JLabel(" "); //$NON-NLS-1$
        statusLabel.setFont(new Font("Arial", Font.PLAIN, 20)); //$NON-NLS-1$

        
        // At this stage we construct and set visible the whole components
        add(graphicalBoard, BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
        
        addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// The finally block makes the process exit even if stopping the engine throws.
				try{
					menuBarBuilder.stopEngine();
				} finally {
                    System.exit(0);
				}
			}
		});
        
        // History table and mini graphical board
        final JPanel historyPanel = new JPanel();
        historyPanel.setLayout(new BoxLayout(historyPanel,
                BoxLayout.Y_AXIS));
        // Cell size 26, about half the main board's 50, so the mini board fits beside the table.
        historyGraphicalBoard = new BoardJPanel(26);
        historyGraphicalBoard.setBorderColor(Color.BLUE);
        historyTable = new TableHistoryPanel(historyGraphicalBoard);
        historyPanel.add(new JScrollPane(historyTable));
        historyPanel.add(historyGraphicalBoard);
        add(historyPanel, BorderLayout.EAST);
        
        // pack runs after every component and the menu bar are added, so the frame is sized to
        // their preferred sizes; null centres it on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    public String getFEN() {
        // Read from the callback's game state, not from the pieces drawn on the board.
        return boardCallback.getCurrentPosition();
    }

    public BoardJPanel getGraphicalBoard() {
        return graphicalBoard;
    }

    public void setStatusMessage(String msg) {
        statusLabel.setText(msg);
    }

    public void setEnginePlayer(EnginePlayer enginePlayer) {
        boardCallback.setEnginePlayer(enginePlayer);
    }

    public void startNewGame(boolean computerHasWhite, String position) {
        // The callback is reset first because updateBoardGraphically, at the end, reads the side
        // to move from it. Note the argument order is swapped here compared with this method's own
        // parameters.
        boardCallback.startNewGame(position, computerHasWhite);

        // The main board, the history table and the mini board are all loaded from the same FEN so
        // they start in step.
        graphicalBoard.getPiecesManager().loadFromFen(position);
        historyTable.newGame(position);
        historyGraphicalBoard.getPiecesManager().loadFromFen(position);
        historyGraphicalBoard.repaint();
        
        updateBoardGraphically();
    }

    public void updateBoardLogically(String newPosition, int startFile,
            int startRank, int endFile, int endRank) {
        // This only sets the pieces and the highlighted move; player turn and repaint come from
        // updateBoardGraphically, so callers need both calls.
        graphicalBoard.setFromFEN(newPosition);
        graphicalBoard.setLastHighlightedMove(startFile, startRank, endFile,
                endRank);
    }

    public void updateBoardGraphically() {
        // The side to move comes from the callback, so this must follow any change to the
        // callback's position.
        graphicalBoard.setPlayerTurn(boardCallback.isWhiteMove());
        graphicalBoard.repaint();
    }

    public void startNewGame(boolean computerHasWhite) {
        // Same steps as the FEN overload, but every board and the history start from the default
        // position.
        boardCallback.startNewGame(computerHasWhite);

        graphicalBoard.getPiecesManager().loadDefaultPosition();
        historyTable.newGame();
        historyGraphicalBoard.getPiecesManager().loadDefaultPosition();
        historyGraphicalBoard.repaint();
        updateBoardGraphically();
    }

    public void setEventsBlockedStateTo(boolean mustBeBlocked) {
        // true makes the glass-pane filter block mouse events on the board; false lets them
        // through.
        mouseEventsFilter.setEventBlockerStateTo(mustBeBlocked);
    }
    
    public void addMoveToHistory(String moveSan, String moveFen) {
    	historyTable.addMove(moveSan, moveFen);
    }

    private static final long serialVersionUID = -8857980821070969372L;


}
