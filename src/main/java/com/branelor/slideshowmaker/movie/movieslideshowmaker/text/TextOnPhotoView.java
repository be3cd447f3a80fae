/*
 * A TextView for one caption that also records styling values (size, text and stroke colours with
 * separate transparencies, background, alignment, shadow and stroke) and applies them to its own
 * paint. setCurrentValue updates those fields and the view. onDraw paints the text fill and then
 * an outline pass for on-screen display. drawTextOnCanvas renders the same text onto another
 * canvas at a given position, scale and rotation, using StaticLayouts that are cached until
 * clearCache.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.fonts.TextFont;

public class TextOnPhotoView extends TextView {

    /**
     * Fill layout built by drawTextOnCanvas and reused on later calls until clearCache nulls it.
     */
    private StaticLayout mTextLayout;
    /**
     * Outline layout, built only when strokeSize is above 0 and cached like mTextLayout.
     */
    private StaticLayout mStrokeTextLayout;
    private TextFont mFont =null;
    private int txtSize = ListConstants.TEXTSIZE_DEFAULT;
    private int txtTransparency = ListConstants.TRANSPARENCY_DEFAULT;
    private int bckColor = ListConstants.BCKCOLOR_DEFAULT;
    private int bckTransparency = ListConstants.TRANSPARENCY_DEFAULT;
    /**
     * Opaque RGB choice kept apart from its transparency, so either part can change without losing
     * the other.
     */
    private int txtColor = ListConstants.TEXTCOLOR_DEFAULT;
    /**
     * Colour actually painted: txtColor with txtTransparency as alpha, e.g. 0xFFFF0000 with 128
     * gives 0x80FF0000.
     */
    private int mixTxtColor = ListConstants.TEXTCOLOR_DEFAULT;
    /**
     * Indexed by the ALIGN value: 0 left, 1 centre, 2 right.
     */
    public static int [] arGraviry ={Gravity.LEFT,
            Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
    private int  mAlign = 1;
    private float scale = 1f;
    private Paint bckPaint;
    /**
     * True only while onDraw runs; used by invalidate to ignore redraw requests that onDraw itself
     * triggers.
     */
    private boolean isDrawing =false;
    public boolean withBck =false;
    private int shadowColor= ListConstants.SHADOWCOLOR_DEFAULT;
    private int shadowSize= ListConstants.SHADOWSIZE_DEFAULT;
    /**
     * Used as both the x and the y offset of the shadow.
     */
    private int shadowShift= 10;
    private int strokeColor= ListConstants.STROKECOLOR_DEFAULT;
    private int strokeSize= 0;
    private int mixStrokeColor= ListConstants.STROKECOLOR_DEFAULT;
    private int strokeTransparency = ListConstants.TRANSPARENCY_DEFAULT;


    public TextOnPhotoView(Context context) {
        super(context);
        setDefaultProperty();
    }

    public TextOnPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultProperty();

    }

    public TextOnPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDefaultProperty();
    }

    /**
     * Called by every constructor, so each view starts with the default size and colour and has a
     * fill paint for the background rectangle.
     */
    public void setDefaultProperty() {
        setTextSize( TypedValue.COMPLEX_UNIT_DIP,txtSize);

        setTextColor(ListConstants.TEXTCOLOR_DEFAULT);

        bckPaint = new Paint();
        bckPaint.setStyle(Paint.Style.FILL);
    }


    /**
     * Sets exact pixel dimensions; the view must already have layout params, or getLayoutParams()
     * returns null.
     */
    public void reSize(float width, float height) {
        this.getLayoutParams().width = (int)width;
        this.getLayoutParams().height = (int)height;
        requestLayout();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public boolean textWithBck(){
        return withBck;
    }

    public void setWithBck(boolean with){
        withBck = with;
    }


    @Override
    public void setTextColor(int argb) {
        super.setTextColor(argb);
    }

    /**
     * Stores one property and applies it. TEXTSIZE and COLOR_FILLING are handled in a first
     * branch; a second if/else chain handles the rest. needInvalidate controls only the final
     * redraw request.
     */
    public void setCurrentValue(ListConstants.PROPERTIES prop,int value,boolean needInvalidate){
        if (prop== ListConstants.PROPERTIES.TEXTSIZE) {
            txtSize = value;
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, value);
            invalidate();
        } else {
            if (prop== ListConstants.PROPERTIES.COLOR_FILLING) {
                txtColor = value;
                mixTxtColor = ColorUtils.setAlphaComponent(value,txtTransparency);
                setTextColor(mixTxtColor);
            }
        }
            if (prop== ListConstants.PROPERTIES.TEXT_TRANSPARENCY) {
                txtTransparency = value;
                mixTxtColor = ColorUtils.setAlphaComponent(txtColor,value);
                setTextColor(mixTxtColor);
            }else {
                if (prop== ListConstants.PROPERTIES.BCK_COLOR) {
                    // Here EMPTY_COLOR turns the background off instead of being used as a colour.
                    if (value==ListConstants.EMPTY_COLOR){
                        withBck = false;
                        setBackgroundColor(Color.TRANSPARENT);
                    }else {
                        if (!withBck) withBck =true;
                        bckColor = ColorUtils.setAlphaComponent(value,bckTransparency);
                        setBackgroundColor(bckColor);
                        bckPaint.setColor(bckColor);
                    }
                }else {
                    if (prop== ListConstants.PROPERTIES.BCK_TRANSPARENCY) {
                        if (!withBck) withBck =true;
                        // ColorUtils rejects an alpha outside 0..255; the colour then stays as it
                        // was, but bckTransparency still stores the value.
                        try {
                            bckColor = ColorUtils.setAlphaComponent(bckColor, value);
                        } catch (Exception e){
                        }
                        bckTransparency=value;
                        setBackgroundColor(bckColor);
                        bckPaint.setColor(bckColor);
                    }else {
                        if (prop== ListConstants.PROPERTIES.ALIGN) {
                            mAlign = value;
                            // Values outside 0..2 throw ArrayIndexOutOfBoundsException after
                            // mAlign has already been stored.
                            setGravity(arGraviry[value]);
                        }else {
                            if (prop== ListConstants.PROPERTIES.SHADOW_COLOR) {
                                // Keeps the shadow's current alpha, as text and stroke colours do.
                                shadowColor = ColorUtils.setAlphaComponent(value, Color.alpha(shadowColor));
                                setShadow();
                            }else {
                                if (prop== ListConstants.PROPERTIES.SHADOW_TRANSPARENCY) {
                                    // Only the stored colour changes here. The paint receives it
                                    // when setShadow next runs, and drawTextOnCanvas reads
                                    // shadowColor directly when it builds a layout.
                                    shadowColor = ColorUtils.setAlphaComponent(shadowColor,value);
                                }else {
                                    if (prop== ListConstants.PROPERTIES.SHADOW_SIZE) {
                                        shadowSize = value;
                                        setShadow();
                                    }else {
                                        if (prop== ListConstants.PROPERTIES.SHADOW_SHIFT) {
                                            shadowShift = value;
                                            setShadow();
                                        }else {
                                            if (prop== ListConstants.PROPERTIES.STROKE_COLOR) {
                                                // Stroke values are only stored; onDraw and
                                                // drawTextOnCanvas read them when they paint.
                                                strokeColor=value;
                                                mixStrokeColor = ColorUtils.setAlphaComponent(value,strokeTransparency);

                                            }else {
                                                if (prop== ListConstants.PROPERTIES.STROKE_TRANSPARENCY) {
                                                    strokeTransparency=value;
                                                    mixStrokeColor= ColorUtils.setAlphaComponent(strokeColor,value);
                                                }else {
                                                    if (prop== ListConstants.PROPERTIES.STROKE_SIZE) {
                                                        strokeSize = value;
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        if (needInvalidate)
            invalidate();
    }

   /**
    * Returns the stored value for each listed property and 0 for any other. COLOR_FILLING returns
    * the painted colour including alpha, while STROKE_COLOR returns the colour without its
    * transparency.
    */
   public int getCurrentValue(ListConstants.PROPERTIES prop){
       return (prop == ListConstants.PROPERTIES.TEXTSIZE ? txtSize :
               prop == ListConstants.PROPERTIES.TEXT_TRANSPARENCY ? txtTransparency : prop == ListConstants.PROPERTIES.COLOR_FILLING ? getCurrentTextColor() :
                        (prop == ListConstants.PROPERTIES.BCK_COLOR ? bckColor :
                        (prop == ListConstants.PROPERTIES.BCK_TRANSPARENCY ? bckTransparency :
                                (prop == ListConstants.PROPERTIES.ALIGN ? mAlign :
                        (prop == ListConstants.PROPERTIES.SHADOW_COLOR ? shadowColor :
                                (prop == ListConstants.PROPERTIES.SHADOW_SIZE ? shadowSize :
                                        (prop == ListConstants.PROPERTIES.SHADOW_SHIFT ? shadowShift :
                                                (prop == ListConstants.PROPERTIES.STROKE_COLOR ? strokeColor :
                                                        (prop == ListConstants.PROPERTIES.STROKE_TRANSPARENCY ? strokeTransparency
                                                                : (prop == ListConstants.PROPERTIES.STROKE_SIZE ? strokeSize :
                        0))))))))));
    }


    private void setShadow(){
        // shadowSize becomes the blur radius and shadowShift is applied to both axes.
        getPaint().setShadowLayer(shadowSize, shadowShift, shadowShift, shadowColor);

    }

    public TextFont getFont() {
        return mFont;
    }

    public void setFont(TextFont mFont) {
        this.mFont = mFont;
        setTypeface(mFont.getTypeFace(getContext()));
        invalidate();
    }

    public void addText(Editable mText) {
        setText(mText.toString());
        invalidate();
    }

    public void addText(CharSequence mText) {
        setText(mText.toString());
        invalidate();
    }

    /**
     * setTextColor, called inside onDraw, asks the view to redraw. Without this guard each frame
     * would schedule another frame.
     */
    @Override
    public void invalidate() {
        if (isDrawing)
            return;
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill pass draws first. When strokeSize is above 0, a second pass draws an outline
        // over it in mixStrokeColor without a shadow, so the outline casts no second shadow. The
        // paint is then restored to fill style, text colour and shadow for the next frame.
        isDrawing = true;
        super.onDraw(canvas);
        if (strokeSize>0) {
            if (shadowSize > 0)
                getPaint().clearShadowLayer();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeSize);
            setTextColor(mixStrokeColor);
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(mixTxtColor);
            if (shadowSize > 0) {
                setShadow();
            }
        }
        isDrawing =false;
    }

    /**
     * Must be called after the text, style or scale changes, because drawTextOnCanvas reuses
     * existing layouts and ignores a new newScale.
     */
    public void clearCache() {
        this.mTextLayout =null;
        this.mStrokeTextLayout =null;
    }


    // draws the text (and its stroke) rotated around the container centre; the layouts are cached until clearCache()
    public void drawTextOnCanvas(Canvas canvas,float newScale,
                                 float x,float y, float textContainerW,float textContainerH,float angle) {
        // Rotates about the box centre: with x=100, y=50, w=195 and h=60 the pivot is (200, 80).
        // The width is padded by 5, so the background rectangle and the layouts are 200 wide.
        canvas.save();
        canvas.translate(x+(textContainerW+5)/2, y+textContainerH/2);
        canvas.rotate(angle);
        canvas.translate(-(textContainerW+5)/2, -textContainerH/2);
        if (withBck) {
            canvas.drawRect(0,0,textContainerW+5,textContainerH,bckPaint);
        }

        if (mTextLayout == null) {
            TextPaint mTextPaint = new TextPaint();
            mTextPaint.set(getPaint());
            // Scales the view's pixel text size, e.g. 40 px at newScale 0.5 gives 20 px; the
            // shadow radius and offset are scaled the same way.
            mTextPaint.setTextSize(getTextSize()*newScale);
            mTextPaint.setColor(mixTxtColor);
            if(shadowSize>0)
                mTextPaint.setShadowLayer(shadowSize *newScale, shadowShift *newScale,
                        shadowShift *newScale, shadowColor);

            // Maps mAlign as arGraviry does: 0 normal, 2 opposite, anything else centred.
            Layout.Alignment mAlignment =  Layout.Alignment.ALIGN_CENTER;
            if (mAlign==0) mAlignment =  Layout.Alignment.ALIGN_NORMAL;
            if (mAlign==2) mAlignment =  Layout.Alignment.ALIGN_OPPOSITE;

            try {
                mTextLayout = new StaticLayout(getText(), mTextPaint, (int)(textContainerW+5),
                        mAlignment, 1.0f, 0.0f, true);
            } catch (Exception e){
                // Restores the canvas before the early return so the save and restore stay paired;
                // any background already drawn remains.
                canvas.restore();
                return;
            }
        }

        if (mTextLayout!=null) {
            mTextLayout.draw(canvas);
        }

        // Drawn after the fill layout, so the outline sits on top of the fill.
        if (strokeSize>0 && mStrokeTextLayout == null) {
            TextPaint mTextPaint = new TextPaint();
            mTextPaint.set(getPaint());
            mTextPaint.setTextSize(getTextSize()*newScale);

            Layout.Alignment mAlignment =  Layout.Alignment.ALIGN_CENTER;
            if (mAlign==0) mAlignment =  Layout.Alignment.ALIGN_NORMAL;
            if (mAlign==2) mAlignment =  Layout.Alignment.ALIGN_OPPOSITE;

            if (shadowSize > 0) mTextPaint.clearShadowLayer();
            mTextPaint.setStyle(Paint.Style.STROKE);
            mTextPaint.setStrokeWidth(strokeSize*newScale);
            mTextPaint.setColor(mixStrokeColor);

            try {
                mStrokeTextLayout = new StaticLayout(getText(), mTextPaint, (int)(textContainerW+5),
                        mAlignment, 1.0f, 0.0f, true);
            } catch (Exception e){
                canvas.restore();
                return;
            }
        }

        if(mStrokeTextLayout!=null)
            mStrokeTextLayout.draw(canvas);

        try {
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
