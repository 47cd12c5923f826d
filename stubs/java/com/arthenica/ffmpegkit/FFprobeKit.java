// Stand-in for the ffprobe engine (com.arthenica.ffmpegkit, not served): this build carries no media
// engine, so every probe ends failed, saying so, and the caller takes its failure path.
package com.arthenica.ffmpegkit;

public final class FFprobeKit {

    private FFprobeKit() {
    }

    public static FFprobeSession executeWithArguments(String[] arguments) {
        // Returns at once without running anything, unlike ffmpeg-kit, which runs ffprobe.
        return new FFprobeSession(SessionState.FAILED, null,
                "ffprobe is not part of this build: " + String.join(" ", arguments));
    }
}
