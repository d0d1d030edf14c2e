/*
 * Stands in for the board library, which can't be had: a small working replacement.
 */
package com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;

/**
 * Edits a position: a click on the board puts the piece chosen in the palette on that square.
 * The library can't see the program's translations, so its labels are plain English.
 */
public class PositionBuilderFrame extends JFrame {

    private final BoardJPanel board = new BoardJPanel(40);
    private final JRadioButton whiteToMove = new JRadioButton("White to move", true); //$NON-NLS-1$
    private final JRadioButton blackToMove = new JRadioButton("Black to move"); //$NON-NLS-1$
    private char chosenPiece = ' ';
    private boolean lastClosingValidation;

    public PositionBuilderFrame() {
        setTitle("Position builder"); //$NON-NLS-1$
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        board.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                final int[] square = board.getSquareAt(e.getPoint());
                if (square != null) {
                    board.getPiecesManager().setPiece(square[0], square[1], chosenPiece);
                    board.repaint();
                }
            }
        });

        final JPanel palette = new JPanel(new GridLayout(0, 2));
        final ButtonGroup paletteGroup = new ButtonGroup();
        for (char piece : "KkQqRrBbNnPp ".toCharArray()) { //$NON-NLS-1$
            final JToggleButton button = new JToggleButton(piece == ' ' ? "Empty" : PiecesManager.glyph(piece)); //$NON-NLS-1$
            button.setFont(button.getFont().deriveFont(24f));
            button.addActionListener(e -> chosenPiece = piece);
            button.setSelected(piece == ' ');
            paletteGroup.add(button);
            palette.add(button);
        }

        final ButtonGroup sideGroup = new ButtonGroup();
        sideGroup.add(whiteToMove);
        sideGroup.add(blackToMove);
        final JButton btnOk = new JButton("OK"); //$NON-NLS-1$
        btnOk.addActionListener(e -> {
            final String placement = board.getPiecesManager().toFenPlacement();
            if (placement.chars().filter(c -> c == 'K').count() == 1
                    && placement.chars().filter(c -> c == 'k').count() == 1) {
                lastClosingValidation = true;
                setVisible(false);
            } else {
                JOptionPane.showMessageDialog(this, "The position needs exactly one king of each colour."); //$NON-NLS-1$
            }
        });
        final JButton btnCancel = new JButton("Cancel"); //$NON-NLS-1$
        btnCancel.addActionListener(e -> setVisible(false));
        final JPanel southPanel = new JPanel();
        southPanel.add(whiteToMove);
        southPanel.add(blackToMove);
        southPanel.add(btnOk);
        southPanel.add(btnCancel);

        add(board, BorderLayout.CENTER);
        add(palette, BorderLayout.EAST);
        add(southPanel, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            lastClosingValidation = false;
        }
        super.setVisible(visible);
    }

    /**
     * Shows that position, side to move included.
     */
    public void updateFromFen(String fen) {
        board.setFromFEN(fen);
        (fen.split(" ")[1].equals("b") ? blackToMove : whiteToMove).setSelected(true); //$NON-NLS-1$ //$NON-NLS-2$
        board.repaint();
    }

    /**
     * True when the last closing was through OK.
     */
    public boolean isLastClosingValidation() {
        return lastClosingValidation;
    }

    /**
     * The edited position as a full FEN, castling allowed for each king and rook still on its
     * home square.
     */
    public String getFenValue() {
        final String castling = castlingRights('K', 'R', 0).toUpperCase() + castlingRights('k', 'r', 7);
        return board.getPiecesManager().toFenPlacement() + (whiteToMove.isSelected() ? " w " : " b ") //$NON-NLS-1$ //$NON-NLS-2$
                + (castling.isEmpty() ? "-" : castling) + " - 0 1"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String castlingRights(char king, char rook, int rank) {
        final PiecesManager pieces = board.getPiecesManager();
        if (pieces.getPiece(4, rank) != king) {
            return ""; //$NON-NLS-1$
        }
        return (pieces.getPiece(7, rank) == rook ? "k" : "") + (pieces.getPiece(0, rank) == rook ? "q" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    private static final long serialVersionUID = 1L;
}
