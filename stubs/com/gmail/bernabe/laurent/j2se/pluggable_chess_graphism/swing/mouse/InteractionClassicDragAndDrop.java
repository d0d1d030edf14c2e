/*
 * Stands in for the board library, which can't be had: a small working replacement.
 */
package com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.mouse;

import com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.BoardJPanel;

import java.awt.event.MouseEvent;
import java.util.Arrays;

/**
 * A piece of the side to move is pressed, dragged and released on its target square. Legality is
 * left to the callback.
 */
public class InteractionClassicDragAndDrop extends InteractionManager {

    private final BoardJPanel board;
    private int[] startSquare;

    public InteractionClassicDragAndDrop(BoardJPanel board) {
        this.board = board;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        final int[] square = board.getSquareAt(e.getPoint());
        if (square == null) {
            return;
        }
        final char piece = board.getPiecesManager().getPiece(square[0], square[1]);
        if (piece != ' ' && Character.isUpperCase(piece) == board.isWhiteTurn()) {
            startSquare = square;
            board.setDraggedPiece(square, e.getPoint());
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (startSquare != null) {
            board.setDraggedPiece(startSquare, e.getPoint());
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (startSquare == null) {
            return;
        }
        final int[] start = startSquare;
        final int[] end = board.getSquareAt(e.getPoint());
        startSquare = null;
        board.setDraggedPiece(null, null);
        if (end != null && !Arrays.equals(start, end) && moveCallBack != null) {
            moveCallBack.moveMade(start[0], start[1], end[0], end[1]);
        }
    }
}
