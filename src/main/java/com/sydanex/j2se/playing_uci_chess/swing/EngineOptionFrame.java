/*
 * Builds a two-column form with one labelled editor per engine option, each set to its declared
 * default, and saves the edited values as a properties file. Each editor is paired with a supplier
 * in a name-keyed map. The suppliers are read only when Save is pressed, so the file holds what
 * the user set. An option whose type matches none of the four editors gets no row and no entry.
 */
package com.sydanex.j2se.playing_uci_chess.swing;

import com.sydanex.j2se.playing_uci_chess.engines_management.EngineOption;

import java.awt.GridLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;

import translations.MessagesTranslator;

/**
 * An editor for each option of an engine, set to its default, and a Save button that writes the
 * values to an .eor file (a properties file of option name = value).
 */
public class EngineOptionFrame extends JFrame {

    public EngineOptionFrame(EngineOption[] options) {
        setTitle(MessagesTranslator.getInstance().getMessage("misc_dialogs", "engine_options_title")); //$NON-NLS-1$
        // Zero rows lets the grid grow by one row per label and editor pair, and the Save button
        // lands in the left cell of a last row.
        setLayout(new GridLayout(0, 2));

        // A second option with the same name replaces the first one's supplier, though both rows
        // are shown.
        final Map<String, Supplier<Object>> values = new LinkedHashMap<>();
        for (EngineOption option : options) {
            final JComponent editor;
            switch (option.getType()) {
            case "check": //$NON-NLS-1$
                // Only a default of true, in any case, ticks the box; any other text leaves it
                // clear.
                final JCheckBox checkBox = new JCheckBox("", Boolean.parseBoolean(option.getDefaultValue())); //$NON-NLS-1$
                values.put(option.getName(), checkBox::isSelected);
                editor = checkBox;
                break;
            case "spin": //$NON-NLS-1$
                // Default, min and max must all parse as integers and the default must lie within
                // min and max, or SpinnerNumberModel throws and the frame is not built; the
                // spinner hands back an Integer, so a Hash of 16 is saved as 16.
                final JSpinner spinner = new JSpinner(new SpinnerNumberModel(
                        Integer.parseInt(option.getDefaultValue()), option.getMin(), option.getMax(), 1));
                values.put(option.getName(), spinner::getValue);
                editor = spinner;
                break;
            case "combo": //$NON-NLS-1$
                final JComboBox<String> comboBox = new JComboBox<>(option.getVars().toArray(new String[0]));
                // On this non-editable box, a default that is not among the vars leaves the first
                // var selected.
                comboBox.setSelectedItem(option.getDefaultValue());
                values.put(option.getName(), comboBox::getSelectedItem);
                editor = comboBox;
                break;
            case "string": //$NON-NLS-1$
                final JTextField textField = new JTextField(option.getDefaultValue());
                values.put(option.getName(), textField::getText);
                editor = textField;
                break;
            default:
                // Button options carry no value.
                continue;
            }
            add(new JLabel(option.getName()));
            add(editor);
        }

        final JButton btnSave = new JButton(MessagesTranslator.getInstance().getMessage(
                "misc_dialogs", "save_button")); //$NON-NLS-1$
        btnSave.addActionListener(e -> {
            final JFileChooser fileChooser = new JFileChooser();
            final FileNameExtensionFilter filter = new FileNameExtensionFilter(
                    "Engine option record (*.eor)", "eor"); //$NON-NLS-1$ //$NON-NLS-2$
            fileChooser.setFileFilter(filter);
            if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                // A name typed without the extension, such as weak, ends up as weak.eor, as the
                // dialog's tests check.
                final File file = NewGameFrame.addExtensionIfNecessary(fileChooser.getSelectedFile(), filter);
                final Properties record = new Properties();
                // A check box gives true or false, a spinner its Integer, a combo box its selected
                // var and a text field its text, each turned into a string.
                values.forEach((name, value) -> record.setProperty(name, String.valueOf(value.get())));
                // The frame closes only after store has written the record; on an IOException it
                // stays open with its edits, so another file can be tried.
                try (Writer writer = new FileWriter(file)) {
                    record.store(writer, null);
                    dispose();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    JOptionPane.showMessageDialog(this,
                            MessagesTranslator.getInstance().getMessage("misc_dialogs", "error_saving_options"), //$NON-NLS-1$
                            MessagesTranslator.getInstance().getMessage("misc_dialogs", "error"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        add(btnSave);

        pack();
        setLocationRelativeTo(null);
    }

    private static final long serialVersionUID = 1L;
}
