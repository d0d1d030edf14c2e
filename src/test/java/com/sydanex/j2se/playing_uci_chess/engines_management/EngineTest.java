/*
 * Runs the engine classes against a real stockfish binary: one test reads the declared options
 * through the fetcher and parses an option line directly, the other checks that the fetcher and
 * the player throw for files that are no engine.
 */
package com.sydanex.j2se.playing_uci_chess.engines_management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * The engine management against Debian's stockfish.
 */
public class EngineTest {

    private static final File STOCKFISH = new File("/usr/games/stockfish");

    @Test
    public void fetchedOptionsKeepTheirNamesValuesBoundsAndVars() throws Exception {
        // Hash must be among the declared options, or get() throws and the test fails.
        final EngineOption hash = Arrays.stream(new UCI_Engine_Options_Fetcher().fetchFrom(STOCKFISH))
                .filter(option -> option.getName().equals("Hash")).findFirst().get();
        assertEquals("spin", hash.getType());
        assertEquals("16", hash.getDefaultValue());
        assertEquals(1, hash.getMin());
        assertEquals(33554432, hash.getMax());

        // Multi-word names and vars stay whole because each value runs up to the next keyword.
        final EngineOption style = new EngineOption("option name Play Style type combo default Normal var Solid var Very Risky");
        assertEquals("Play Style", style.getName());
        assertEquals(Arrays.asList("Solid", "Very Risky"), style.getVars());
    }

    @Test
    public void noEngineOrAFileThatIsNoEngineThrows() throws Exception {
        final File notAnEngine = File.createTempFile("not-an-engine", ".txt");
        notAnEngine.deleteOnExit();
        // null fails before any process starts, the text file can't be run, and /bin/true runs but
        // ends its output before uciok.
        for (File file : new File[] { null, notAnEngine, new File("/bin/true") }) {
            assertThrows(Exception.class, () -> new UCI_Engine_Options_Fetcher().fetchFrom(file));
            assertThrows(Exception.class, () -> new EnginePlayer(100, file, null));
        }
        assertThrows(Exception.class, () -> new EnginePlayer(100, STOCKFISH, new File("missing.eor")));
    }
}
