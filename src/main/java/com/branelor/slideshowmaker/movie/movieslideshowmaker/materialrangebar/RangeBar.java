package com.branelor.slideshowmaker.movie.movieslideshowmaker.materialrangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

import java.math.BigDecimal;

/**
 * A bar with two pins that mark a range. The bar runs from mrb_tickStart to mrb_tickEnd in steps
 * of mrb_tickInterval (XML attributes); a pin sits on one of those ticks, and its index counts
 * steps from the start, so with 0..100 by 0.1 index 250 is the value 25. Touch moves the pin
 * nearer to the finger; the left pin never passes the right one. Each label shows the pin's
 * value through the formatter, and every change of a pin is reported to the listener.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    private float mTickStart = 0;
    private float mTickEnd = 100;
    private float mTickInterval = 1;
    /** Index of the last tick; indices run 0..mLastIndex. */
    private int mLastIndex;

    private int mLeftIndex;
    private int mRightIndex;

    private IRangeBarFormatter mFormatter;
    private OnRangeBarChangeListener mListener;

    /** The pin that follows the finger during a touch: true for the left one. */
    private boolean mMovingLeft;

    private final float mPinRadius;
    private final float mBarHeight;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
        mTickStart = a.getFloat(R.styleable.RangeBar_mrb_tickStart, mTickStart);
        mTickEnd = a.getFloat(R.styleable.RangeBar_mrb_tickEnd, mTickEnd);
        mTickInterval = a.getFloat(R.styleable.RangeBar_mrb_tickInterval, mTickInterval);
        a.recycle();
        mLastIndex = Math.round((mTickEnd - mTickStart) / mTickInterval);
        mLeftIndex = 0;
        mRightIndex = mLastIndex;

        mPinRadius = dp(8);
        mBarHeight = dp(2);
        mBarPaint.setColor(Color.LTGRAY);
        mBarPaint.setStrokeWidth(mBarHeight);
        mRangePaint.setColor(Color.rgb(0xFF, 0x40, 0x81));
        mRangePaint.setStrokeWidth(mBarHeight * 2);
        mLabelPaint.setColor(Color.WHITE);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setFormatter(IRangeBarFormatter formatter) {
        mFormatter = formatter;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Puts the pins on the ticks nearest to the two values. Values outside the bar go to its ends,
     * and a right value below the left one puts both pins together, since they never cross.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        int left = clamp(Math.round((leftPinValue - mTickStart) / mTickInterval), 0, mLastIndex);
        int right = clamp(Math.round((rightPinValue - mTickStart) / mTickInterval), left, mLastIndex);
        setPins(left, right);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Moves the pins and tells the listener, only if one of them really moved. */
    private void setPins(int left, int right) {
        if (left == mLeftIndex && right == mRightIndex)
            return;
        mLeftIndex = left;
        mRightIndex = right;
        invalidate();
        Log.d(ListConstants.TAG, "RangeBar pins " + left + " " + right);
        if (mListener != null)
            mListener.onRangeChangeListener(this, mLeftIndex, mRightIndex, getLabel(mLeftIndex), getLabel(mRightIndex));
    }

    /**
     * The tick's value as plain decimal text ("25", "25.1"), counted exactly so no float noise
     * such as 25.100002 shows, then passed through the formatter if there is one.
     */
    private String getLabel(int index) {
        String value = new BigDecimal(Float.toString(mTickStart))
                .add(new BigDecimal(Float.toString(mTickInterval)).multiply(BigDecimal.valueOf(index)))
                .stripTrailingZeros().toPlainString();
        return mFormatter != null ? mFormatter.format(value) : value;
    }

    /** The bar is inset by a pin radius at each end, so pins at the ends are drawn whole. */
    private float barLeft() {
        return getPaddingLeft() + mPinRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - mPinRadius;
    }

    private float xOfIndex(int index) {
        return barLeft() + (barRight() - barLeft()) * index / mLastIndex;
    }

    private int indexOfX(float x) {
        return clamp(Math.round((x - barLeft()) / (barRight() - barLeft()) * mLastIndex), 0, mLastIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for a label line above the pins, and the pins themselves.
        int wanted = (int) (mLabelPaint.getTextSize() * 1.5f + mPinRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - getPaddingBottom() - mPinRadius;
        float leftX = xOfIndex(mLeftIndex);
        float rightX = xOfIndex(mRightIndex);
        canvas.drawLine(barLeft(), y, barRight(), y, mBarPaint);
        canvas.drawLine(leftX, y, rightX, y, mRangePaint);
        canvas.drawCircle(leftX, y, mPinRadius, mRangePaint);
        canvas.drawCircle(rightX, y, mPinRadius, mRangePaint);
        float labelY = y - mPinRadius - mLabelPaint.descent() - dp(2);
        canvas.drawText(getLabel(mLeftIndex), leftX, labelY, mLabelPaint);
        canvas.drawText(getLabel(mRightIndex), rightX, labelY, mLabelPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = indexOfX(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer pin follows the finger. When both pins share a tick, the side of the
                // touch decides, so they can be pulled apart either way.
                float toLeft = Math.abs(event.getX() - xOfIndex(mLeftIndex));
                float toRight = Math.abs(event.getX() - xOfIndex(mRightIndex));
                mMovingLeft = toLeft < toRight || (toLeft == toRight && index <= mLeftIndex);
                // The row sits in a scrolling list, which must not take the drag away.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                movePin(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePin(index);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return false;
    }

    /** The moving pin stops at the other pin instead of passing it. */
    private void movePin(int index) {
        if (mMovingLeft)
            setPins(Math.min(index, mRightIndex), mRightIndex);
        else
            setPins(mLeftIndex, Math.max(index, mLeftIndex));
    }
}
