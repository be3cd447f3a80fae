package com.branelor.slideshowmaker.movie.movieslideshowmaker.movieframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.MainActivity;

/**
 * The preview of the editor: a SurfaceView with its own drawing thread. While running, the thread
 * asks the FrameGenerator for the current frame once per frame period, lets the text overlays check
 * their times, and draws the frame centred at the screen scale with the background colour around
 * it. The thread starts when the surface appears (also when the view is shown again after the
 * photo grid, but not during a save) and stops when it goes; MainActivity stops and restarts it
 * around saving.
 */
public class FrameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private FrameGenerator mFrameGenerator = null;
    private Thread mDrawThread = null;
    /**
     * Guards starting and stopping: finishGenerate may restart from the saving thread. It is not
     * the view's own lock, which drawFrame takes while a stop waits for the thread.
     */
    private final Object mThreadLock = new Object();
    private volatile boolean mRunning = false;
    private volatile boolean mSurfaceExists = false;

    /**
     * Last frame the generator gave. getBmpFrame returns null while photos load, and the preview
     * keeps showing this one meanwhile. Only the drawing thread uses it, except that
     * updateScreenScale drops it.
     */
    private volatile Bitmap mLastFrame = null;

    // Placement: the picture at mScale, centred in the area mScreenWidth × mScreenHeight.
    private float mScale = 1.f;
    private float mScreenWidth = 0;
    private float mScreenHeight = 0;
    private final RectF mDstRect = new RectF();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public FrameSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public FrameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setFrameGenerator(FrameGenerator frameGenerator) {
        mFrameGenerator = frameGenerator;
    }

    /**
     * Placement at creation: the saving-size picture scaled by scale and centred in the area
     * screenWidth × screenHeight, which is where FrameGenerator.setScreenScale puts the text
     * origin and getTransMatrix the text (the saving scale there is always 1).
     */
    public synchronized void setScreenScale(float scale, float screenWidth, float screenHeight) {
        mScale = scale;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    /**
     * Placement after the rate changed. The kept frame has the old proportions, so it is dropped
     * and only the background shows until the generator gives a frame of the new size.
     */
    public void updateScreenScale(float scale, float screenWidth, float screenHeight) {
        setScreenScale(scale, screenWidth, screenHeight);
        mLastFrame = null;
    }

    /**
     * Starts or stops the drawing thread. Stopping waits for the thread to end, so the caller (the
     * saving, or the surface going away) has the FrameGenerator and the surface to itself after it.
     */
    public void setRunning(boolean running) {
        synchronized (mThreadLock) {
            if (running) {
                if (mDrawThread != null || mFrameGenerator == null) return;
                mRunning = true;
                mDrawThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        drawLoop();
                    }
                }, "FrameSurfaceView");
                mDrawThread.start();
            } else {
                mRunning = false;
                if (mDrawThread == null) return;
                boolean retry = true;
                while (retry) {
                    try {
                        mDrawThread.join();
                        retry = false;
                    } catch (InterruptedException e) {
                        Log.d(ListConstants.TAG, "FrameSurfaceView join interrupted");
                    }
                }
                mDrawThread = null;
            }
        }
    }

    /**
     * One pass per frame period: the frame (kept from before while null), the text times, and the
     * drawing if the surface exists. Frames are asked for even without a surface, so playback still
     * runs to its end, which getBmpFrame notices.
     */
    private void drawLoop() {
        long period = 1000 / ListConstants.FPS;
        while (mRunning) {
            long start = SystemClock.uptimeMillis();
            Bitmap frame = mFrameGenerator.getBmpFrame(false, 0);
            if (frame != null) {
                mLastFrame = frame;
            }
            mFrameGenerator.checkTextTime();

            if (mSurfaceExists) {
                SurfaceHolder holder = getHolder();
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    try {
                        drawFrame(canvas, mLastFrame);
                    } finally {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }

            long wait = period - (SystemClock.uptimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Log.d(ListConstants.TAG, "FrameSurfaceView sleep interrupted");
                }
            }
        }
    }

    /**
     * Fills the surface with the background colour and draws the frame into the placed rectangle,
     * stretched to it (the frame is the picture at the current scale, so this is about 1:1).
     */
    private synchronized void drawFrame(Canvas canvas, Bitmap frame) {
        canvas.drawColor(mFrameGenerator.getBckColor());
        if (frame == null) return;
        float width = mScale * mFrameGenerator.mSaveWidthPicture;
        float height = mScale * mFrameGenerator.mSaveHeightPicture;
        float left = (mScreenWidth - width) / 2;
        float top = (mScreenHeight - height) / 2;
        mDstRect.set(left, top, left + width, top + height);
        canvas.drawBitmap(frame, null, mDstRect, mPaint);
    }

    /**
     * The surface also comes back while a save runs (the editor shows again after the full-screen
     * ad the save opens). The save then keeps the FrameGenerator to itself, and finishGenerate
     * starts the thread.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceExists = true;
        if (!((MainActivity) getContext()).isSaving())
            setRunning(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The surface must not be touched once this returns, so the thread is stopped first.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceExists = false;
        setRunning(false);
    }
}
