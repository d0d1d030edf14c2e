/*
 * A transparent layer over the board: while visible it receives the mouse events inside the
 * board's bounds and drops them, and while hidden it lets them through.
 */
package com.sydanex.j2se.playing_uci_chess.swing;

import com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.BoardJPanel;

import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Glass pane that, while shown, swallows the mouse events meant for the board; the menu stays
 * usable.
 */
public class MouseEventsFilter extends JComponent {

    private final BoardJPanel board;

    public MouseEventsFilter(BoardJPanel board) {
        this.board = board;
        // An adapter with no overrides still makes this component the target of those events, so
        // they stop here.
        final MouseAdapter swallower = new MouseAdapter() {
        };
        addMouseListener(swallower);
        addMouseMotionListener(swallower);
    }

    public void setEventBlockerStateTo(boolean mustBeBlocked) {
        setVisible(mustBeBlocked);
    }

    @Override
    public boolean contains(int x, int y) {
        // Only points inside the board's rectangle, in this layer's coordinates, count, so clicks
        // on the menu pass by.
        return SwingUtilities.convertRectangle(board.getParent(), board.getBounds(), this).contains(x, y);
    }

    private static final long serialVersionUID = 1L;
}
