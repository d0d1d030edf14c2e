package com.sydanex.j2se.playing_uci_chess.engines_management;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The engine the user plays against.
 */
public class EnginePlayer {

    private final int thinkingTimeMillis;
    private final EngineProcess engine;

    /**
     * Starts the engine and, when optionsFile is not null, sends it each option of that .eor
     * file (a properties file of option name = value).
     */
    public EnginePlayer(int thinkingTimeMillis, File engineFile, File optionsFile) throws IOException {
        this.thinkingTimeMillis = thinkingTimeMillis;
        engine = new EngineProcess(engineFile);
        engine.send("uci"); //$NON-NLS-1$
        engine.readUntil("uciok", null); //$NON-NLS-1$
        if (optionsFile != null) {
            final Properties options = new Properties();
            try (Reader reader = new FileReader(optionsFile)) {
                options.load(reader);
            }
            for (String name : options.stringPropertyNames()) {
                engine.send("setoption name " + name + " value " + options.getProperty(name)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        engine.send("isready"); //$NON-NLS-1$
        engine.readUntil("readyok", null); //$NON-NLS-1$
    }

    /**
     * The engine's move for that position, in UCI form such as e2e4 or e7e8q.
     */
    public String play(String fen) {
        engine.send("position fen " + fen); //$NON-NLS-1$
        engine.send("go movetime " + thinkingTimeMillis); //$NON-NLS-1$
        try {
            return engine.readUntil("bestmove", null).split(" ")[1]; //$NON-NLS-1$ //$NON-NLS-2$
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stopEngine() {
        engine.quit();
    }
}
