/*
 * A small replacement for the session class of the Android FFmpeg library (com.arthenica:ffmpeg-kit):
 * the result of one ffmpeg run made by FFmpegKit, with only the members the app calls.
 */
package com.arthenica.ffmpegkit;

public class FFmpegSession {

    private final ReturnCode mReturnCode;
    private final String mOutput;

    FFmpegSession(ReturnCode returnCode, String output) {
        mReturnCode = returnCode;
        mOutput = output;
    }

    /**
     * The exit code of the run, or null if ffmpeg could not be run.
     */
    public ReturnCode getReturnCode() {
        return mReturnCode;
    }

    /**
     * Everything ffmpeg printed during the run.
     */
    public String getOutput() {
        return mOutput;
    }
}
