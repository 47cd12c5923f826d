// Stand-in for a log line of an ffprobe run (com.arthenica.ffmpegkit, not served): its level and text.
package com.arthenica.ffmpegkit;

public class SessionLog {

    private final String level;
    private final String message;

    SessionLog(String level, String message) {
        this.level = level;
        this.message = message;
    }

    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }
}
