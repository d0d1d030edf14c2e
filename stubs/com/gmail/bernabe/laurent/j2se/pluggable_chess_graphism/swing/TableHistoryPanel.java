/*
 * Stands in for the board library, which can't be had: a small working replacement.
 */
package com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The numbered moves of a game; selecting one shows its position on the history board.
 */
public class TableHistoryPanel extends JTable {

    private final DefaultTableModel model = new DefaultTableModel(new String[] { "#", "Move" }, 0); //$NON-NLS-1$ //$NON-NLS-2$
    /** The position before the first move, then the position after each move. */
    private final List<String> fens = new ArrayList<>();

    public TableHistoryPanel(BoardJPanel historyBoard) {
        setModel(model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setPreferredScrollableViewportSize(new Dimension(historyBoard.getPreferredSize().width, 150));
        getSelectionModel().addListSelectionListener(e -> {
            if (getSelectedRow() >= 0) {
                historyBoard.setFromFEN(fens.get(getSelectedRow() + 1));
                historyBoard.repaint();
            }
        });
        newGame();
    }

    public void newGame() {
        newGame(PiecesManager.DEFAULT_FEN);
    }

    public void newGame(String fen) {
        model.setRowCount(0);
        fens.clear();
        fens.add(fen);
    }

    public void addMove(String moveSan, String moveFen) {
        fens.add(moveFen);
        model.addRow(new Object[] { model.getRowCount() + 1, moveSan });
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    private static final long serialVersionUID = 1L;
}
