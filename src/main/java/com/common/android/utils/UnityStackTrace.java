/*
 * Turns Unity's trace text into one map per matching line, in trace order, with the keys class,
 * method, file and line.
 */
package com.common.android.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the stack trace that Unity gives for a C# exception, one frame a line:
 * "Ns.Class:Method (args) (at Assets/Scripts/File.cs:42)". A frame without its "(at file:line)"
 * part gets line "0" and no file; lines that are no frame are skipped.
 */
public class UnityStackTrace {
    /**
     * For "Game.Player:Jump (System.Single height) (at Assets/Scripts/Player.cs:42)" the groups
     * are Game.Player, Jump, Assets/Scripts/Player.cs and 42; the file group is greedy, so the
     * line number is taken after the last colon.
     */
    private static final Pattern FRAME = Pattern.compile("^\\s*([^\\s:(]+):([^\\s(]+)\\s*\\(.*?\\)(?:\\s*\\(at (.+):(\\d+)\\))?\\s*$");

    public static List<Map<String, String>> parseStackTraceString(String trace) {
        List<Map<String, String>> frames = new ArrayList<Map<String, String>>();
        if (trace == null) {
            return frames;
        }

        // Both line-end styles split here; blank lines never match and are dropped.
        for (String line : trace.split("\\r?\\n")) {
            Matcher matcher = FRAME.matcher(line);
            if (matcher.matches()) {
                Map<String, String> frame = new HashMap<String, String>();
                frame.put("class", matcher.group(1));
                frame.put("method", matcher.group(2));
                frame.put("file", matcher.group(3));
                frame.put("line", matcher.group(4) == null ? "0" : matcher.group(4));
                frames.add(frame);
            }
        }

        return frames;
    }
}
