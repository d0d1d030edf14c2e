package com.sydanex.j2se.playing_uci_chess.swing;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import translations.MessagesTranslator;

/**
 * Builds the main window's menu bar. One NewGameFrame is made and kept, so that it remembers the
 * files chosen in it.
 */
public class MenuBarBuilder {

    private final NewGameFrame newGameFrame;

    public MenuBarBuilder(MainFrame mainFrame) {
        newGameFrame = new NewGameFrame(mainFrame);
    }

    public JMenuBar buildMenuBar() {
        final JMenuBar menuBar = new JMenuBar();
        final JMenu gameMenu = new JMenu(MessagesTranslator.getInstance().getMessage(
                "misc_dialogs", "game_menu")); //$NON-NLS-1$
        final JMenuItem newGameItem = new JMenuItem(MessagesTranslator.getInstance().getMessage(
                "misc_dialogs", "new_game_item")); //$NON-NLS-1$
        newGameItem.addActionListener(e -> newGameFrame.setVisible(true));
        gameMenu.add(newGameItem);
        menuBar.add(gameMenu);
        return menuBar;
    }

    public void stopEngine() {
        newGameFrame.stopEngine();
    }
}
