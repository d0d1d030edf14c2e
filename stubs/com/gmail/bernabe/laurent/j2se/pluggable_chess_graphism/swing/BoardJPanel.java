/*
 * Stands in for the board library, which can't be had: a small working replacement.
 */
package com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing;

import com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.mouse.InteractionManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;

/**
 * A chess board drawn with Unicode glyphs, white at the bottom.
 */
public class BoardJPanel extends JPanel {

    private static final int BORDER = 4;
    private static final Color LIGHT = new Color(240, 217, 181);
    private static final Color DARK = new Color(181, 136, 99);
    private static final Color HIGHLIGHT = new Color(205, 210, 106);

    private final int cellsSize;
    private final PiecesManager piecesManager = new PiecesManager();
    private Color borderColor = Color.DARK_GRAY;
    private int[] highlightedMove;
    private boolean whiteTurn = true;
    private int[] draggedSquare;
    private Point dragPoint;

    public BoardJPanel(int cellsSize) {
        this.cellsSize = cellsSize;
        piecesManager.loadDefaultPosition();
        final int size = 8 * cellsSize + 2 * BORDER;
        setPreferredSize(new Dimension(size, size));
        setMaximumSize(getPreferredSize());
    }

    public PiecesManager getPiecesManager() {
        return piecesManager;
    }

    public void setFromFEN(String fen) {
        piecesManager.loadFromFen(fen);
    }

    public void setLastHighlightedMove(int startFile, int startRank, int endFile, int endRank) {
        highlightedMove = new int[] { startFile, startRank, endFile, endRank };
    }

    /**
     * Only pieces of the side to move can be picked up.
     */
    public void setPlayerTurn(boolean whiteTurn) {
        this.whiteTurn = whiteTurn;
    }

    public boolean isWhiteTurn() {
        return whiteTurn;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public void setInteractionManager(InteractionManager interactionManager) {
        addMouseListener(interactionManager);
        addMouseMotionListener(interactionManager);
    }

    /**
     * The square under a point of this panel as {file, rank}, or null off the board.
     */
    public int[] getSquareAt(Point point) {
        final int file = Math.floorDiv(point.x - BORDER, cellsSize);
        final int rank = 7 - Math.floorDiv(point.y - BORDER, cellsSize);
        return file < 0 || file > 7 || rank < 0 || rank > 7 ? null : new int[] { file, rank };
    }

    /**
     * Draws the piece of that square under the point while it is dragged; a null square puts it
     * back.
     */
    public void setDraggedPiece(int[] square, Point point) {
        draggedSquare = square;
        dragPoint = point;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(borderColor);
        g.fillRect(0, 0, 8 * cellsSize + 2 * BORDER, 8 * cellsSize + 2 * BORDER);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, cellsSize * 4 / 5));
        for (int file = 0; file < 8; file++) {
            for (int rank = 0; rank < 8; rank++) {
                final int x = BORDER + file * cellsSize;
                final int y = BORDER + (7 - rank) * cellsSize;
                g.setColor(isHighlighted(file, rank) ? HIGHLIGHT : (file + rank) % 2 == 0 ? DARK : LIGHT);
                g.fillRect(x, y, cellsSize, cellsSize);
                if (draggedSquare == null || draggedSquare[0] != file || draggedSquare[1] != rank) {
                    drawPiece(g, piecesManager.getPiece(file, rank), x, y);
                }
            }
        }
        if (draggedSquare != null) {
            drawPiece(g, piecesManager.getPiece(draggedSquare[0], draggedSquare[1]),
                    dragPoint.x - cellsSize / 2, dragPoint.y - cellsSize / 2);
        }
    }

    private boolean isHighlighted(int file, int rank) {
        return highlightedMove != null && (highlightedMove[0] == file && highlightedMove[1] == rank
                || highlightedMove[2] == file && highlightedMove[3] == rank);
    }

    private void drawPiece(Graphics g, char piece, int x, int y) {
        final FontMetrics metrics = g.getFontMetrics();
        final String glyph = PiecesManager.glyph(piece);
        g.setColor(Color.BLACK);
        g.drawString(glyph, x + (cellsSize - metrics.stringWidth(glyph)) / 2,
                y + (cellsSize - metrics.getHeight()) / 2 + metrics.getAscent());
    }

    private static final long serialVersionUID = 1L;
}
