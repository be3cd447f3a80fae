/*
 * A small replacement for the Android FFmpeg library (com.arthenica:ffmpeg-kit), which is not served
 * and whose native code can't run here. It keeps only the member the app calls and hands the same
 * arguments to the ffmpeg program installed on the host (Debian's /usr/bin/ffmpeg), returning its
 * real result.
 */
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegKit {

    /**
     * Runs ffmpeg with the given arguments (without the program name) and waits for it to end.
     * Its console output (stdout and stderr together) becomes the session output. A program that
     * can't be started gives a session without a return code, which is not a success.
     */
    public static FFmpegSession executeWithArguments(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        // The library never reads the keyboard, so ffmpeg gets an empty input.
        builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        try {
            Process process = builder.start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            }
            int exitCode = process.waitFor();
            return new FFmpegSession(new ReturnCode(exitCode), output.toString());
        } catch (IOException e) {
            return new FFmpegSession(null, e.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new FFmpegSession(null, e.toString());
        }
    }
}
