/*
 * Wraps one movable text overlay: an inflated frame holds a TextOnPhotoView and rotate, edit,
 * size, scale and text-size handles, and the constructor gives each its own touch listener. All
 * listeners share the mode, start point and centre fields, so each gesture sets them on
 * ACTION_DOWN and reads them on ACTION_MOVE. Selection, editing and deletion go through
 * MainActivity, while rotation, translation and scale sit on the frame and text styling is passed
 * to the inner view. Time-window fields decide when the overlay shows during playback, and
 * drawTextOnCanvas maps its screen geometry into bitmap coordinates through a base matrix.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.text;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.Editable;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.MainActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.fonts.TextFont;

public class ContainerTextOnPhoto {
    private static final String tagLog = "ContainerTextOnPhoto";

    // touch interaction modes; size and scale handles share the same mode
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_ROTATE_OBJ = 3;
    private static final int MODE_SIZE_OBJ = 4;
    private static final int MODE_SCALE_OBJ = 4;

    /**
     * Owning activity; every selection, edit, rotate-start and delete request is routed to it, and
     * it supplies resources and the UI thread.
     */
    private MainActivity mActivity;
    /**
     * Root frame of the overlay; it carries the translation, rotation and scale that position the
     * text on screen.
     */
    private FrameLayout containerLayout;
    private TextOnPhotoView viewTxt;
    private TouchableImageButton scaleButton, rotateButton, editButton, sizeButton, textSizeButton;
    /**
     * Shared by every listener below, so a gesture on one handle replaces the mode set by another,
     * and ACTION_MOVE acts only while its own mode is still set.
     */
    private int mode = MODE_NONE;
    /**
     * Last raw touch point; the drag gesture updates it on every move, while the size and scale
     * gestures record it only on press.
     */
    private PointF start = new PointF();

    private float initAngle = 0;
    /**
     * Centre of the frame in raw screen coordinates, recomputed on each rotate or scale press.
     */
    private float centreX, centreY;
    /**
     * Handles grow to 1.25 while pressed and return to 1 on release, as visual feedback.
     */
    private float handleInitScale = 1, handleBiggerScale = 1.25f;
    /**
     * Current uniform scale of the frame; initScale snapshots it at the start of a scale or size
     * gesture so reScale works from that value, not from the last move.
     */
    private float mScaleFactor = 1f;
    private long startTime = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private float initScale = 1f;
    /**
     * Offsets fixed at a size-handle press so the finger position can be turned straight into a
     * new text width and height.
     */
    private float mAddingX, mAddingY;
    /**
     * A negative value marks the ad height as not yet read; it is loaded once from resources on
     * the first rotate press.
     */
    private float adHeight = -10f;

    /**
     * Visible window as percentages of mMaxTime; the defaults 0 and 100 show the text for the
     * whole duration.
     */
    private float mTimeFromInPercent = 0;
    private float mTimeEndInPercent = 100;
    private float mMaxTime = 10;

    /**
     * Builds the frame at the given translation without attaching it; the caller adds getView() to
     * the parent layout.
     */
    public ContainerTextOnPhoto(MainActivity activity, float startPosX, float startPosY, RelativeLayout layoutParent) {
        mActivity = activity;

        // Screen size is read once here.
        mScreenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;

        // Passing the parent with attachToRoot false lets the inflated layout use the parent's
        // layout params without being added to it.
        containerLayout = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.container_text_on_photo, layoutParent, false);
        containerLayout.setTranslationX(startPosX);
        containerLayout.setTranslationY(startPosY);

        viewTxt = new TextOnPhotoView(activity);
        viewTxt.setGravity(Gravity.CENTER_HORIZONTAL); // default
        viewTxt.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ((RelativeLayout) containerLayout.findViewById(R.id.containerTxtView)).addView(viewTxt);

        rotateButton = containerLayout.findViewById(R.id.buttonRotate);
        editButton = containerLayout.findViewById(R.id.buttonEdit);
        sizeButton = containerLayout.findViewById(R.id.buttonSize);

        textSizeButton = containerLayout.findViewById(R.id.buttonDragTextSize);
        scaleButton = containerLayout.findViewById(R.id.buttonScale);
        // Tapping the text selects it and opens the text parameters; dragging with one finger
        // moves the whole frame.
        viewTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    // press: remember the touch position, start dragging and select this container
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates are used because the frame itself moves during the drag,
                        // so view-local coordinates would shift under the finger.
                        start.set(event.getRawX(), event.getRawY());
                        mode = MODE_DRAG;
                        selectContainer();
                        startTime = System.currentTimeMillis();
                        openTextParams();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A press of MAX_DURATION ms or less clears startTime.
                        if (System.currentTimeMillis() - startTime <= ListConstants.MAX_DURATION)
                            startTime = 0;

                        mode = MODE_NONE;
                        v.performClick();
                        break;

                    // A second finger switches to zoom mode, which no branch handles, so it only
                    // stops the drag until the next press.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = MODE_ZOOM;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        mode = MODE_NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == MODE_DRAG) {
                            // getX already includes the current translation, so adding the
                            // finger's delta since the last event moves the frame by exactly that
                            // delta; start is reset afterwards so each move stays incremental.
                            float addingX = containerLayout.getX() - start.x + event.getRawX();
                            float addingY = containerLayout.getY() - start.y + event.getRawY();
                            containerLayout.setTranslationX(addingX);
                            containerLayout.setTranslationY(addingY);
                            start.set(event.getRawX(), event.getRawY());
                        }
                        break;
                }

                // Returning true consumes the press, which is what makes the view keep receiving
                // MOVE and UP events.
                return true;
            }
        });

        // Rotation follows the angle of the finger around the frame centre, measured with atan2 in
        // raw screen coordinates.
        View.OnTouchListener rotateTouchLis = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float angle;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        startRotate();
                        if (adHeight < 0)
                            adHeight = containerLayout.getResources().getDimension(R.dimen.ad_height);

                        centreX = containerLayout.getX() + containerLayout.getWidth() / 2;
                        // The ad height is added only to Y, which offsets the frame's layout Y
                        // into the raw-coordinate space the touch is measured in.
                        centreY = adHeight + containerLayout.getY() + containerLayout.getHeight() / 2;

                        double sradians = Math.atan2(event.getRawY() - centreY, event.getRawX() - centreX);
                        initAngle = (float) (sradians * 180 / Math.PI);
                        // Subtracting the current rotation keeps the frame from jumping: with the
                        // frame at 30° and the press at 45°, initAngle is 15, so dragging to 90°
                        // sets the rotation to 75°.
                        initAngle = initAngle - containerLayout.getRotation();
                        mode = MODE_ROTATE_OBJ;

                        rotateButton.setScaleX(handleBiggerScale);
                        rotateButton.setScaleY(handleBiggerScale);

                        break;
                    case MotionEvent.ACTION_UP:
                        mode = MODE_NONE;

                        rotateButton.setScaleX(handleInitScale);
                        rotateButton.setScaleY(handleInitScale);

                        v.performClick();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (mode == MODE_ROTATE_OBJ) {
                            double radians = Math.atan2(event.getRawY() - centreY, event.getRawX() - centreX);
                            angle = (float) (radians * 180 / Math.PI);
                            containerLayout.setRotation(angle - initAngle);
                        }

                        break;
                }

                return true;
            }
        };

        // The size handle changes the text view's width and height, not the frame's scale.
        sizeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        mode = MODE_SIZE_OBJ;

                        sizeButton.setScaleX(handleBiggerScale);
                        sizeButton.setScaleY(handleBiggerScale);

                        // Fixing this offset makes newWidth = width − 2·ico + (rawX − pressX); for
                        // example, width 400, icon 40 and a press at 500 give mAddingX 180, and
                        // moving to 550 gives newWidth 370.
                        mAddingX = event.getRawX() - containerLayout.getWidth() +
                                viewTxt.getResources().getDimension(R.dimen.ico_image_size) * 2;
                        mAddingY = event.getRawY() - containerLayout.getHeight() +
                                viewTxt.getResources().getDimension(R.dimen.ico_image_size) * 2;
                        start.set(event.getRawX(), event.getRawY());
                        initScale = mScaleFactor;
                        break;
                    case MotionEvent.ACTION_UP:
                        mode = MODE_NONE;

                        sizeButton.setScaleX(handleInitScale);
                        sizeButton.setScaleY(handleInitScale);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == MODE_SIZE_OBJ) {
                            float newWidth = event.getRawX() - mAddingX;
                            float newHeight = event.getRawY() - mAddingY;

                            reSize(newWidth, newHeight);
                        }
                        break;
                }

                return true;
            }
        });

        rotateButton.setOnTouchListener(rotateTouchLis);

        // The scale handle scales the frame by how far the finger is vertically from the centre,
        // compared with the distance at the press.
        scaleButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:

                        mode = MODE_SCALE_OBJ;
                        scaleButton.setScaleX(handleBiggerScale);
                        scaleButton.setScaleY(handleBiggerScale);

                        centreX = containerLayout.getX() + containerLayout.getWidth() / 2;
                        centreY = containerLayout.getY() + containerLayout.getHeight() / 2;
                        start.set(event.getRawX(), event.getRawY());
                        initScale = mScaleFactor;
                        break;
                    case MotionEvent.ACTION_UP:
                        mode = MODE_NONE;

                        scaleButton.setScaleX(handleInitScale);
                        scaleButton.setScaleY(handleInitScale);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == MODE_SCALE_OBJ) {
                            float dY = (event.getRawY() - centreY);
                            float sY = (start.y - centreY);

                            // With the centre at Y 500, a press at 600 and the finger now at 700,
                            // the ratio is 200/100 = 2, so the scale doubles from initScale; a
                            // press level with the centre makes sY zero and the float division
                            // gives infinity or NaN.
                            float scale = (dY) / (sY);

                            reScale(scale);
                        }
                        break;
                }

                return true;
            }
        });

        // Edit and text-size handles act at once on press; release only fires performClick.
        editButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        editThisTextContainer();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                }

                return true;
            }
        });

        textSizeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        selectContainerAndShowTextSize();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                }

                return true;
            }
        });
    }

    public void setActive() {
        containerLayout.setBackgroundResource(R.drawable.container_text_bck);
    }

    public void setNoActive() {
        containerLayout.setBackgroundResource(R.drawable.container_text_bck_noactive);
    }

    /**
     * Reports false when there is no inner view.
     */
    public boolean textWithBck() {
        if (viewTxt != null)
            return viewTxt.textWithBck();

        return false;
    }

    public void setWithBck(boolean bWith) {
        if (viewTxt != null)
            viewTxt.setWithBck(bWith);
    }

    public TextFont getFont() {
        if (viewTxt != null)
            return viewTxt.getFont();

        return null;
    }

    /**
     * Copies text and styling from another container, but not its position, rotation, scale or
     * time window.
     */
    public void copyProp(ContainerTextOnPhoto containerTextOnPhoto) {
        viewTxt.addText(containerTextOnPhoto.viewTxt.getText());

        setCurrentValue(ListConstants.PROPERTIES.TEXTSIZE, containerTextOnPhoto.getCurrentValue(ListConstants.PROPERTIES.TEXTSIZE));
        setCurrentValue(ListConstants.PROPERTIES.BCK_TRANSPARENCY, containerTextOnPhoto.getCurrentValue(ListConstants.PROPERTIES.BCK_TRANSPARENCY));
        TextFont f = containerTextOnPhoto.getFont();
        if (f != null)
            setFont(f);
        setCurrentValue(ListConstants.PROPERTIES.COLOR_FILLING, containerTextOnPhoto.getCurrentValue(ListConstants.PROPERTIES.COLOR_FILLING));
        // The background colour is copied only if this container has a background, which the
        // earlier steps do not change here.
        if (textWithBck())
            setCurrentValue(ListConstants.PROPERTIES.BCK_COLOR, containerTextOnPhoto.getCurrentValue(ListConstants.PROPERTIES.BCK_COLOR));
        setCurrentValue(ListConstants.PROPERTIES.ALIGN, containerTextOnPhoto.getCurrentValue(ListConstants.PROPERTIES.ALIGN));
    }


    /**
     * Only the positive button deletes, through the activity; the negative button has no listener
     * and just dismisses the dialog.
     */
    public void deleteThisTextContainerWithConfirm() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        dialogBuilder.setMessage(R.string.message_deletetext)
                .setPositiveButton(R.string.message_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mActivity.deleteTextContainer(ContainerTextOnPhoto.this);
                    }
                })
                .setNegativeButton(R.string.menu_cancel, null);
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    public void openTextParams() {
        mActivity.openTextParams();
    }

    /**
     * Only empties the frame of its children; the frame itself stays wherever its parent holds it.
     */
    public void deleteThisTextContainer() {
        containerLayout.removeAllViews();
    }

    public void editThisTextContainer() {
        selectContainer();
        mActivity.editTextContainer();
    }

    public void startRotate() {
        selectContainer();
        mActivity.startRotateTextContainer();

    }

    /**
     * Multiplies the current scale with no bounds, unlike reScale, which clamps.
     */
    public void changeScale(float scale) {
        mScaleFactor = mScaleFactor * scale;
        containerLayout.setScaleX(mScaleFactor);
        containerLayout.setScaleY(mScaleFactor);
    }

    /**
     * The result is clamped to [0.25, 5]; for example, initScale 1 and a ratio of 6 give 5.
     */
    public void reScale(float scale) {
        mScaleFactor = initScale * scale;

        if (mScaleFactor > 5f) {
            mScaleFactor = 5f;
        }
        if (mScaleFactor < 0.25f) {
            mScaleFactor = 0.25f;
        }

        containerLayout.setScaleX(mScaleFactor);
        containerLayout.setScaleY(mScaleFactor);
    }

    /**
     * Each dimension is raised to at least MIN_SIZE_OF_VIEW before it is passed to the text view.
     */
    private void reSize(float newWidth, float newHeight) {
        if (newWidth < ListConstants.MIN_SIZE_OF_VIEW)
            newWidth = ListConstants.MIN_SIZE_OF_VIEW;

        if (newHeight < ListConstants.MIN_SIZE_OF_VIEW)
            newHeight = ListConstants.MIN_SIZE_OF_VIEW;

        viewTxt.reSize(newWidth, newHeight);
    }

    public void selectContainerAndShowTextSize() {
        selectContainer();
        mActivity.showTextSize();
    }

    public void selectContainer() {
        mActivity.selectTextContainer(ContainerTextOnPhoto.this);
    }

    public FrameLayout getView() {
        return containerLayout;
    }

    public void setFont(TextFont textFont) {
        if (viewTxt != null) {
            viewTxt.setFont(textFont);
        }
    }

    /**
     * The change is posted to the UI thread, so a getVisibility call right after may still see the
     * old state.
     */
    public void setVisibility(boolean bVisible) {
        if (bVisible) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    containerLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    containerLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    public boolean getVisibility() {
        return containerLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Rotation and the four motion properties act on the frame; motion values are relative nudges
     * added to or taken from the current translation, while every other property goes to the text
     * view.
     */
    public void setCurrentValue(ListConstants.PROPERTIES property, int value) {
        if (property == ListConstants.PROPERTIES.ROTATETEXT) {
            containerLayout.setRotation(value);
        } else if (property == ListConstants.PROPERTIES.TEXT_MOTION_UP) {
            containerLayout.setTranslationY(containerLayout.getTranslationY() - value);
        } else if (property == ListConstants.PROPERTIES.TEXT_MOTION_DOWN) {
            containerLayout.setTranslationY(containerLayout.getTranslationY() + value);
        } else if (property == ListConstants.PROPERTIES.TEXT_MOTION_LEFT) {
            containerLayout.setTranslationX(containerLayout.getTranslationX() - value);
        } else if (property == ListConstants.PROPERTIES.TEXT_MOTION_RIGHT) {
            containerLayout.setTranslationX(containerLayout.getTranslationX() + value);
        } else {
            viewTxt.setCurrentValue(property, value, true);
        }
    }

    /**
     * Only rotation is read from the frame; the motion properties and all others are answered by
     * the text view.
     */
    public int getCurrentValue(ListConstants.PROPERTIES property) {
        if (property == ListConstants.PROPERTIES.ROTATETEXT) {
            return (int) containerLayout.getRotation();
        } else
            return viewTxt.getCurrentValue(property);
    }

    public void focus() {
        viewTxt.requestFocus();
    }

    /**
     * The margin is cast to int before adding, so a fractional dimension is truncated; getPosY
     * does the same.
     */
    public float getPosX() {
        int margin = (int) mActivity.getResources().getDimension(R.dimen.margin_textview);
        return containerLayout.getTranslationX() + margin;
    }

    public float getPosY() {
        int margin = (int) mActivity.getResources().getDimension(R.dimen.margin_textview);
        return containerLayout.getTranslationY() + margin;
    }

    public float getWidth() {
        if (viewTxt != null) {
            return viewTxt.getWidth();
        }
        return 0;
    }

    public float getHeight() {
        if (viewTxt != null) {
            return viewTxt.getHeight();
        }
        return 0;
    }

    public float getAngle() {
        return containerLayout.getRotation();
    }

    public float getTopPadding() {
        return viewTxt.getTotalPaddingTop();
    }

    public float getLeftPadding() {
        return viewTxt.getTotalPaddingLeft();
    }

    public String getText() {
        return viewTxt.getText().toString();
    }

    /**
     * Returns at most LENGTH_SHORT_TEXT characters, with no ellipsis added.
     */
    public String getShortText() {
        String str = viewTxt.getText().toString();
        if (str.length() > ListConstants.LENGTH_SHORT_TEXT)
            str = str.substring(0, ListConstants.LENGTH_SHORT_TEXT);
        return str;
    }

    public void addText(Editable value) {
        viewTxt.addText(value);

        // Registers a one-shot layout listener that removes itself on the first layout pass and
        // does nothing else.
        viewTxt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewTxt.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public TextPaint getPaint() {
        return viewTxt.getPaint();
    }

    public float getScale() {
        return mScaleFactor;
    }

    /**
     * Maps the overlay from screen space into the space of the image drawn by baseMatrix, then
     * scales it by scaleBase.
     */
    public void drawTextOnCanvas(Canvas canvas, Matrix baseMatrix, float scaleBase) {

        float[] m = new float[9];
        baseMatrix.getValues(m);
        float scaleOfMatrix = m[Matrix.MSCALE_X];
        float transY = m[Matrix.MTRANS_Y];
        float transX = m[Matrix.MTRANS_X];
        // The text scale uses the Y scale, while positions divide by the X scale.
        float scaleTxt = getScale() * scaleBase / m[Matrix.MSCALE_Y];


        // The frame scales about its centre, so its left edge moves in by half the lost width; a
        // width of 200 at scale 1.5 gives −50, meaning the edge extends 50 to the left.
        float paddingX = (viewTxt.getWidth() - viewTxt.getWidth() * getScale()) / 2;
        float paddingY = (viewTxt.getHeight() - viewTxt.getHeight() * getScale()) / 2;

        // Removing the matrix translation and dividing by its scale converts screen to image
        // coordinates; for example, posX 300, transX 100, padding 0, matrix scale 2 and scaleBase
        // 1 give 100.
        float posX = ((getPosX() - transX + paddingX) / scaleOfMatrix) * scaleBase;
        float posY = ((getPosY() - transY + paddingY) / scaleOfMatrix) * scaleBase;
        float containerWidth = viewTxt.getWidth() * scaleTxt;
        float containerHeight = viewTxt.getHeight() * scaleTxt;

        viewTxt.drawTextOnCanvas(canvas, scaleTxt, posX, posY,
                containerWidth, containerHeight, getAngle());
    }

    public float getTimeFromInPercent() {
        return mTimeFromInPercent;
    }

    public float getTimeEndInPercent() {
        return mTimeEndInPercent;
    }

    public float getMaxTime() {
        return mMaxTime;
    }

    public void setTimeFromInPercent(float mTimeFromInPercent) {
        this.mTimeFromInPercent = mTimeFromInPercent;
    }

    public void setTimeEndInPercent(float mTimeEndInPercent) {
        this.mTimeEndInPercent = mTimeEndInPercent;
    }

    public void setMaxTime(float mMaxTime) {
        this.mMaxTime = mMaxTime;
    }

    /**
     * Shows or hides the frame only when the time test disagrees with its current visibility.
     */
    public void checkTime(long time) {
        if (checkTimeForDraw(time)) {
            if (!getVisibility()) {
                setVisibility(true);
            }
        } else {
            if (getVisibility()) {
                setVisibility(false);
            }
        }
    }

    /**
     * Bounds are percent × 10 × mMaxTime, equal to percent/100 of mMaxTime × 1000; with from 20,
     * end 100 and mMaxTime 10, time must lie in [2000, 10000).
     */
    public boolean checkTimeForDraw(long time) {
        return time >= (mTimeFromInPercent * 10 * mMaxTime)
                && time < (mTimeEndInPercent * 10 * mMaxTime);
    }

    /**
     * Draws at base scale 1, and only inside the time window.
     */
    public void drawText(Canvas canvas, Matrix baseMatrix, long time) {
        if (checkTimeForDraw(time)) {
            drawTextOnCanvas(canvas, baseMatrix, 1);
        }
    }

    public void clearCache() {
        viewTxt.clearCache();
    }
}
