// Stand-in for an ffprobe run's state (com.arthenica.ffmpegkit, not served): without an engine, a run
// can only fail.
package com.arthenica.ffmpegkit;

public enum SessionState {
    FAILED
}
