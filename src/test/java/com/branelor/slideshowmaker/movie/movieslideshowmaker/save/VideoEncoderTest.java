package com.branelor.slideshowmaker.movie.movieslideshowmaker.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The FFmpeg part of saving, run through the ffmpeg program: frames to an H.264 MP4 in pieces,
 * then the music. The results are read back with ffprobe.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEncoderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void framesBecomeAnH264MovieAtTheFpsAndSizeInTheirOrder() throws Exception {
        // 100 frames in pieces of 40: two full pieces and a last one of 20, each its own colour.
        VideoEncoder encoder = new VideoEncoder(VideoEncoder.getTempDir(context), 25, 320, 240, false, 40);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int n = 0; n < 100; n++) {
            assertEquals("", encoder.addFrame(frame(160, 120, colors[n / 40])));
        }
        assertEquals("", encoder.finishPieces());
        File movie = new File(context.getFilesDir(), "movie.mp4");
        assertEquals("", encoder.joinPieces(movie));

        assertEquals("codec_name=h264\nwidth=320\nheight=240\nr_frame_rate=25/1\nnb_frames=100",
                run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,width,height,r_frame_rate,nb_frames",
                        "-of", "default=nw=1", movie.getAbsolutePath()));
        assertEquals(4.0, duration(movie, "format"), 0.001);
        // Frame files are deleted once their piece is encoded.
        String[] tempFiles = VideoEncoder.getTempDir(context).list();
        assertFalse(Arrays.toString(tempFiles), Arrays.stream(tempFiles).anyMatch(name -> name.endsWith(".jpg")));
        // The pieces are joined in order: a frame from each shows that piece's colour.
        assertDominant(0, frameColor(movie, 20));
        assertDominant(1, frameColor(movie, 60));
        assertDominant(2, frameColor(movie, 90));
    }

    @Test
    public void musicIsAddedInTheChosenCodecRepeatedOnlyWithLoopAndCutAtTheMovieEnd() throws Exception {
        VideoEncoder encoder = new VideoEncoder(VideoEncoder.getTempDir(context), 25, 64, 48, true, 90);
        for (int n = 0; n < 100; n++) {
            encoder.addFrame(frame(64, 48, Color.GRAY));
        }
        encoder.finishPieces();
        File video = new File(context.getFilesDir(), "silent.mp4");
        assertEquals("", encoder.joinPieces(video));
        String shortSong = tone(1, "short.mp3");
        String longSong = tone(10, "long.mp3");
        File movie = new File(context.getFilesDir(), "music.mp4");

        assertEquals("", encoder.addMusic(video, shortSong, 1, ListConstants.CODEC_AAC, true, movie));
        assertEquals("aac", audioCodec(movie));
        assertEquals(4.0, duration(movie, "stream"), 0.1);

        assertEquals("", encoder.addMusic(video, shortSong, 1, ListConstants.CODEC_MP3, false, movie));
        assertEquals("mp3", audioCodec(movie));
        assertEquals(1.0, duration(movie, "stream"), 0.1);

        assertEquals("", encoder.addMusic(video, longSong, 10, ListConstants.CODEC_DEFAULT, true, movie));
        assertEquals("mp3", audioCodec(movie));
        assertEquals(4.0, duration(movie, "stream"), 0.1);
        assertEquals(4.0, duration(movie, "format"), 0.1);
    }

    @Test
    public void musicTheMovieCannotHoldAsItIsGivesTheReason() throws Exception {
        VideoEncoder encoder = new VideoEncoder(VideoEncoder.getTempDir(context), 25, 64, 48, true, 90);
        encoder.addFrame(frame(64, 48, Color.GRAY));
        encoder.finishPieces();
        File video = new File(context.getFilesDir(), "one_frame.mp4");
        encoder.joinPieces(video);

        String error = encoder.addMusic(video, tone(1, "song.wav"), 1, ListConstants.CODEC_DEFAULT, false,
                new File(context.getFilesDir(), "wav.mp4"));

        assertTrue(error, error.contains("pcm_s16le"));
    }

    private static Bitmap frame(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A sine tone of the given seconds, in the format the file name says. */
    private String tone(int seconds, String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    private static String audioCodec(File movie) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_name",
                "-of", "default=nw=1:nk=1", movie.getAbsolutePath());
    }

    /** The length of the audio stream ("stream") or of the whole file ("format"). */
    private static double duration(File movie, String of) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        if (of.equals("stream")) args.addAll(Arrays.asList("-select_streams", "a"));
        args.addAll(Arrays.asList("-show_entries", of + "=duration", "-of", "default=nw=1:nk=1", movie.getAbsolutePath()));
        return Double.parseDouble(run(args.toArray(new String[0])));
    }

    /** The mean colour of frame n as r, g, b. */
    private static byte[] frameColor(File movie, int n) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("ffmpeg", "-v", "error", "-i", movie.getAbsolutePath(),
                "-vf", "select=eq(n\\," + n + "),scale=1:1", "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        Process process = builder.start();
        byte[] rgb = readAll(process.getInputStream());
        assertEquals(0, process.waitFor());
        return rgb;
    }

    private static void assertDominant(int channel, byte[] rgb) {
        assertEquals(3, rgb.length);
        for (int c = 0; c < 3; c++) {
            int value = rgb[c] & 0xFF;
            assertTrue(Arrays.toString(rgb), c == channel ? value > 200 : value < 60);
        }
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream())).trim();
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
