// Stand-in for an ffprobe run's exit code (com.arthenica.ffmpegkit, not served): 0 is success.
package com.arthenica.ffmpegkit;

public class ReturnCode {

    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    /** A run without a return code (it never ran) is no success. */
    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == 0;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
