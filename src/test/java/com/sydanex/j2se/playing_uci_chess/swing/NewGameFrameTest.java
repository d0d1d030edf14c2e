/*
 * Drives the New game dialog through its real Swing components and a real stockfish process. Each
 * test builds a fresh main frame and opens the dialog through the Game menu. Helpers find
 * components by reflection or by translated button text, poll for conditions and answer modal
 * dialogs. A click that opens a modal dialog is queued with invokeLater so the test thread stays
 * free to answer it; other clicks use invokeAndWait so the test resumes once the click has been
 * handled.
 */
package com.sydanex.j2se.playing_uci_chess.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.BoardJPanel;
import com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.PositionBuilderFrame;
import com.sydanex.j2se.playing_uci_chess.engines_management.EnginePlayer;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.notation.NotationType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import translations.MessagesTranslator;

/**
 * The New game dialog as the Game menu opens it, with Debian's stockfish as the engine.
 */
public class NewGameFrameTest {

    static final File STOCKFISH = new File("/usr/games/stockfish");

    /**
     * A fresh folder per test, removed afterwards, holds the position and option files the tests
     * write.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainFrame mainFrame;
    private NewGameFrame dialog;

    @Before
    public void openDialog() throws Exception {
        SwingUtilities.invokeAndWait(() -> mainFrame = new MainFrame());
        dialog = openFromMenu(mainFrame);
    }

    @After
    public void closeAll() {
        // Disposes every window, dialogs and option frames included, so none carries over to the
        // next test.
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    @Test
    public void dialogShowsTheGameFenAndKeepsTheChosenEngine() throws Exception {
        // A new dialog starts from the main frame's current FEN.
        assertEquals(mainFrame.getFEN(), text("txtboxStartPosition"));
        chooseFile("btnEngineLocation", STOCKFISH);
        SwingUtilities.invokeAndWait(() -> button(dialog, "cancel_button").doClick());
        assertFalse(dialog.isVisible());
        // The menu reopens the same dialog instance, which is why the engine path chosen before
        // Cancel is still shown.
        assertEquals(dialog, openFromMenu(mainFrame));
        assertEquals(STOCKFISH.getAbsolutePath(), text("txtboxEngineLocation"));
    }

    @Test
    public void okStartsAGameWhereTheEngineMovesWhenItHasWhite() throws Exception {
        chooseFile("btnEngineLocation", STOCKFISH);
        SwingUtilities.invokeAndWait(() -> button(dialog, "ok_button").doClick());
        // Passes once the dialog has closed and the engine's first move has moved the game off the
        // initial FEN.
        waitFor(() -> !dialog.isVisible() && !mainFrame.getFEN().equals(ChessGame.STANDARD_INITIAL_FEN));
        dialog.stopEngine();
    }

    @Test
    public void okWithoutEngineShowsTheErrorAndStartsNothing() throws Exception {
        SwingUtilities.invokeLater(() -> button(dialog, "ok_button").doClick());
        assertEquals(message("error_opening_engine_or_option"), answerDialog(JOptionPane.OK_OPTION));
        // A status label still holding a single space shows no game was started; it is read on the
        // event dispatch thread.
        SwingUtilities.invokeAndWait(() -> assertEquals(" ", ((JLabel) field(mainFrame, "statusLabel")).getText()));
    }

    @Test
    public void positionBuilderOkCopiesItsFenAndCancelDoesNot() throws Exception {
        final PositionBuilderFrame builder = (PositionBuilderFrame) field(dialog, "positionBuilderFrame");
        final String before = text("txtboxStartPosition");
        // The builder is opened only once the dialog holds focus, and each pass waits for the
        // builder to gain and then lose it.
        waitFor(dialog::isActive);
        for (String closingButton : new String[] { "Cancel", "OK" }) {
            SwingUtilities.invokeAndWait(() -> button(dialog, "change_start_position").doClick());
            waitFor(builder::isActive);
            // On both passes, after Cancel too, the builder opens on the dialog's unchanged FEN.
            assertEquals(before, builder.getFenValue());
            ((BoardJPanel) field(builder, "board")).getPiecesManager().setPiece(4, 1, ' ');
            SwingUtilities.invokeAndWait(() -> button(builder, closingButton).doClick());
            waitFor(() -> !builder.isActive());
            // Flushes the event queue so everything the closing click set off is handled before
            // the next pass.
            SwingUtilities.invokeAndWait(() -> { });
        }
        // Only the OK pass can have changed the text field, so this prefix shows OK copied the
        // edit and Cancel did not.
        waitFor(() -> text("txtboxStartPosition").startsWith("rnbqkbnr/pppppppp/8/8/8/8/PPPP1PPP/"));
    }

    @Test
    public void epdFileGivesItsFourFieldsAndErrorsShowAMessage() throws Exception {
        // The opcode after the four FEN fields is dropped and the counters 0 and 1 are added.
        loadPosition(write("pos.epd", "8/8/8/8/8/8/8/K6k b - - id \"x\";"));
        assertEquals("8/8/8/8/8/8/8/K6k b - - 0 1", text("txtboxStartPosition"));
        // Three fields are too few and must bring too_few_epd_fields.
        final File shortEpd = write("short.epd", "8/8/8/8/8/8/8/K6k b -");
        SwingUtilities.invokeLater(() -> loadPosition(shortEpd));
        assertEquals(message("too_few_epd_fields"), answerDialog(JOptionPane.OK_OPTION));
        // A .txt file is refused by its extension whatever its content.
        final File text = write("pos.txt", "8/8/8/8/8/8/8/K6k b - -");
        SwingUtilities.invokeLater(() -> loadPosition(text));
        assertEquals(message("unrecognized_position_file_extension"), answerDialog(JOptionPane.OK_OPTION));
    }

    @Test
    public void posaArchiveGivesItsLastEntryAndLeavesNoExtractedFile() throws Exception {
        final File archive = folder.newFile("positions.posa");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            for (String fen : new String[] { "k7/8/8/8/8/8/8/K7 w - -", "7k/8/8/8/8/8/8/7K b - -" }) {
                // Entries are named k.epd and 7.epd after each FEN's first character; the second,
                // with Black to move, is the last.
                zip.putNextEntry(new ZipEntry(fen.charAt(0) + ".epd"));
                zip.write(fen.getBytes());
            }
        }
        // A file named like the first entry, next to the archive, checks that loading writes
        // nothing over it.
        final File own = write("k.epd", "mine");
        loadPosition(archive);
        assertEquals("7k/8/8/8/8/8/8/7K b - - 0 1", text("txtboxStartPosition"));
        assertEquals("mine", Files.readString(own.toPath()));
        // A sorted listing of only these two files shows nothing was extracted next to the archive
        // or left behind.
        assertEquals("[k.epd, positions.posa]", new TreeSet<>(Arrays.asList(folder.getRoot().list())).toString());
        // Cutting the archive to its first 40 bytes makes it unreadable, which must bring the
        // uncompressing error.
        Files.write(archive.toPath(), Arrays.copyOf(Files.readAllBytes(archive.toPath()), 40));
        SwingUtilities.invokeLater(() -> loadPosition(archive));
        assertEquals(message("error_when_uncompressing_archive"), answerDialog(JOptionPane.OK_OPTION));
    }

    @Test
    public void buildConfigurationSavesOptionsThatTheEnginePlaysWith() throws Exception {
        SwingUtilities.invokeLater(() -> button(dialog, "build_configuration").doClick());
        // Building options before any engine is chosen brings error_opening_engine.
        assertEquals(message("error_opening_engine"), answerDialog(JOptionPane.OK_OPTION));
        chooseFile("btnEngineLocation", STOCKFISH);
        SwingUtilities.invokeAndWait(() -> button(dialog, "build_configuration").doClick());
        final EngineOptionFrame optionFrame = (EngineOptionFrame) field(dialog, "engineOptionFrame");
        SwingUtilities.invokeLater(() -> button(optionFrame, "save_button").doClick());
        // A shown JFileChooser is the first component of its dialog's content pane, which is how
        // both file choosers are reached.
        final JFileChooser chooser = (JFileChooser) waitForDialog().getContentPane().getComponent(0);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(new File(folder.getRoot(), "weak"));
            chooser.approveSelection();
        });
        final File optionsFile = new File(folder.getRoot(), "weak.eor");
        waitFor(optionsFile::exists);
        // The file exists as soon as it is opened for writing; this empty task waits until the
        // Save handler on the event dispatch thread has stored and closed it.
        SwingUtilities.invokeAndWait(() -> { });
        final Properties options = new Properties();
        try (FileReader reader = new FileReader(optionsFile)) {
            options.load(reader);
        }
        // Hash was left untouched, so its stored value is the default the engine declared.
        assertEquals("16", options.getProperty("Hash"));

        final EnginePlayer player = new EnginePlayer(100, STOCKFISH, optionsFile);
        // White has king and rook against the lone black king and is to move, so the engine's
        // answer must be a legal White move.
        final ChessGame game = new ChessGame("7k/8/8/8/8/8/8/R6K w - - 0 1");
        assertTrue(game.isLegalMove(game.getMove(NotationType.UCI, player.play(game.getFen()))));
        player.stopEngine();
    }

    private String text(String textFieldName) {
        return ((JTextField) field(dialog, textFieldName)).getText();
    }

    private void chooseFile(String buttonName, File file) throws Exception {
        SwingUtilities.invokeLater(() -> ((AbstractButton) field(dialog, buttonName)).doClick());
        final JFileChooser chooser = (JFileChooser) waitForDialog().getContentPane().getComponent(0);
        SwingUtilities.invokeAndWait(() -> {
            // Approving a selection closes the chooser the way a user's approval would.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    private File write(String name, String content) throws Exception {
        return Files.writeString(new File(folder.getRoot(), name).toPath(), content).toFile();
    }

    private void loadPosition(File file) {
        try {
            // Any exception thrown by tryToLoadPosition arrives wrapped in an
            // InvocationTargetException and fails the test as an AssertionError.
            final Method method = NewGameFrame.class.getDeclaredMethod("tryToLoadPosition", File.class);
            method.setAccessible(true);
            method.invoke(dialog, file);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static NewGameFrame openFromMenu(MainFrame mainFrame) throws Exception {
        // Menu 0, item 0 is New game; the dialog returned is the NewGameFrame now showing.
        SwingUtilities.invokeAndWait(() -> mainFrame.getJMenuBar().getMenu(0).getItem(0).doClick());
        return (NewGameFrame) Arrays.stream(Window.getWindows())
                .filter(window -> window instanceof NewGameFrame && window.isShowing()).findFirst().get();
    }

    static String message(String key) {
        final String message = MessagesTranslator.getInstance().getMessage("new_game_dialog", key);
        // Relies on getMessage returning the key itself when a bundle lacks it: a key absent from
        // new_game_dialog is looked up in misc_dialogs, and one in neither comes back unchanged,
        // as with the builder's Cancel and OK.
        return message.equals(key) ? MessagesTranslator.getInstance().getMessage("misc_dialogs", key) : message;
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so the field must be declared
            // there and not in a superclass.
            final Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The button whose text is that translation, or that text when no bundle has it.
     */
    static AbstractButton button(Container container, String key) {
        // Searches the component tree depth-first; the first match in component order wins and
        // null means none was found.
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && ((AbstractButton) component).getText().equals(message(key))) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                final AbstractButton button = button((Container) component, key);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms, at most 200 times, about ten seconds, then checks once more so a
        // condition still false fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static JDialog waitForDialog() throws InterruptedException {
        final JDialog[] shown = new JDialog[1];
        // The one-element array lets the lambda keep the dialog it found; the first showing
        // JDialog is taken.
        waitFor(() -> (shown[0] = (JDialog) Arrays.stream(Window.getWindows())
                .filter(window -> window instanceof JDialog && window.isShowing()).findFirst().orElse(null)) != null);
        return shown[0];
    }

    /**
     * Answers the modal message or option dialog now shown and returns its message.
     */
    static Object answerDialog(Object answer) throws Exception {
        final JOptionPane pane = (JOptionPane) waitForDialog().getContentPane().getComponent(0);
        // Setting the pane's value is what a button press does and closes its dialog; it runs on
        // the event dispatch thread.
        SwingUtilities.invokeAndWait(() -> pane.setValue(answer));
        return pane.getMessage();
    }
}
