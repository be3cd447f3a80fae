package com.branelor.slideshowmaker.movie.movieslideshowmaker.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The FFmpeg part of saving, apart from the activity so it needs only frames and files. Frames are
 * written as JPEG files into the temporary folder; every batch of framesInPiece frames is encoded
 * into one H.264 piece and its frame files are deleted, so at most one batch of frames is on disk.
 * The pieces are then joined without re-encoding, and the music is added in a last run. Every step
 * returns "" on success or the reason of the failure, as finishGenerate expects it.
 */
class VideoEncoder {
    private static final String TEMP_FOLDER = "generate_video";
    private static final String FRAME_NAME = "frame_%05d.jpg";
    private static final String PIECE_NAME = "piece_%d.mp4";
    private static final String PIECES_LIST = "pieces.txt";

    private final File mTempDir;
    private final int mFps;
    private final int mWidth;
    private final int mHeight;
    private final boolean mFaster;
    private final int mFramesInPiece;

    /**
     * Frames written since the last piece was encoded.
     */
    private int mFramesInBatch = 0;
    private int mAllFrames = 0;
    private final ArrayList<String> mPieces = new ArrayList<>();

    /**
     * width and height are the movie's picture size; frames of another size are scaled to it.
     * faster picks a quick encode that gives a larger file, otherwise a slow one that gives a
     * smaller file of the same quality.
     */
    VideoEncoder(File tempDir, int fps, int width, int height, boolean faster, int framesInPiece) {
        mTempDir = tempDir;
        mFps = fps;
        mWidth = width;
        mHeight = height;
        mFaster = faster;
        mFramesInPiece = framesInPiece;
        mTempDir.mkdirs();
    }

    /**
     * The folder of the frames and pieces, in the app's cache.
     */
    static File getTempDir(Context context) {
        return new File(context.getCacheDir(), TEMP_FOLDER);
    }

    /**
     * Deletes every frame, piece and joined video left in the temporary folder.
     */
    static void deleteTempFiles(Context context) {
        File[] files = getTempDir(context).listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Writes the frame to its file at once, since the frame generator draws the next frame into
     * the same bitmap. A full batch is encoded into a piece.
     */
    String addFrame(Bitmap frame) {
        File file = new File(mTempDir, String.format(Locale.US, FRAME_NAME, mFramesInBatch));
        try (OutputStream out = new FileOutputStream(file)) {
            if (!frame.compress(Bitmap.CompressFormat.JPEG, 100, out))
                return "The frame " + mAllFrames + " could not be written";
        } catch (IOException e) {
            return e.toString();
        }
        mFramesInBatch++;
        mAllFrames++;
        if (mFramesInBatch >= mFramesInPiece)
            return encodePiece();
        return "";
    }

    /**
     * Encodes the frames of the last, unfinished batch.
     */
    String finishPieces() {
        if (mFramesInBatch > 0)
            return encodePiece();
        return "";
    }

    /**
     * The frames of the batch, at mFps frames per second, become the next piece; yuv420p is the
     * pixel format every player can show.
     */
    private String encodePiece() {
        String piece = String.format(Locale.US, PIECE_NAME, mPieces.size());
        String error = execute(
                "-v", "error", "-y",
                "-framerate", String.valueOf(mFps),
                "-i", new File(mTempDir, FRAME_NAME).getAbsolutePath(),
                "-c:v", "libx264",
                "-preset", mFaster ? "ultrafast" : "slow",
                "-s", mWidth + "x" + mHeight,
                "-pix_fmt", "yuv420p",
                new File(mTempDir, piece).getAbsolutePath());
        for (int i = 0; i < mFramesInBatch; i++) {
            new File(mTempDir, String.format(Locale.US, FRAME_NAME, i)).delete();
        }
        mFramesInBatch = 0;
        mPieces.add(piece);
        return error;
    }

    /**
     * Joins the pieces in order into outFile, copying the stream. The list names the pieces
     * relative to itself, which FFmpeg's concat input accepts in its safe mode.
     */
    String joinPieces(File outFile) {
        if (mPieces.isEmpty())
            return "There are no frames to save";
        File list = new File(mTempDir, PIECES_LIST);
        try (Writer writer = new FileWriter(list)) {
            for (String piece : mPieces) {
                writer.write("file '" + piece + "'\n");
            }
        } catch (IOException e) {
            return e.toString();
        }
        return execute("-v", "error", "-y",
                "-f", "concat", "-i", list.getAbsolutePath(),
                "-c", "copy",
                outFile.getAbsolutePath());
    }

    /**
     * Length in seconds of the frames added so far at mFps; 275 frames at 25 fps are 11 s.
     */
    float getLength() {
        return mAllFrames * 1.f / mFps;
    }

    /**
     * Puts the video of videoFile and the music of audioPath into outFile. The music is encoded
     * as AAC or MP3 or copied as it is (ListConstants.CODEC_*). With loop, music shorter than the
     * movie (audioDuration in seconds) is repeated; it is always cut at the movie's end.
     */
    String addMusic(File videoFile, String audioPath, float audioDuration, int audioCodec, boolean loop, File outFile) {
        String codec;
        if (audioCodec == ListConstants.CODEC_AAC)
            codec = "aac";
        else if (audioCodec == ListConstants.CODEC_MP3)
            codec = "libmp3lame";
        else
            codec = "copy";

        List<String> args = new ArrayList<>(Arrays.asList("-v", "error", "-y",
                "-i", videoFile.getAbsolutePath()));
        if (loop && audioDuration < getLength())
            args.addAll(Arrays.asList("-stream_loop", "-1"));
        args.addAll(Arrays.asList("-i", audioPath,
                "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-c:a", codec,
                "-t", String.format(Locale.US, "%.3f", getLength()),
                outFile.getAbsolutePath()));
        return execute(args.toArray(new String[0]));
    }

    /**
     * Runs FFmpeg; a failure gives FFmpeg's error output as the reason.
     */
    private static String execute(String... args) {
        FFmpegSession session = FFmpegKit.executeWithArguments(args);
        if (ReturnCode.isSuccess(session.getReturnCode()))
            return "";
        Log.d(ListConstants.TAG, "FFmpeg failed: " + Arrays.toString(args) + "\n" + session.getOutput());
        String reason = session.getOutput().trim();
        return reason.length() > 0 ? reason : "FFmpeg failed";
    }
}
