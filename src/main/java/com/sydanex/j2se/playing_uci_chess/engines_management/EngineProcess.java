package com.sydanex.j2se.playing_uci_chess.engines_management;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;

/**
 * A running UCI engine: commands go to its standard input, lines are read from its output.
 */
class EngineProcess {

    private final Process process;
    private final BufferedReader reader;
    private final PrintWriter writer;

    EngineProcess(File engineFile) throws IOException {
        process = new ProcessBuilder(engineFile.getAbsolutePath()).redirectErrorStream(true).start();
        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        writer = new PrintWriter(process.getOutputStream(), true);
    }

    void send(String command) {
        writer.println(command);
    }

    /**
     * Reads up to the first line that starts with prefix and returns it. The lines before it are
     * added to skippedLines when that is not null.
     */
    String readUntil(String prefix, List<String> skippedLines) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith(prefix)) {
                return line;
            }
            if (skippedLines != null) {
                skippedLines.add(line);
            }
        }
        throw new IOException("The engine's output ended before " + prefix); //$NON-NLS-1$
    }

    void quit() {
        send("quit"); //$NON-NLS-1$
        process.destroy();
    }
}
