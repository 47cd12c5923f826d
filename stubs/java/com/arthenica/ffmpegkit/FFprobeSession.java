// Stand-in for an ffprobe run (com.arthenica.ffmpegkit, not served): its state, return code, logs
// and output, as FFprobeKit's stand-in leaves them.
package com.arthenica.ffmpegkit;

import java.util.Collections;
import java.util.List;

public class FFprobeSession {

    private final SessionState state;
    private final ReturnCode returnCode;
    private final String failStackTrace;

    FFprobeSession(SessionState state, ReturnCode returnCode, String failStackTrace) {
        this.state = state;
        this.returnCode = returnCode;
        this.failStackTrace = failStackTrace;
    }

    public SessionState getState() {
        return state;
    }

    /** Null when no process ran. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** Milliseconds the run took: nothing ran. */
    public long getDuration() {
        return 0L;
    }

    public List<SessionLog> getAllLogs() {
        return Collections.emptyList();
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }

    /** What ffprobe printed: nothing ran, so null. */
    public String getOutput() {
        return null;
    }
}
