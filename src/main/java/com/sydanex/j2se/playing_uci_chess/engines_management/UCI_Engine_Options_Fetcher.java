package com.sydanex.j2se.playing_uci_chess.engines_management;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks an engine for the options it declares.
 */
public class UCI_Engine_Options_Fetcher {

    /**
     * Throws when the file is null, can't be started, or its output ends before uciok.
     */
    public EngineOption[] fetchFrom(File engineFile) throws IOException {
        final EngineProcess engine = new EngineProcess(engineFile);
        final List<String> lines = new ArrayList<>();
        try {
            engine.send("uci"); //$NON-NLS-1$
            engine.readUntil("uciok", lines); //$NON-NLS-1$
        } finally {
            engine.quit();
        }
        return lines.stream().filter(line -> line.startsWith("option ")) //$NON-NLS-1$
                .map(EngineOption::new).toArray(EngineOption[]::new);
    }
}
