/*
 * A small replacement for the return-code class of the Android FFmpeg library
 * (com.arthenica:ffmpeg-kit), with only the members the app calls.
 */
package com.arthenica.ffmpegkit;

public class ReturnCode {

    public static final int SUCCESS = 0;

    private final int mValue;

    ReturnCode(int value) {
        mValue = value;
    }

    /**
     * True only for a run that ended with exit code 0; a missing code is a failure.
     */
    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.mValue == SUCCESS;
    }
}
