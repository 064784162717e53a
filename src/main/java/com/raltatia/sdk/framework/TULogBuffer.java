package com.raltatia.sdk.framework;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the latest log lines in memory until a warning, an error or the size limit makes the
 * logger write them out.
 */
class TULogBuffer {

    private static final int MAX_LINES = 200;
    private final LinkedList<String> lines = new LinkedList<>();

    public synchronized void addNewLog(String line) {
        lines.add(line);
        // the oldest lines go first when nothing flushed the buffer for a long time
        while (lines.size() > MAX_LINES) {
            lines.removeFirst();
        }
    }

    public synchronized List<String> extractErrorLog() {
        List<String> extracted = new ArrayList<>(lines);
        lines.clear();
        return extracted;
    }
}
