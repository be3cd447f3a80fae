package com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.ParamsCropPhoto;

/**
 * The hand-crop view: shows a picture fitted in the view, turned by quarter turns, with a crop
 * frame over it. The frame is moved by dragging inside it and resized by dragging a corner; it
 * always stays inside the picture and never gets smaller than the minimum size. The frame is kept
 * in pixels of the turned picture; getCroppedParams gives it relative to that picture.
 */
public class CropImageView extends View {

    /** How close to a corner, in dp, a touch must be to resize the frame. */
    private static final float CORNER_TOUCH_DP = 24;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_CORNER = 2;

    private Bitmap mBitmap = null;

    /** Clockwise degrees the picture is turned by: 0, 90, 180 or 270. */
    private int mRotation = 0;

    /** The frame's width:height ratio; 0 leaves it free. */
    private int mAspectRatioX = 0;
    private int mAspectRatioY = 0;

    private int mMinCropWidth = 0;
    private int mMinCropHeight = 0;

    /** The frame, in pixels of the turned picture. */
    private final RectF mCropRect = new RectF();

    private int mDragMode = DRAG_NONE;
    /** For a corner drag, which corner is dragged (the opposite one stays put). */
    private boolean mDragRight;
    private boolean mDragBottom;
    private float mLastX;
    private float mLastY;

    private final float mCornerTouch;
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadePaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCornerTouch = CORNER_TOUCH_DP * density;
        mShadePaint.setColor(Color.argb(160, 0, 0, 0));
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
    }

    /**
     * Shows a new picture, not turned, with the frame as large as the ratio allows, centred.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mRotation = 0;
        resetCropRect();
    }

    /**
     * Removes the picture, so the last photo isn't shown while the next one loads.
     */
    public void clearImage() {
        mBitmap = null;
        mRotation = 0;
        mCropRect.setEmpty();
        invalidate();
    }

    /**
     * Locks the frame to aspectRatioX:aspectRatioY (the movie's ratio) and starts it again as the
     * largest centred rectangle of that ratio.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        resetCropRect();
    }

    /**
     * The smallest frame, in pixels of the picture. A picture smaller than that limits it to its
     * own size.
     */
    public void setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
        mMinCropWidth = minCropResultWidth;
        mMinCropHeight = minCropResultHeight;
        fitCropRect();
        invalidate();
    }

    /**
     * This view always shows the whole picture and never zooms in on the frame, which is what the
     * hand-crop panel asks for (false); there is nothing to switch.
     */
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
    }

    /**
     * Turns the picture by degrees, counter-clockwise for a positive value (the panel's
     * "rotate counter-clockwise" buttons pass 90), in quarter turns. The frame keeps its centre
     * on the same spot of the picture; a free frame turns with it, a locked one keeps its ratio,
     * and either is shrunk and moved as needed to stay inside.
     */
    public void rotateImage(int degrees) {
        if (mBitmap == null) return;
        int newRotation = (((mRotation - degrees) % 360) + 360) % 360;

        float[] centre = {mCropRect.centerX(), mCropRect.centerY()};
        Matrix toPicture = new Matrix();
        getTurnMatrix(mRotation).invert(toPicture);
        toPicture.mapPoints(centre);
        getTurnMatrix(newRotation).mapPoints(centre);

        float width = mCropRect.width();
        float height = mCropRect.height();
        if (!isRatioLocked()) {
            width = mCropRect.height();
            height = mCropRect.width();
        }
        mRotation = newRotation;
        mCropRect.set(centre[0] - width / 2, centre[1] - height / 2,
                centre[0] + width / 2, centre[1] + height / 2);
        fitCropRect();
        Log.d(ListConstants.TAG, "CropImageView rotation " + mRotation + " frame " + mCropRect);
        invalidate();
    }

    /**
     * The frame relative to the turned picture, with the turn. Before a picture arrives there is
     * no frame, and the whole picture is returned.
     */
    public ParamsCropPhoto getCroppedParams() {
        if (mBitmap == null || mCropRect.isEmpty()) {
            return new ParamsCropPhoto(new RectF(0, 0, 1, 1), 0);
        }
        float width = getTurnedWidth();
        float height = getTurnedHeight();
        return new ParamsCropPhoto(new RectF(mCropRect.left / width, mCropRect.top / height,
                mCropRect.right / width, mCropRect.bottom / height), mRotation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) return;

        Matrix matrix = getTurnMatrix(mRotation);
        matrix.postConcat(getDisplayMatrix());
        canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);

        RectF picture = new RectF(0, 0, getTurnedWidth(), getTurnedHeight());
        RectF frame = new RectF(mCropRect);
        getDisplayMatrix().mapRect(picture);
        getDisplayMatrix().mapRect(frame);
        // The picture outside the frame is shaded.
        canvas.drawRect(picture.left, picture.top, picture.right, frame.top, mShadePaint);
        canvas.drawRect(picture.left, frame.bottom, picture.right, picture.bottom, mShadePaint);
        canvas.drawRect(picture.left, frame.top, frame.left, frame.bottom, mShadePaint);
        canvas.drawRect(frame.right, frame.top, picture.right, frame.bottom, mShadePaint);
        canvas.drawRect(frame, mFramePaint);
    }

    /**
     * A touch near a corner of the frame resizes it from there, a touch inside moves it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) return false;
        float scale = getDisplayScale();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                RectF frame = new RectF(mCropRect);
                getDisplayMatrix().mapRect(frame);
                float x = event.getX();
                float y = event.getY();
                boolean nearLeft = Math.abs(x - frame.left) <= mCornerTouch;
                boolean nearRight = Math.abs(x - frame.right) <= mCornerTouch;
                boolean nearTop = Math.abs(y - frame.top) <= mCornerTouch;
                boolean nearBottom = Math.abs(y - frame.bottom) <= mCornerTouch;
                if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
                    mDragMode = DRAG_CORNER;
                    mDragRight = nearRight && (!nearLeft
                            || Math.abs(x - frame.right) < Math.abs(x - frame.left));
                    mDragBottom = nearBottom && (!nearTop
                            || Math.abs(y - frame.bottom) < Math.abs(y - frame.top));
                } else if (frame.contains(x, y)) {
                    mDragMode = DRAG_MOVE;
                } else {
                    mDragMode = DRAG_NONE;
                    return false;
                }
                mLastX = x;
                mLastY = y;
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mDragMode == DRAG_MOVE) {
                    moveCropRect((event.getX() - mLastX) / scale, (event.getY() - mLastY) / scale);
                } else if (mDragMode == DRAG_CORNER) {
                    float[] point = {event.getX(), event.getY()};
                    Matrix toPicture = new Matrix();
                    getDisplayMatrix().invert(toPicture);
                    toPicture.mapPoints(point);
                    resizeCropRect(point[0], point[1]);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragMode = DRAG_NONE;
                return true;
            default:
                return mDragMode != DRAG_NONE;
        }
    }

    /** Shifts the frame, stopping at the picture's edges. */
    private void moveCropRect(float dx, float dy) {
        dx = Math.max(-mCropRect.left, Math.min(dx, getTurnedWidth() - mCropRect.right));
        dy = Math.max(-mCropRect.top, Math.min(dy, getTurnedHeight() - mCropRect.bottom));
        mCropRect.offset(dx, dy);
    }

    /**
     * Puts the dragged corner at (x, y) in picture pixels while the opposite corner stays. The
     * size is limited by the picture's edges on the dragged side and by the minimum; a locked
     * frame takes the size that follows the farther of the two directions.
     */
    private void resizeCropRect(float x, float y) {
        float fixedX = mDragRight ? mCropRect.left : mCropRect.right;
        float fixedY = mDragBottom ? mCropRect.top : mCropRect.bottom;
        float roomX = mDragRight ? getTurnedWidth() - fixedX : fixedX;
        float roomY = mDragBottom ? getTurnedHeight() - fixedY : fixedY;
        float width = mDragRight ? x - fixedX : fixedX - x;
        float height = mDragBottom ? y - fixedY : fixedY - y;

        if (isRatioLocked()) {
            float ratio = getRatio();
            width = Math.max(width, height * ratio);
            width = Math.min(width, Math.min(roomX, roomY * ratio));
            width = Math.max(width, getMinWidth());
            height = width / ratio;
        } else {
            width = Math.max(Math.min(width, roomX), getMinWidth());
            height = Math.max(Math.min(height, roomY), getMinHeight());
        }

        float left = mDragRight ? fixedX : fixedX - width;
        float top = mDragBottom ? fixedY : fixedY - height;
        mCropRect.set(left, top, left + width, top + height);
        // Only needed where the minimum pushes the frame past an edge.
        fitCropRect();
    }

    /** The frame as large as the ratio allows, centred on the turned picture. */
    private void resetCropRect() {
        if (mBitmap == null) return;
        float width = getMaxWidth();
        float height = isRatioLocked() ? width / getRatio() : getTurnedHeight();
        float left = (getTurnedWidth() - width) / 2;
        float top = (getTurnedHeight() - height) / 2;
        mCropRect.set(left, top, left + width, top + height);
        Log.d(ListConstants.TAG, "CropImageView frame " + mCropRect);
        invalidate();
    }

    /**
     * Brings the frame's size between the minimum and the picture (keeping a locked ratio) around
     * its centre, then moves it inside the picture.
     */
    private void fitCropRect() {
        if (mBitmap == null || mCropRect.isEmpty()) return;
        float width = Math.max(getMinWidth(), Math.min(mCropRect.width(), getMaxWidth()));
        float height;
        if (isRatioLocked()) {
            height = width / getRatio();
        } else {
            height = Math.max(getMinHeight(), Math.min(mCropRect.height(), getTurnedHeight()));
        }
        float left = Math.max(0, Math.min(mCropRect.centerX() - width / 2, getTurnedWidth() - width));
        float top = Math.max(0, Math.min(mCropRect.centerY() - height / 2, getTurnedHeight() - height));
        mCropRect.set(left, top, left + width, top + height);
    }

    private boolean isRatioLocked() {
        return mAspectRatioX > 0 && mAspectRatioY > 0;
    }

    private float getRatio() {
        return mAspectRatioX * 1.f / mAspectRatioY;
    }

    /** The widest frame the turned picture holds (with a locked ratio, of that ratio). */
    private float getMaxWidth() {
        if (isRatioLocked()) {
            return Math.min(getTurnedWidth(), getTurnedHeight() * getRatio());
        }
        return getTurnedWidth();
    }

    /**
     * The narrowest frame: the minimum width, and for a locked frame also the width that gives
     * the minimum height, each limited to the picture.
     */
    private float getMinWidth() {
        float width = Math.min(mMinCropWidth, getTurnedWidth());
        if (isRatioLocked()) {
            width = Math.max(width, getMinHeight() * getRatio());
            width = Math.min(width, getMaxWidth());
        }
        return width;
    }

    private float getMinHeight() {
        return Math.min(mMinCropHeight, getTurnedHeight());
    }

    private float getTurnedWidth() {
        return (mRotation % 180 == 0) ? mBitmap.getWidth() : mBitmap.getHeight();
    }

    private float getTurnedHeight() {
        return (mRotation % 180 == 0) ? mBitmap.getHeight() : mBitmap.getWidth();
    }

    private Matrix getTurnMatrix(int rotation) {
        return ParamsCropPhoto.getTurnMatrix(mBitmap.getWidth(), mBitmap.getHeight(), rotation);
    }

    /**
     * Fits the turned picture inside the view, less a corner's touch size on each side so the
     * corners at the picture's edges can be reached, and centres it.
     */
    private float getDisplayScale() {
        float width = Math.max(1, getWidth() - 2 * mCornerTouch);
        float height = Math.max(1, getHeight() - 2 * mCornerTouch);
        return Math.min(width / getTurnedWidth(), height / getTurnedHeight());
    }

    /** Maps turned-picture pixels to view pixels. */
    private Matrix getDisplayMatrix() {
        float scale = getDisplayScale();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - getTurnedWidth() * scale) / 2,
                (getHeight() - getTurnedHeight() * scale) / 2);
        return matrix;
    }
}
