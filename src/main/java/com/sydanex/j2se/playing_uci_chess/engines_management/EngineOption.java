package com.sydanex.j2se.playing_uci_chess.engines_management;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One option as the engine declares it:
 * "option name &lt;name&gt; type &lt;type&gt; [default &lt;d&gt;] [min &lt;n&gt;] [max &lt;n&gt;] [var &lt;v&gt;]...".
 */
public class EngineOption {

    private static final List<String> KEYWORDS = Arrays.asList("name", "type", "default", "min", "max", "var"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    private final Map<String, String> fields = new HashMap<>();
    private final List<String> vars = new ArrayList<>();

    /**
     * Values run up to the next keyword, so names and vars may hold spaces.
     */
    public EngineOption(String optionLine) {
        String keyword = ""; //$NON-NLS-1$
        for (String word : optionLine.trim().split(" +")) { //$NON-NLS-1$
            if (KEYWORDS.contains(word)) {
                keyword = word;
                if (keyword.equals("var")) { //$NON-NLS-1$
                    vars.add(""); //$NON-NLS-1$
                }
            } else if (keyword.equals("var")) { //$NON-NLS-1$
                vars.set(vars.size() - 1, (vars.get(vars.size() - 1) + " " + word).trim()); //$NON-NLS-1$
            } else {
                fields.merge(keyword, word, (before, after) -> before + " " + after); //$NON-NLS-1$
            }
        }
    }

    public String getName() {
        return fields.get("name"); //$NON-NLS-1$
    }

    /**
     * check, spin, combo, button or string.
     */
    public String getType() {
        return fields.get("type"); //$NON-NLS-1$
    }

    public String getDefaultValue() {
        return fields.getOrDefault("default", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public int getMin() {
        return Integer.parseInt(fields.get("min")); //$NON-NLS-1$
    }

    public int getMax() {
        return Integer.parseInt(fields.get("max")); //$NON-NLS-1$
    }

    public List<String> getVars() {
        return vars;
    }
}
