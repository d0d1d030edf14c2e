/*
 * Starts the program by creating the main window and showing it on the Swing event dispatch
 * thread.
 */
package com.sydanex.j2se.playing_uci_chess;

import com.sydanex.j2se.playing_uci_chess.swing.MainFrame;

import javax.swing.SwingUtilities;

public class Main {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
    }
}
