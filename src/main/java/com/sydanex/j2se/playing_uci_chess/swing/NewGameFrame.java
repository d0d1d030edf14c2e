/*
 * Dialog that gathers the settings for a new game and starts it: the side the computer plays, a
 * thinking-time value, a start position, an engine file and an engine options file. The start
 * position comes from the main frame's current FEN each time the dialog is shown, from the
 * position builder window, or from an .epd file or a .posa zip archive of them, reduced to a
 * six-field FEN. On OK it stops any running engine, builds a new EnginePlayer from the chosen
 * files, hands it to the main frame and starts the game there. The enginePlayer it creates is also
 * used through play and stopEngine, so those work only after a game has been started here.
 */
package com.sydanex.j2se.playing_uci_chess.swing;

import com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.PositionBuilderFrame;
import com.sydanex.j2se.playing_uci_chess.engines_management.EngineOption;
import com.sydanex.j2se.playing_uci_chess.engines_management.EnginePlayer;
import com.sydanex.j2se.playing_uci_chess.engines_management.UCI_Engine_Options_Fetcher;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import translations.MessagesTranslator;

/**
 * New-game dialog; it also owns the EnginePlayer for the game it starts.
 */
public class NewGameFrame extends JFrame {

    private ButtonGroup computerSideGroup;
    private JRadioButton whiteSide;
    private JRadioButton blackSide;
    private JTextField txtboxStartPosition;
    private JTextField txtboxEngineLocation;
    private JTextField txtboxOptionsFile;
    private JButton btnChangeStartPosition;
    private JButton btnEngineLocation;
    private JButton btnChooseOptionsFile;
    private JButton btnCreateOptionsFile;
    private JButton btnLoadStartPosition;
    private JButton btnValidate;
    private JButton btnCancel;
    private JSpinner timeSpinner;
    /**
     * Created anew each time options are fetched from the engine.
     */
    private EngineOptionFrame engineOptionFrame;
    private PositionBuilderFrame positionBuilderFrame;
    private WaitingFrame waitingFrame;

    private MainFrame mainFrame;

    private UCI_Engine_Options_Fetcher engineOptionsFetcher;
    /**
     * Set only through the engine file chooser; the engine text field's own content is never read.
     */
    private File engineFile;
    /**
     * The chooser directories are remembered so the next file chooser opens where the last one was
     * approved.
     */
    private File engineDirectory;
    private File optionsFile;
    private File optionsDirectory;
    private File positionFile;
    private File positionDirectory;
    /**
     * Null until tryToStartNewGame first succeeds in creating a player.
     */
    private EnginePlayer enginePlayer;

    private static final int TXTBOX_COLUMNS = 16;

    public NewGameFrame(MainFrame mainFrame) {
        this.mainFrame = mainFrame;

        setTitle(MessagesTranslator.getInstance().getMessage(
                "new_game_dialog", "title")); //$NON-NLS-1$
        // Closing only hides the dialog, so its fields and chosen files stay for the next time it
        // is shown.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setLayout(new GridLayout(0, 1));

        engineOptionsFetcher = new UCI_Engine_Options_Fetcher();
        positionBuilderFrame = new PositionBuilderFrame();
        waitingFrame = new WaitingFrame(MessagesTranslator.getInstance()
                .getMessage("misc_dialogs", "setting_computer"));

        // General Game parameters

        final JPanel gameParameters = new JPanel();
        gameParameters.setLayout(new GridLayout(0, 1));
        gameParameters.setBorder(BorderFactory.createTitledBorder(MessagesTranslator.getInstance().getMessage(
                "new_game_dialog", "game_parameters"))); //$NON-NLS-1$

        final JPanel computerSide = new JPanel();
        computerSide.setLayout(new FlowLayout(FlowLayout.LEFT));
        computerSide.add(new JLabel(MessagesTranslator.getInstance().getMessage(
                "new_game_dialog", "computer_side"))); //$NON-NLS-1$
        whiteSide = new JRadioButton(MessagesTranslator.getInstance()
                .getMessage("new_game_dialog", "white_side")); //$NON-NLS-1$
        blackSide = new JRadioButton(MessagesTranslator.getInstance()
                .getMessage("new_game_dialog", "black_side")); //$NON-NLS-1$

        computerSideGroup = new ButtonGroup();
        computerSideGroup.add(whiteSide);
        computerSideGroup.add(blackSide);

        // White is preselected so that exactly one side is always selected in the group.
        whiteSide.setSelected(true);
        computerSide.add(whiteSide);
        computerSide.add(blackSide);
        gameParameters.add(computerSide);

        final JPanel timePanel = new JPanel();
        timePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        timePanel.add(new JLabel(MessagesTranslator.getInstance().getMessage(
                "new_game_dialog", "computer_thinking_time"))); //$NON-NLS-1$
        // Initial value 1000, allowed range 10 to 60000 in steps of 1; the value goes unchanged to
        // the EnginePlayer constructor.
        timeSpinner = new JSpinner(new SpinnerNumberModel(1000, 10, 60000, 1));
        timePanel.add(timeSpinner);
        gameParameters.add(timePanel);

        final JPanel startPosition = new JPanel();
        startPosition.setLayout(new FlowLayout(FlowLayout.LEFT));
        startPosition.add(new JLabel(MessagesTranslator.getInstance()
                .getMessage("new_game_dialog", "start_position"))); //$NON-NLS-1$
        txtboxStartPosition = new JTextField(TXTBOX_COLUMNS);
        // Not editable, so the position can change only through the builder window, a loaded file
        // or setVisible.
        txtboxStartPosition.setEditable(false);
        btnChangeStartPosition = new JButton(MessagesTranslator.getInstance()
                .getMessage("new_game_dialog", "change_start_position")); //$NON-NLS-1$
        btnChangeStartPosition.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The builder opens on the position now in the text box; the result comes back
                // through the window listener added near the end of the constructor.
                positionBuilderFrame.updateFromFen(txtboxStartPosition
                        .getText());
                positionBuilderFrame.setVisible(true);
            }
        });
        btnLoadStartPosition = new JButton(MessagesTranslator.getInstance()
                .getMessage("new_game_dialog", "load_epd_or_posa")); //$NON-NLS-1$
        btnLoadStartPosition.addActionListener(e -> {
			final JFileChooser fileChooser = new JFileChooser(positionDirectory);
			// With the accept-all filter off, only the two extension filters can be selected,
			// which is what makes the cast below hold.
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"Extended Position Description (.epd)", //$NON-NLS-1$
					"epd")); //$NON-NLS-1$
			fileChooser
					.addChoosableFileFilter(new FileNameExtensionFilter(
							"Position Archive (.posa)", //$NON-NLS-1$
							"posa")); //$NON-NLS-1$

			final int result = fileChooser.showOpenDialog(this);
			if (result == JFileChooser.APPROVE_OPTION) {
				positionDirectory = fileChooser.getCurrentDirectory();
				positionFile = fileChooser.getSelectedFile();
				// The filter selected in the chooser decides the extension added to a bare name,
				// for example "opening" with the posa filter becomes "opening.posa".
				FileNameExtensionFilter filter = (FileNameExtensionFilter) fileChooser
						.getFileFilter();
				positionFile = addExtensionIfNecessary(positionFile,
						filter);
				// Dispatch goes by the final extension, so the filter choice also decides how the
				// file is read.
				tryToLoadPosition(positionFile);
			}
		});
        startPosition.add(txtboxStartPosition);
        startPosition.add(btnChangeStartPosition);
        startPosition.add(btnLoadStartPosition);
        gameParameters.add(startPosition);

        add(gameParameters);

        // Computer parameters
        final JPanel computerParametersPanel = new JPanel();
        computerParametersPanel.setLayout(new GridLayout(0, 1));
        computerParametersPanel.setBorder(BorderFactory
                .createTitledBorder(MessagesTranslator.getInstance().getMessage("new_game_dialog",
                        "computer_parameters"))); //$NON-NLS-1$

        final JPanel engineLocation = new JPanel();
        engineLocation.setLayout(new FlowLayout(FlowLayout.LEFT));
        engineLocation.add(new JLabel(MessagesTranslator.getInstance()
                .getMessage("new_game_dialog", "engine"))); //$NON-NLS-1$
        txtboxEngineLocation = new JTextField(TXTBOX_COLUMNS);
        btnEngineLocation = new JButton(MessagesTranslator.getInstance()
                .getMessage("new_game_dialog", "change_engine_file")); //$NON-NLS-1$
        btnEngineLocation.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                final JFileChooser fileChooser = new JFileChooser(
                        engineDirectory);
                fileChooser.setAcceptAllFileFilterUsed(true);
                final int result = fileChooser.showOpenDialog(NewGameFrame.this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    engineDirectory = fileChooser.getCurrentDirectory();
                    engineFile = fileChooser.getSelectedFile();
                    txtboxEngineLocation.setText(engineFile.getAbsoluteFile()
                            .toString());
                }
            }
        });
        engineLocation.add(txtboxEngineLocation);
        engineLocation.add(btnEngineLocation);

        final JPanel engineOptions = new JPanel();
        engineOptions.setLayout(new FlowLayout(FlowLayout.LEFT));
        engineOptions.add(new JLabel(MessagesTranslator.getInstance()
                .getMessage("new_game_dialog", "engine_options_file"))); //$NON-NLS-1$
        txtboxOptionsFile = new JTextField(TXTBOX_COLUMNS);
        btnChooseOptionsFile = new JButton(MessagesTranslator.getInstance()
                .getMessage("new_game_dialog", "change_engine_options_file")); //$NON-NLS-1$
        btnChooseOptionsFile.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                final JFileChooser fileChooser = new JFileChooser(
                        optionsDirectory);
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
                        "Engine option record (*.eor)", "eor")); //$NON-NLS-1$ //$NON-NLS-2$
                final int result = fileChooser.showOpenDialog(NewGameFrame.this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    optionsDirectory = fileChooser.getCurrentDirectory();
                    optionsFile = fileChooser.getSelectedFile();
                    txtboxOptionsFile.setText(optionsFile.getAbsoluteFile()
                            .toString());
                }
            }
        });
        btnCreateOptionsFile = new JButton(MessagesTranslator.getInstance()
                .getMessage("new_game_dialog", "build_configuration")); //$NON-NLS-1$
        btnCreateOptionsFile.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Fails, and falls to the error dialog, when no engine file has been chosen
                    // with the chooser above or the engine cannot be queried.
                    final EngineOption[] engineOptions = engineOptionsFetcher
                            .fetchFrom(engineFile);
                    engineOptionFrame = new EngineOptionFrame(
                            engineOptions);
                    engineOptionFrame.setVisible(true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    JOptionPane.showMessageDialog(
                            NewGameFrame.this,
                            MessagesTranslator.getInstance().getMessage(
                                    "new_game_dialog",
                                    "error_opening_engine"), //$NON-NLS-1$
                            MessagesTranslator.getInstance().getMessage(
                                    "new_game_dialog", "error"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                }

            }
        });
        engineOptions.add(txtboxOptionsFile);
        engineOptions.add(btnChooseOptionsFile);
        engineOptions.add(btnCreateOptionsFile);

        computerParametersPanel.add(engineLocation);
        computerParametersPanel.add(engineOptions);
        add(computerParametersPanel);

        final JPanel validationPanel = new JPanel();
        validationPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        btnValidate = new JButton(MessagesTranslator.getInstance().getMessage(
                "misc_dialogs", "ok_button")); //$NON-NLS-1$
        btnCancel = new JButton(MessagesTranslator.getInstance().getMessage(
                "misc_dialogs", "cancel_button")); //$NON-NLS-1$
        // OK starts the game; Cancel only hides the dialog and changes nothing in the main frame.
        btnValidate.addActionListener(e -> tryToStartNewGame());
        btnCancel.addActionListener(e -> setVisible(false));
        validationPanel.add(btnValidate);
        validationPanel.add(btnCancel);
        add(validationPanel);

        positionBuilderFrame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowDeactivated(WindowEvent e) {
                // Deactivation also happens when focus just moves elsewhere, so the FEN is copied
                // only if the builder was last closed by validating.
                if (positionBuilderFrame.isLastClosingValidation()) {
                    txtboxStartPosition.setText(positionBuilderFrame
                            .getFenValue());
                }
            }
        });

        pack();
        setLocationRelativeTo(null);
    }

    @Override
    public void setVisible(boolean visible) {
        // Each time the dialog is shown, the start position is reset to the main frame's current
        // position, replacing any position chosen before a Cancel.
        super.setVisible(visible);
        if (visible) {
            txtboxStartPosition.setText(mainFrame.getFEN());
        }
    }

    /**
     * Uses the filter's first extension, for example "game" with the epd filter becomes
     * "game.epd". A name that already ends with the extension, in any case, is returned unchanged.
     */
    static File addExtensionIfNecessary(File file,
            FileNameExtensionFilter filter) {
        // Only the first extension is used; both filters built here have exactly one.
        String extension = filter.getExtensions()[0];
        if (!file.getName().toLowerCase().endsWith(extension)) {
            file = new File(file.getParentFile(), file.getName() + "." //$NON-NLS-1$
                    + extension);
        }
        return file;
    }

    public String play(String position) {
        // Needs enginePlayer, which exists only once tryToStartNewGame has created it.
        return enginePlayer.play(position);
    }

    public void stopEngine() {
        enginePlayer.stopEngine();
    }

    /**
     * Runs when OK is pressed: stops the previous engine, shows the waiting window, then builds
     * and starts the new game in a task queued on the event thread.
     */
    private void tryToStartNewGame() {
        try {
            try {
                enginePlayer.stopEngine();
            } catch (NullPointerException e2) {
                // No engine has been started yet
            }

            // The waiting window is shown before the engine is created and is hidden again on both
            // the success and the failure path.
            waitingFrame.setVisible(true);

            // invokeLater queues the work to run after the current event instead of inline;
            // exceptions thrown inside it are handled by its own catch, not by the outer one.
            SwingUtilities.invokeLater(
                    () -> {
			            try {
				            enginePlayer = new EnginePlayer(
						            (Integer) timeSpinner.getValue(), engineFile,
						            optionsFile);
				            // The new player is handed to the main frame before the game starts,
				            // so the board callback holds it when startNewGame runs.
				            mainFrame.setEnginePlayer(enginePlayer);
				            // An empty box means the default start position; otherwise the text is
				            // passed on as the start FEN.
				            if (txtboxStartPosition.getText().isEmpty()) {
					            mainFrame.startNewGame(whiteSide.isSelected());
				            } else {
					            mainFrame.startNewGame(whiteSide
							            .isSelected(), txtboxStartPosition
							            .getText());
				            }
				            waitingFrame.setVisible(false);
				            // The dialog is hidden only after a successful start; on failure it
				            // stays open so the settings can be changed.
				            setVisible(false);
			            } catch (Exception e) {
				            e.printStackTrace();
				            waitingFrame.setVisible(false);
				            JOptionPane
						            .showMessageDialog(
								            this,
								            MessagesTranslator
										            .getInstance()
										            .getMessage(
												            "new_game_dialog",
												            "error_opening_engine_or_option"), //$NON-NLS-1$
								            MessagesTranslator.getInstance()
										            .getMessage("new_game_dialog",
												            "error"), //$NON-NLS-1$
								            JOptionPane.ERROR_MESSAGE);
			            }
		            });

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Dispatches on the lower-cased file name: .epd is read directly, .posa is read as a zip of
     * entries, any other name shows an error.
     */
    private void tryToLoadPosition(File file) {
        if (file.getName().toLowerCase().endsWith(".epd")) { //$NON-NLS-1$
            tryToLoad_EPD_File(file);
        } else if (file.getName().toLowerCase().endsWith(".posa")) { //$NON-NLS-1$
            // Entries are extracted to temporary files and removed after reading.
            final File directory = file.getParentFile();
            File tmpFile = null;
            try (ZipInputStream zis = new ZipInputStream(new FileInputStream(
                    file))) {
                ZipEntry entry;
                // Every .epd entry is loaded in turn and each one overwrites the text box, so with
                // several entries the last one read is the one that stays.
                while ((entry = zis.getNextEntry()) != null) {
                    String fileName = entry.getName();
                    // This path in the archive's directory is used only for the containment check;
                    // the data itself goes to a temporary file.
                    tmpFile = new File(directory, fileName);
                    // Skip entries that would be extracted outside the archive's directory
                    if (!tmpFile.getCanonicalPath().startsWith(
                            directory.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // The temporary file keeps the entry's base name as its suffix, so a name such
                    // as "a.epd" still ends with ".epd" for the check below.
                    tmpFile = File.createTempFile("entry", "_" + tmpFile.getName()); //$NON-NLS-1$ //$NON-NLS-2$
                    unserializeFileFromZipEntry(zis, tmpFile);
                    if (tmpFile.getName().endsWith(".epd")) { //$NON-NLS-1$
                        tryToLoad_EPD_File(tmpFile);
                    }
                    // Each temporary file is removed right after it is read, whether or not it
                    // held a position.
                    tmpFile.delete();
                }
            } catch (IOException e) {
                // An I/O error shows one message and stops reading the rest of the archive.
                JOptionPane
                        .showMessageDialog(
                                this,
                                MessagesTranslator
                                        .getInstance()
                                        .getMessage(
                                                "new_game_dialog",
                                                "error_when_uncompressing_archive"), //$NON-NLS-1$
                                MessagesTranslator
                                        .getInstance()
                                        .getMessage(
                                                "new_game_dialog",
                                                "error_loading_position_file"), //$NON-NLS-1$
                                JOptionPane.ERROR_MESSAGE);
            }
        } else {
            JOptionPane
                    .showMessageDialog(
                            this,
                            MessagesTranslator
                                    .getInstance()
                                    .getMessage(
                                            "new_game_dialog",
                                            "unrecognized_position_file_extension"), //$NON-NLS-1$
                            MessagesTranslator
                                    .getInstance()
                                    .getMessage(
                                            "new_game_dialog",
                                            "error_loading_position_file"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
        }
    }

    // buffer to get extracted files content
    private byte[] buffer = new byte[1024];
    /**
     * Copies the bytes of the current zip entry into the given file; the stream's read returns -1
     * at the end of the entry, which ends the loop.
     */
    private void unserializeFileFromZipEntry(ZipInputStream zis, File file)
            throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            int len;
            while ((len = zis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        }
    }

    private void tryToLoad_EPD_File(File file) {
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            // Only the first line is used. An empty file counts as an empty line.
            String positionValue = br.lines().findFirst().orElse(""); //$NON-NLS-1$
            // Splitting on one space means repeated spaces yield empty fields that still count
            // toward the four needed.
            String[] parts = positionValue.split(" ");//$NON-NLS-1$
            if (parts.length < 4)
                throw new IllegalArgumentException("too_few_epd_fields"); //$NON-NLS-1$
            // Keeps the first four EPD fields (placement, side, castling, en passant) and adds
            // halfmove clock 0 and move number 1, for example "8/8/8/8/8/8/8/K6k w - -" becomes
            // "8/8/8/8/8/8/8/K6k w - - 0 1"; any opcodes after the fourth field are dropped.
            StringBuilder positionValueBuilder = new StringBuilder();
            positionValueBuilder.append(parts[0]);
            positionValueBuilder.append(' ');
            positionValueBuilder.append(parts[1]);
            positionValueBuilder.append(' ');
            positionValueBuilder.append(parts[2]);
            positionValueBuilder.append(' ');
            positionValueBuilder.append(parts[3]);
            positionValueBuilder.append(' ');
            positionValueBuilder.append(0);
            positionValueBuilder.append(' ');
            positionValueBuilder.append(1);
            positionValue = positionValueBuilder.toString();
            txtboxStartPosition.setText(positionValue);

        } catch (Exception e) {
            // The exception's message is looked up as a key in the "new_game_dialog" messages to
            // build the dialog text.
            JOptionPane.showMessageDialog(this, MessagesTranslator
                    .getInstance().getMessage("new_game_dialog", e.getMessage()),
                    MessagesTranslator.getInstance().getMessage(
                            "new_game_dialog", "error_loading_position_file"),
                            JOptionPane.ERROR_MESSAGE);
        }
    }

    private static final long serialVersionUID = 2903533909458705608L;
}
