package com.sydanex.j2se.playing_uci_chess.swing;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A small window that shows a message, centred on the screen.
 */
public class WaitingFrame extends JFrame {

    public WaitingFrame(String message) {
        final JLabel label = new JLabel(message);
        label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        add(label);
        pack();
        setLocationRelativeTo(null);
    }

    private static final long serialVersionUID = 1L;
}
