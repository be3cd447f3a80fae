/*
 * Composes slideshow frames for live preview and for export. Photos load through Glide into three
 * slots: bmp0 for the photo leaving, bmp1 for the photo arriving, and bmpNext as a prefetch. Each
 * slot has an EMPTY, PROCESSING or LOADED status, and all are drawn into one reused frame bitmap.
 * getBmpFrame runs a SHOW/TRANSITION stage machine, timed by the wall clock in preview and by
 * frame number when saving. Entering a transition shifts the slots and starts a prefetch, and
 * updateFrame draws one step of that transition's effect. setCurrentScale sets the frame size and
 * rebuilds every shape mask, so it must run before any frame is composed.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.movieframe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.MainActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.data.TransitionsData;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.path.SvgUtil;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.path.parser.PathInfo;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.ParamsCropPhoto;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.SelectedPhoto;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.text.TextManager;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

public class FrameGenerator {
    /**
     * Photos in playback order. mTransition and mSubTransition hold one entry per photo at the
     * same index. indexPicture and mLastIndexForLoading are indexes into this list.
     */
    public ArrayList<SelectedPhoto> mPhotos = new ArrayList<>();

    /**
     * Pixel width of every composed frame and of every slot bitmap that loadingBmpIn produces.
     * setCurrentScale sets it as scale times mSaveWidthPicture, truncated to int.
     */
    public int mWidthPicture = 0;
    /**
     * Pixel height of every composed frame, set by setCurrentScale as scale times
     * mSaveHeightPicture, truncated to int.
     */
    public int mHeightPicture = 0;
    /**
     * Export width picked by setRate from the aspect rate. It is the base that setCurrentScale
     * multiplies by the show or saving scale.
     */
    public int mSaveWidthPicture = 0;
    /**
     * Export height picked by setRate, paired with mSaveWidthPicture.
     */
    public int mSaveHeightPicture = 0;
    /**
     * Half the frame diagonal: the radius from the centre that reaches the corners.
     * setCurrentScale recomputes it, so a 600x800 frame gives 500. The circle and radial effects
     * grow or shrink over this distance.
     */
    public float mDiagonalPicture = 400;
    /**
     * Frame rate used by the context-and-text-manager constructor to derive mTimeFrame.
     */
    private int mFps = ListConstants.FPS;

    // all time in millisecond
    private int mTimeFrame = 0;                 //time between frames
    /**
     * Wall-clock millisecond at which the current stage began. In preview, relFrame is the elapsed
     * time since this moment divided by mTimeFrame.
     */
    private long startTimeTransation = 0;
    private long startTimeLoad = 0;


    //Duration
    private int mTimeForOneTransition = 0;
    /**
     * Photo display time in milliseconds, always a whole multiple of mTimeFrame because
     * setRelativeTimeForShowPhoto rounds it down to whole frames.
     */
    private int mTimeForShowPhoto = 0;
    /**
     * Number of frames one photo is shown for. Saving mode compares the relative frame against
     * this count to end a SHOW stage.
     */
    private int mFramesShow = 0;
    /**
     * Number of frames one transition lasts. Saving mode compares the relative frame against this
     * count to end a TRANSITION stage.
     */
    private int mFramesTransition = 0;

    /**
     * Sub-transition id of the transition being drawn. updateFrame picks its effect by comparing
     * this id against ranges and named constants, and initDataFrame prepares data for it.
     */
    private int mCurrentTransition = 0;

    //Flag
    private ListConstants.BITMAP_STAGE mStage = ListConstants.BITMAP_STAGE.SHOW;
    private ListConstants.BITMAP_STAGE mPrevStage = ListConstants.BITMAP_STAGE.SHOW;

    /**
     * Number of transitions begun so far. It is read to pick the next sub-transition before being
     * incremented, so during transition k it already holds k+1. checkFinishPlaying and
     * getRelativeFrameFromAbsolute both depend on that offset.
     */
    private int mIndexTransition = 0;
    /**
     * Last relative frame drawn. Preview redraws only when relFrame passes it, and the rectangle
     * effect reveals cells only on such a step.
     */
    private int mPrevFrame = 0;

    //Bitmap and Canvas
    public Bitmap bmp0 = null;
    /**
     * Slot 1: the photo the current transition moves to, drawn at frame size.
     */
    public Bitmap bmp1 = null;
    /**
     * Slot 2: the photo after bmp1, prefetched so that it can become bmp1 when the next transition
     * starts.
     */
    public Bitmap bmpNext = null;

    /**
     * Status of slot 0. A load call moves it from EMPTY to PROCESSING, success sets LOADED, and
     * failure or a reset sets EMPTY. A slot already PROCESSING is never requested again.
     */
    private int mStatusBmp0 = ListConstants.STATUS_BITMAP_EMPTY;
    /**
     * Status of slot 1, with the same EMPTY, PROCESSING, LOADED cycle as slot 0.
     */
    private int mStatusBmp1 = ListConstants.STATUS_BITMAP_EMPTY;
    /**
     * Status of slot 2. getBmpFrame resets it to EMPTY after moving bmpNext into bmp1, which lets
     * the following photo be prefetched.
     */
    private int mStatusBmp2 = ListConstants.STATUS_BITMAP_EMPTY;

    /**
     * Photo index last requested for each of the three slots. Reloads do not change it.
     */
    public int[] indexPicture = new int[3];

    /**
     * Reused output bitmap: a mutable copy of a slot photo that every effect draws onto through
     * mCanvasFrame.
     */
    private Bitmap bmpFrame = null;
    /**
     * Second buffer for exported frames that carry text, so text is drawn on a copy and never
     * accumulates in bmpFrame.
     */
    private Bitmap bmpFrameWithText = null;
    private Canvas mCanvasFrame;
    private Canvas mCanvasFrameWithText;
    /**
     * Matrix for the outgoing photo and for scaling shape masks. updateFrame resets it at the
     * start of each transition step.
     */
    private Matrix mMatrixFrame = new Matrix();
    /**
     * Matrix for the incoming photo in the two-photo effects.
     */
    private Matrix mMatrixNextFrame = new Matrix();
    /**
     * Identity matrix passed wherever a bitmap is drawn unmoved. Nothing in this class modifies
     * it.
     */
    private Matrix mEmptyMatrix = new Matrix();
    /**
     * Maps the export-size frame onto the screen for text placement. setCurrentScale rebuilds it.
     */
    private Matrix mTransMatrix = new Matrix();
    /**
     * Photo index of the last load request that was not a reload. New requests for slots 1 and 2
     * ask for the photo after this one.
     */
    public int mLastIndexForLoading = 0;
    /**
     * Time of the previous logTime call, used to log the interval between calls.
     */
    private long mLastTime = System.currentTimeMillis();
    private String TAG_LOG = "TAG";
    /**
     * True while preview is playing. When it is false and no frame is being saved, getBmpFrame
     * only returns what is already composed.
     */
    private boolean mStartPlay = false;

    /**
     * Transition chosen after each photo, parallel to mPhotos. Entry i leads from photo i to photo
     * i+1.
     */
    private ArrayList<Transition> mTransition = new ArrayList<>();
    /**
     * Concrete id drawn for each entry of mTransition: a randomly or explicitly chosen
     * sub-transition's id, or the transition's own id when it has no sub-transitions.
     */
    private ArrayList<Integer> mSubTransition = new ArrayList<>();

    //paints
    private Paint mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * For shape and circle effects this paint carries a BitmapShader of a photo, so filling a path
     * paints that photo inside the shape. initDataFrame replaces it per effect, and the fade
     * effect uses its alpha.
     */
    private Paint mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used for fades through its alpha, and for the page-turning fold through a gradient shader.
     */
    private Paint mPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gray stroke paint configured by initDataFrame for page turning.
     */
    private Paint mPaint4 = new Paint(Paint.ANTI_ALIAS_FLAG);

    //text manager
    private TextManager mTextManager;

    //bck transition color
    private int mBckColor = Color.BLACK;

    /**
     * Scratch value shared across frames. Gallery effects keep an edge inset in it for their final
     * phase, and shape effects store their current scale in it.
     */
    private float koeffX = 0;
    /**
     * Vertical inset of the gallery trapezoid, carried from earlier phases into the final phase of
     * the same transition.
     */
    private float koeffY = 0;
    /**
     * Gallery scale carried from the middle phase into the final phase, where it eases back to 1.
     * The change-photo effect also uses it per frame.
     */
    private float koeffScale = 1.f;

    /**
     * Cells of a 10x10 grid not yet revealed by the rectangle effect, stored as [column, row]
     * pairs. initDataFrame refills it to 100 cells.
     */
    private ArrayList<ArrayList<Integer>> listOfRectIndexes = new ArrayList<>();
    Random randomGeneator = new Random();

    /**
     * Ten vertical strips cut from the outgoing photo by initDataFrame for the fragment and
     * slide-bar effects.
     */
    private ArrayList<Bitmap> fragmentsBmp0 = new ArrayList<>();
    /**
     * Ten matching strips of the incoming photo, used only by the fragment-turning effects.
     */
    private ArrayList<Bitmap> fragmentsBmp1 = new ArrayList<>();
    /**
     * Random start delay of each slide-bar strip, between 0 and 0.33 of the progress scale.
     */
    private ArrayList<Float> fragmentsShift = new ArrayList<>();

    /**
     * Heart outline in frame coordinates, rebuilt by setHeartPath whenever the frame size changes.
     */
    private Path heartPath = new Path();

    /**
     * Five-pointed star centred in the frame, rebuilt by setStarPath.
     */
    private Path starPath = new Path();
    private Path lipsPath = new Path();
    private Path snowflake1Path = new Path();
    private Path snowflake2Path = new Path();
    private Path rabbitPath = new Path();
    private Path easterPath = new Path();
    /**
     * Width of the egg shape after scaling, equal to the frame width. updateFrame uses it with
     * scaleEasterY as the shape's pivot and centring offset.
     */
    private float scaleEasterX = 1.f;
    private float scaleEasterY = 1.f;
    /**
     * Width of the rabbit shape after scaling, equal to the frame width. Like the egg sizes, it is
     * a size in pixels, not a factor.
     */
    private float scaleRabbitX = 1.f;
    private float scaleRabbitY = 1.f;
    private Path treePath = new Path();
    /**
     * Shape paths built from SVG resources are null until setCurrentScale runs, so scale setup
     * must precede any effect that draws them.
     */
    private Path rosePath = null;
    private Path cupidPath = null;
    private Path love4Path = null;
    /**
     * Scratch path: each shape effect copies its mask into it and transforms the copy, leaving the
     * stored mask unchanged.
     */
    private Path mDrawPath = new Path();
    /**
     * Fold triangle or quadrilateral of the page-turning effect.
     */
    private Path mAddingPath = new Path();


    /**
     * Five fire outlines that the burning-heart effect cycles through, null until setFireAnimPath
     * runs.
     */
    private Path animFirePath1 = null;
    private Path animFirePath2 = null;
    private Path animFirePath3 = null;
    private Path animFirePath4 = null;
    private Path animFirePath5 = null;

    /**
     * Must be a MainActivity. Loads cast it to Activity, and out-of-memory handling calls
     * MainActivity.outOfMemoryError.
     */
    private Context mContext;

    /**
     * Source corners for setPolyToPoly, in the order top-left, bottom-left, bottom-right,
     * top-right. At field initialisation both sizes are still 0, so all entries start at 0, and
     * setCurrentScale writes the real width and height into entries 3 to 6.
     */
    float[] srcPoints = new float[]{0, 0, 0, mHeightPicture, mWidthPicture, mHeightPicture, mWidthPicture, 0};
    /**
     * Transitions offered for selection, with the random entry removed by the constructor.
     */
    private ArrayList<Transition> allTransitions;
    /**
     * Pool from which every random transition is drawn.
     */
    private ArrayList<Transition> allRandTransitions;
    /**
     * Whether initDataFrame has run. getBmpFrame calls it once when this is false, and
     * startPlay(boolean, int) clears it.
     */
    boolean mWasInitData = false;

    /**
     * Absolute number of the last frame requested while saving. Multiplied by mTimeFrame, it gives
     * the text timing in milliseconds.
     */
    private int commonFrameNumber = 0;   //using for save only

    private float mScreenWidth;
    private float mScreenHeight;
    /**
     * Scale from export size to preview size.
     */
    private float scaleShow = 1.f;
    /**
     * Scale from export size to the size actually saved. The ratio scaleShow/scaleSaving maps
     * saved frames onto the screen.
     */
    private float scaleSaving = 1.f;
    private int mCurrentRate = 0;
    private float mCurrentScale = 1.f;

    private boolean withZoom = false;
    private boolean withShift = false;

    public void reset(Context context) {
    }

    /**
     * Sets only the context, the frame size and the frame time. Durations, transition pools and
     * the text manager are not set here.
     */
    public FrameGenerator(Context context, int mWidthPicture, int mHeightPicture, int frameRate){
        this.mContext = context;
        this.mWidthPicture = mWidthPicture;
        this.mHeightPicture = mHeightPicture;
        // Frame time in milliseconds, truncated: 25 fps gives 40, and 30 fps gives 33.
        mTimeFrame = (int) ((1.f / frameRate) * 1000);
    }

    /**
     * mTimeFrame must be set before the duration setters, because they divide by it. setRate picks
     * the export size, but mWidthPicture stays 0 until a scale setter calls setCurrentScale.
     */
    public FrameGenerator(Context context, TextManager textManager){
        this.mContext = context;
        mTextManager = textManager;
        // 1000 divided by the frame rate, truncated to whole milliseconds.
        mTimeFrame = (int) ((1000.f / (float)mFps));                                        //millisecond
        setRelativeTimeForOneTransition(ListConstants.TIME_FOR_ONE_TRANSITION_DEFAULT);
        setRelativeTimeForShowPhoto(ListConstants.TIME_FOR_ONE_PHOTO_DEFAULT);

        setRate(ListConstants.RATE_DEFAULT);

        // Removes the random entry so that it is not offered as a concrete transition. The break
        // is needed because removing from an ArrayList during a for-each loop would throw on the
        // next iteration.
        allTransitions = TransitionsData.getTransitions();
        for(Transition t: allTransitions){
            if(t.getId() ==ListConstants.TRANSITION_RAND){
                allTransitions.remove(t);
                break;
            }
        }


        allRandTransitions = TransitionsData.getRandTransitions();
    }

    /**
     * Traces a heart on a 110 by 95 design grid and scales each axis separately to the frame, so
     * the heart fills the frame and stretches with its aspect. For a 1100x950 frame both factors
     * are 10. The outline starts at the top notch (55, 12), runs through six cubic segments and is
     * closed.
     */
    public void setHeartPath() {
        float kKoeffX =  mWidthPicture * 1.f / 110;
        float kKoeffY =  mHeightPicture * 1.f / 95;
        heartPath.reset();

        heartPath.moveTo(55 * kKoeffX, 12 * kKoeffY);
        heartPath.cubicTo(55 * kKoeffX, 12 * kKoeffY,
                50 * kKoeffX, 0 * kKoeffY,
                30 * kKoeffX, 0 * kKoeffY);
        heartPath.cubicTo(0 * kKoeffX, 0 * kKoeffY,
                0 * kKoeffX, 37.5f * kKoeffY,
                0 * kKoeffX, 37.5f * kKoeffY);
        heartPath.cubicTo(0 * kKoeffX, 55 * kKoeffY,
                20 * kKoeffX, 77 * kKoeffY,
                55 * kKoeffX, 95 * kKoeffY);
        heartPath.cubicTo(90 * kKoeffX, 77 * kKoeffY,
                110 * kKoeffX, 55 * kKoeffY,
                110 * kKoeffX, 37.5f * kKoeffY);
        heartPath.cubicTo(110 * kKoeffX, 37.5f * kKoeffY,
                110 * kKoeffX, 0 * kKoeffY,
                80 * kKoeffX, 0 * kKoeffY);
        heartPath.cubicTo(65 * kKoeffX, 0 * kKoeffY,
                55 * kKoeffX, 12 * kKoeffY,
                55 * kKoeffX, 15 * kKoeffY);

        heartPath.close();
    }

    /**
     * Reads the lips SVG and scales its width and height separately so the shape's box fills the
     * frame. transform writes the result into lipsPath.
     */
    private void setLipsPath(){
        PathInfo lipsInfo = SvgUtil.readSvg(mContext, R.raw.emoji_u1f48b);
        Matrix tempMatrix = new Matrix();

        float aspectWH = 1.f * mWidthPicture / lipsInfo.getWidth();
        float aspectHW = 1.f * mHeightPicture / lipsInfo.getHeight();
        tempMatrix.setScale(aspectWH, aspectHW);

        lipsInfo.transform(tempMatrix, lipsPath);

    }

    /**
     * Scales the first snowflake SVG to fill the frame on each axis separately and writes it into
     * snowflake1Path.
     */
    private void setSnowFlake1Path(){
        PathInfo snow1Info = SvgUtil.readSvg(mContext, R.raw.snow1);
        Matrix tempMatrix = new Matrix();

        float aspectWH = 1.f * mWidthPicture / snow1Info.getWidth();
        float aspectHW = 1.f * mHeightPicture / snow1Info.getHeight();
        tempMatrix.setScale(aspectWH, aspectHW);

        snow1Info.transform(tempMatrix, snowflake1Path);

    }
    /**
     * Builds a fresh love_4 path each call, scaled per axis to fill the frame.
     */
    private void setLove_4(){
        PathInfo l4Info = SvgUtil.readSvg(mContext, R.raw.love_4);
        Matrix tempMatrix = new Matrix();

        float aspectWH = 1.f * mWidthPicture / l4Info.getWidth();
        float aspectHW = 1.f * mHeightPicture / l4Info.getHeight();
        tempMatrix.setScale(aspectWH, aspectHW);
        love4Path = new Path();
        l4Info.transform(tempMatrix, love4Path);
    }
    /**
     * Builds a fresh cupid path from love_3, scaled per axis to fill the frame.
     */
    private void setCupidPath(){
        PathInfo cInfo = SvgUtil.readSvg(mContext, R.raw.love_3);
        Matrix tempMatrix = new Matrix();

        float aspectWH = 1.f * mWidthPicture / cInfo.getWidth();
        float aspectHW = 1.f * mHeightPicture / cInfo.getHeight();
        tempMatrix.setScale(aspectWH, aspectHW);
        cupidPath = new Path();
        cInfo.transform(tempMatrix, cupidPath);
    }
    /**
     * Builds a fresh rose path, scaled per axis to fill the frame.
     */
    private void setRosePath(){
        PathInfo rInfo = SvgUtil.readSvg(mContext, R.raw.form_rose);
        Matrix tempMatrix = new Matrix();

        float aspectWH = 1.f * mWidthPicture / rInfo.getWidth();
        float aspectHW = 1.f * mHeightPicture / rInfo.getHeight();
        tempMatrix.setScale(aspectWH, aspectHW);
        rosePath = new Path();
        rInfo.transform(tempMatrix, rosePath);
    }

    /**
     * Scales the second snowflake to fill the frame, then rotates it 15 degrees about the frame
     * centre so it differs from the first.
     */
    private void setSnowFlake2Path(){
        PathInfo snow2Info = SvgUtil.readSvg(mContext, R.raw.snow2);
        Matrix tempMatrix = new Matrix();

        float aspectWH = 1.f * mWidthPicture / snow2Info.getWidth();
        float aspectHW = 1.f * mHeightPicture / snow2Info.getHeight();
        tempMatrix.setScale(aspectWH, aspectHW);
        // The pivot uses integer halves of the frame size.
        tempMatrix.postRotate(15, mWidthPicture/2, mHeightPicture/2);

        snow2Info.transform(tempMatrix, snowflake2Path);
    }

    /**
     * Scales the rabbit uniformly by width so it keeps its proportions. scaleRabbitX then equals
     * the frame width and scaleRabbitY is the scaled height. A 200x300 SVG on a 600-wide frame
     * gives a factor of 3, with sizes 600 and 900.
     */
    private void setRabbitPath(){
        PathInfo rabbitInfo = SvgUtil.readSvg(mContext, R.raw.rabbit);
        Matrix tempMatrix = new Matrix();

        float aspectWH = 1.f * mWidthPicture / rabbitInfo.getWidth();
        scaleRabbitX = rabbitInfo.getWidth()*aspectWH;
        scaleRabbitY = rabbitInfo.getHeight()*aspectWH;
        tempMatrix.setScale(aspectWH, aspectWH, 0, 0);

        rabbitInfo.transform(tempMatrix, rabbitPath);
    }

    /**
     * Scales the egg uniformly by width, like the rabbit. scaleEasterX and scaleEasterY record the
     * scaled size for centring in updateFrame.
     */
    private void setEasterPath(){
        PathInfo easterInfo = SvgUtil.readSvg(mContext, R.raw.egg);
        Matrix tempMatrix = new Matrix();

        float aspectWH = 1.f * mWidthPicture / easterInfo.getWidth();
        scaleEasterX = easterInfo.getWidth()*aspectWH;
        scaleEasterY = easterInfo.getHeight()*aspectWH;
        tempMatrix.setScale(aspectWH, aspectWH, 0, 0);

        easterInfo.transform(tempMatrix, easterPath);
    }

    /**
     * Scales the tree SVG per axis to fill the frame.
     */
    private void setTreePath(){
        PathInfo treeInfo = SvgUtil.readSvg(mContext, R.raw.tree);
        Matrix tempMatrix = new Matrix();

        float aspectWH = 1.f * mWidthPicture / treeInfo.getWidth();
        float aspectHW = 1.f * mHeightPicture / treeInfo.getHeight();
        tempMatrix.setScale(aspectWH, aspectHW);

        treeInfo.transform(tempMatrix, treePath);
    }


    /**
     * Builds a five-pointed star of ten vertices around the frame centre, alternating an outer
     * radius of half the larger side with an inner radius of a quarter of it, 36 degrees apart.
     * The first point lies at angle 0, to the right of the centre. For an 800x600 frame the outer
     * radius is 400, the inner 200, the centre (400, 300) and the first vertex (800, 300).
     */
    private void setStarPath(){
        float max_radius = (mWidthPicture > mHeightPicture)?mWidthPicture:mHeightPicture;
        double x0 = mWidthPicture/2;
        double y0 = mHeightPicture/2;

        starPath.reset();
        double arg = 0;
        float xTop = (float)((double)max_radius*Math.cos(arg) / 2.0f +  x0);
        float yTop = (float)((double)max_radius*Math.sin(arg) / 2.0f + y0);

        starPath.moveTo(xTop, yTop);
        double stepArg = (Math.PI/5);
        arg += stepArg;
        float xTop2 = (float)((double)max_radius*Math.cos(arg) / 4.0f +  x0);
        float yTop2 = (float)((double)max_radius*Math.sin(arg) / 4.0f + y0);

        starPath.lineTo(xTop2, yTop2);
        arg += stepArg;
        // The first outer and inner points come before the loop, and the loop adds the other four
        // pairs, reaching angles 72 through 324 degrees.
        for (int step = 1; step < 5; step++) {
            xTop = (float)((double)max_radius*Math.cos(arg) / 2.0f +  x0);
            yTop = (float)((double)max_radius*Math.sin(arg) / 2.0f + y0);

            starPath.lineTo(xTop, yTop);
            arg += stepArg;
            xTop2 = (float)((double)max_radius*Math.cos(arg) / 4.0f +  x0);
            yTop2 = (float)((double)max_radius*Math.sin(arg) / 4.0f + y0);
            starPath.lineTo(xTop2, yTop2);
            arg += stepArg;
        }

        starPath.close();
    }

    /**
     * Loads five successive fire outlines and scales each per axis to fill the frame. tempMatrix
     * is reset between them so scales do not compound.
     */
    private void setFireAnimPath(){
        PathInfo anim1Info = SvgUtil.readSvg(mContext, R.raw.loveanim1);

        Matrix tempMatrix = new Matrix();

        float aspectWH = 1.f * mWidthPicture / anim1Info.getWidth();
        float aspectHW = 1.f * mHeightPicture / anim1Info.getHeight();
        tempMatrix.setScale(aspectWH, aspectHW);
        animFirePath1 = new Path();
        anim1Info.transform(tempMatrix, animFirePath1);

        PathInfo anim2Info = SvgUtil.readSvg(mContext, R.raw.loveanim2);
        tempMatrix.reset();
        aspectWH = 1.f * mWidthPicture / anim2Info.getWidth();
        aspectHW = 1.f * mHeightPicture / anim2Info.getHeight();
        tempMatrix.setScale(aspectWH, aspectHW);
        animFirePath2 = new Path();
        anim2Info.transform(tempMatrix, animFirePath2);

        PathInfo anim3Info = SvgUtil.readSvg(mContext, R.raw.loveanim3);
        tempMatrix.reset();
        aspectWH = 1.f * mWidthPicture / anim3Info.getWidth();
        aspectHW = 1.f * mHeightPicture / anim3Info.getHeight();
        tempMatrix.setScale(aspectWH, aspectHW);
        animFirePath3 = new Path();
        anim3Info.transform(tempMatrix, animFirePath3);

        PathInfo anim4Info = SvgUtil.readSvg(mContext, R.raw.loveanim4);
        tempMatrix.reset();
        aspectWH = 1.f * mWidthPicture / anim4Info.getWidth();
        aspectHW = 1.f * mHeightPicture / anim4Info.getHeight();
        tempMatrix.setScale(aspectWH, aspectHW);
        animFirePath4 = new Path();
        anim4Info.transform(tempMatrix, animFirePath4);

        PathInfo anim5Info = SvgUtil.readSvg(mContext, R.raw.loveanim5);
        tempMatrix.reset();
        aspectWH = 1.f * mWidthPicture / anim5Info.getWidth();
        aspectHW = 1.f * mHeightPicture / anim5Info.getHeight();
        tempMatrix.setScale(aspectWH, aspectHW);
        animFirePath5 = new Path();
        anim5Info.transform(tempMatrix, animFirePath5);
    }

    /**
     * Appends the given paths to the existing photos and empties the caller's list. It then
     * redraws random transitions for every photo, which discards earlier choices, and clears all
     * slots so the next composed frame reloads from photo 0.
     */
    public void setFiles(ArrayList<String> files) {
        for (int i = 0; i < files.size(); i++) {
            mPhotos.add(new SelectedPhoto(files.get(i), false));
        }

        files.clear();
        setRandTransitions();
        bmp0 = null;
        bmp1 = null;
        bmpNext = null;
        bmpFrame = null;
        fragmentsBmp0.clear();
        fragmentsBmp1.clear();
        mStatusBmp0 = ListConstants.STATUS_BITMAP_EMPTY;
        mStatusBmp1 = ListConstants.STATUS_BITMAP_EMPTY;
        mStatusBmp2 = ListConstants.STATUS_BITMAP_EMPTY;
        mLastIndexForLoading = 0;

    }

    /**
     * Picks uniformly from the random pool. An empty pool makes nextInt throw.
     */
    public Transition getRandomTransition(){
        int index = randomGeneator.nextInt(allRandTransitions.size());
        if (index >= allRandTransitions.size()) index = allRandTransitions.size()-1;
        return allRandTransitions.get(index);
    }

    public ArrayList<Transition> getAllTransition(){
        return allTransitions;
    }

    /**
     * Appends one photo and one random transition, keeping the three lists the same length. The
     * sub-transition is chosen uniformly from those the transition has, or is the transition's own
     * id when it has none.
     */
    public void addFile(String file) {
        mPhotos.add(new SelectedPhoto(file, false));
        Transition transition;
        transition = getRandomTransition();
        mTransition.add(transition);
        int size = transition.getSubTransitions().size();
        if (size > 0) {
            int index = randomGeneator.nextInt(size);
            mSubTransition.add(transition.getSubTransitions().get(index).getId());
        } else {
            mSubTransition.add(transition.getId());
        }

    }

    /**
     * Sets the transition after one photo, or after every photo with APPLY_TO_ALL, which is an
     * index the size check lets through. A random request draws a new transition per entry, so
     * entries differ. Each entry then gets a fresh random sub-transition, and mCurrentTransition
     * is refreshed from mIndexTransition.
     */
    public void setTransition(Transition transition, int index){
        if (index >= mTransition.size()) return;
        if (index == ListConstants.APPLY_TO_ALL){
            for (int i = 0; i < mTransition.size(); i++) {
                if (transition.getId() == ListConstants.TRANSITION_RAND) {
                    Transition randomTransition = getRandomTransition();
                    mTransition.set(i, randomTransition);
                } else {
                    mTransition.set(i, transition);
                }

                setRandSubTransition(i);
            }
        } else {
            if (transition.getId() ==ListConstants.TRANSITION_RAND) {
                Transition randomTransition = getRandomTransition();
                mTransition.set(index, randomTransition);
            } else {
                mTransition.set(index, transition);
            }
            setRandSubTransition(index);

        }
        updateCurrentTransition();
    }

    /**
     * Chooses sub-transitions by type. typeSub must not be empty. APPLY_TO_ALL gives each entry a
     * type drawn at random from typeSub, while a single index always takes typeSub's first type.
     */
    public void setSubTransition(ArrayList<ListConstants.TYPE_SUB_TRANSITION> typeSub, int transitionNumber) {
        if (transitionNumber >= mSubTransition.size()) return;
        if (transitionNumber == ListConstants.APPLY_TO_ALL){
            for(int i = 0; i < mTransition.size(); i++){
                setSubTransitionFromType(typeSub.get(randomGeneator.nextInt(typeSub.size())), i);
            }
        } else {
            setSubTransitionFromType(typeSub.get(0), transitionNumber);

        }
        updateCurrentTransition();

    }

    /**
     * Scans the entry's sub-transitions for the given type. When several match, the last one wins,
     * and with no match the entry keeps its old id.
     */
    public void setSubTransitionFromType(ListConstants.TYPE_SUB_TRANSITION type, int index){
        for(int i = 0; i < mTransition.get(index).getSubTransitions().size(); i++){
            if (mTransition.get(index).getSubTransitions().get(i).getTypeTransition() == type) {
                mSubTransition.set(index, mTransition.get(index).getSubTransitions().get(i).getId());
            }
        }
    }

    /**
     * Replaces the entry's id with a random sub-transition's id, or with the transition's own id
     * when it has no sub-transitions.
     */
    public void setRandSubTransition(int index) {
        int size = mTransition.get(index).getSubTransitions().size();
        if (size > 0) {
            int indexSub = randomGeneator.nextInt(size);
            mSubTransition.set(index, mTransition.get(index).getSubTransitions().get(indexSub).getId());
        } else {
            mSubTransition.set(index, mTransition.get(index).getId());
        }
    }

    /**
     * Rebuilds both transition lists from scratch with one random choice per photo, then refreshes
     * the current id.
     */
    public void setRandTransitions(){
        Transition transition;
        mTransition.clear();
        mSubTransition.clear();
        for(int i = 0; i < getQuantityOfFiles(); i++){
            transition = getRandomTransition();
            mTransition.add(transition);
            int size = transition.getSubTransitions().size();
            if (size > 0){
                int index = randomGeneator.nextInt(size);
                mSubTransition.add(transition.getSubTransitions().get(index).getId());
            } else {
                mSubTransition.add(transition.getId());
            }
        }
        updateCurrentTransition();

    }

    /**
     * Requires an entry at mIndexTransition; an empty list makes get throw.
     */
    private void updateCurrentTransition(){
        mCurrentTransition = mSubTransition.get(mIndexTransition);
    }

    /**
     * Logs the milliseconds since the previous call under the message.
     */
    private void logTime(String mess){
        long now = System.currentTimeMillis();
        Log.d(TAG_LOG, mess + " " + Long.toString(now - mLastTime ));
        mLastTime = now;
    }

    /**
     * Produces a mutable frame-size bitmap for photo index from the decoded bitmap b. With crop
     * parameters, the cropped region is fitted inside the frame over the background colour. A
     * bitmap already at frame size is copied. Any other size is centred unscaled, so larger images
     * are clipped at the edges. On out-of-memory the activity is notified and null is returned.
     */
    public Bitmap loadingBmpIn(Bitmap b, int index) {
        ParamsCropPhoto p = mPhotos.get(index).getParamsCropPhoto();

        Bitmap.Config config;
        Bitmap resizedBitmap = null;

        try {
            if (p != null) {
                config = b.getConfig();
                if(config == null){
                    // Some bitmaps report no config, and ARGB_4444 is used for them here and in
                    // the other branches.
                    config = Bitmap.Config.ARGB_4444;
                }
                resizedBitmap = Bitmap.createBitmap(mWidthPicture, mHeightPicture, config);
                Canvas canvas = new Canvas(resizedBitmap);
                canvas.drawColor(mBckColor);
                Bitmap cropedBmp = p.getCroppedBitmap(b, b.getWidth(), b.getHeight());

                // Fit-inside scale: the smaller of the two axis ratios. A 400x300 crop on an
                // 800x800 frame gives min(2, 2.67) = 2, so the crop becomes 800x600, centred at
                // offset (0, 100).
                float k = Math.min((mWidthPicture * 1.f / cropedBmp.getWidth()), (mHeightPicture * 1.f / cropedBmp.getHeight()));
                Matrix m = new Matrix();
                m.setScale(k, k);

                m.postTranslate(
                        (mWidthPicture - (cropedBmp.getWidth()*1.f)*k)/2,
                        (mHeightPicture - (cropedBmp.getHeight()*1.f)*k)/2);
                canvas.drawBitmap(cropedBmp, m, null);

            } else if ((b.getWidth() == mWidthPicture) && (b.getHeight() == mHeightPicture)) {
                config = b.getConfig();
                if(config == null){
                    config = Bitmap.Config.ARGB_4444;
                }
                resizedBitmap = b.copy(config, true);
            } else {
                config = b.getConfig();
                if(config == null){
                    config = Bitmap.Config.ARGB_4444;
                }
                resizedBitmap = Bitmap.createBitmap(mWidthPicture, mHeightPicture, config);
                Canvas canvas = new Canvas(resizedBitmap);
                canvas.drawColor(mBckColor);
                Matrix m = new Matrix();
                // Integer offsets that centre b. They are negative when b is larger than the
                // frame, so its middle is kept.
                m.preTranslate((resizedBitmap.getWidth() - b.getWidth()) / 2, (resizedBitmap.getHeight() - b.getHeight()) / 2);
                canvas.drawBitmap(b, m, null);

            }
        }  catch(OutOfMemoryError err) {
            ((MainActivity)mContext).outOfMemoryError();
            return null;
        }
        return resizedBitmap;
    }

    /**
     * Marks a slot whose load failed EMPTY again, so that getBmpFrame requests it anew.
     */
    private void setSlotEmpty(int indexBitmap) {
        if (indexBitmap == 0) mStatusBmp0 = ListConstants.STATUS_BITMAP_EMPTY;
        else if (indexBitmap == 1) mStatusBmp1 = ListConstants.STATUS_BITMAP_EMPTY;
        else if (indexBitmap == 2) mStatusBmp2 = ListConstants.STATUS_BITMAP_EMPTY;
    }

    /**
     * Loads a photo into a slot through Glide on the main thread. A slot already PROCESSING
     * returns at once, and otherwise it is marked PROCESSING before the request. A reload keeps
     * the index bookkeeping unchanged. The chosen crop mode decides the Glide options, and the
     * result goes through loadingBmpIn into bmp0, bmp1 or bmpNext.
     */
    public void loadImage(final int index, final int indexBitmap, final boolean reLoad) {
        startTimeLoad = System.currentTimeMillis();
        if (indexBitmap == 0) {
            if (mStatusBmp0 == ListConstants.STATUS_BITMAP_PROCESSING) return;
            mStatusBmp0 = ListConstants.STATUS_BITMAP_PROCESSING;
        }
        else
        if (indexBitmap == 1){
            if (mStatusBmp1 == ListConstants.STATUS_BITMAP_PROCESSING) return;
            mStatusBmp1 = ListConstants.STATUS_BITMAP_PROCESSING;
        } else if (indexBitmap == 2) {
            if (mStatusBmp2 == ListConstants.STATUS_BITMAP_PROCESSING) return;
            mStatusBmp2= ListConstants.STATUS_BITMAP_PROCESSING;
        }

        // Only first loads advance mLastIndexForLoading and record the slot's photo index. A
        // reload refills a slot for the same photo.
        if (!reLoad){
            mLastIndexForLoading = index;
            indexPicture[indexBitmap] = index;
        }


        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (index >= getQuantityOfFiles()) return;
                // Skips requests for indexes past the list and requests made after the activity
                // has started finishing.
                if (mContext == null || ((Activity)mContext).isFinishing()) return;
                SimpleTarget s = new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        Log.d("TAG", "onLoadFailed " + indexBitmap);
                        // A photo that fails to load is skipped: the slot is freed and the following
                        // photo is requested into it.
                        setSlotEmpty(indexBitmap);
                        // The chain continues with the next photo into the same slot until one
                        // loads or the list ends. With 5 photos, a failure at index 2 requests 3,
                        // then 4, then stops.
                        mLastIndexForLoading = index+1;
                        if (mLastIndexForLoading < getQuantityOfFiles()){
                            Log.d("TAG1", "case 3");
                            loadImage(index+1, indexBitmap, false);
                        }
                    }

                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        if (indexBitmap == 0){
                            Bitmap b = drawableToBitmap(resource);
                            bmp0= loadingBmpIn(b, index);
                            mStatusBmp0 = ListConstants.STATUS_BITMAP_LOADED;
                            if (!reLoad) {
                                if (index == getQuantityOfFiles() - 1)
                                {
                                }
                            }
                        } else
                        if (indexBitmap == 1){
                            Bitmap b = drawableToBitmap(resource);
                            bmp1= loadingBmpIn(b, index);
                            mStatusBmp1 = ListConstants.STATUS_BITMAP_LOADED;
                            if (!reLoad) {
                                if (index == getQuantityOfFiles() - 1) {
                                }
                            }
                        } else
                        if (indexBitmap == 2){
                            Bitmap b = drawableToBitmap(resource);
                            bmpNext= loadingBmpIn(b, index);
                            mStatusBmp2 = ListConstants.STATUS_BITMAP_LOADED;
                        }
                    }
                };
                // Crop mode decides how Glide sizes the photo. CROP_PHOTO fills the frame with
                // centerCrop, and DO_NOT_CROP_PHOTO fits it with centerInside. HANDY_CROP_PHOTO
                // loads at the frame size times the stored loading scale, and loadingBmpIn then
                // cuts the user's region out of that larger image.
                if (mPhotos.get(index).getTypeCropPhoto() == ListConstants.CROP_PHOTO)
                    Glide.with(mContext).load(mPhotos.get(index).getPath()).apply(new RequestOptions().override(mWidthPicture, mHeightPicture).centerCrop()).into(s);
                else
                if (mPhotos.get(index).getTypeCropPhoto() == ListConstants.DO_NOT_CROP_PHOTO)
                    Glide.with(mContext).load(mPhotos.get(index).getPath()).apply(new RequestOptions().override(mWidthPicture, mHeightPicture).centerInside()).into(s);
                else
                if (mPhotos.get(index).getTypeCropPhoto() == ListConstants.HANDY_CROP_PHOTO){
                    float k = mPhotos.get(index).getParamsCropPhoto().getLoadingScale();

                    Glide.with(mContext).load(mPhotos.get(index).getPath()).apply(new RequestOptions().override((int)(mWidthPicture*k), (int)(mHeightPicture*k)).centerInside()).into(s);
                }

            }
        };

            ((Activity)mContext).runOnUiThread(run);

    }


    /**
     * Does the same job as loadImage but on a new background thread, blocking on Glide's
     * FutureTarget until the bitmap arrives. Slot fields and statuses are written from that
     * thread. Any crop mode other than CROP and DO_NOT_CROP is treated as handy crop, which needs
     * crop parameters. Failures mark the slot EMPTY.
     */
    public void loadImageMinorThread(final int index, final int indexBitmap, final boolean reLoad) {
        startTimeLoad = System.currentTimeMillis();
        if (indexBitmap == 0) {
            if (mStatusBmp0 == ListConstants.STATUS_BITMAP_PROCESSING) return;
            mStatusBmp0 = ListConstants.STATUS_BITMAP_PROCESSING;
        }
        else
        if (indexBitmap == 1){
            if (mStatusBmp1 == ListConstants.STATUS_BITMAP_PROCESSING) return;
            mStatusBmp1 = ListConstants.STATUS_BITMAP_PROCESSING;
        } else if (indexBitmap == 2) {
            if (mStatusBmp2 == ListConstants.STATUS_BITMAP_PROCESSING) return;
            mStatusBmp2= ListConstants.STATUS_BITMAP_PROCESSING;
        }

        if (!reLoad){
            mLastIndexForLoading = index;
            indexPicture[indexBitmap] = index;
        }

        if (index >= getQuantityOfFiles()) return;
        if (mContext == null || ((Activity)mContext).isFinishing()) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                FutureTarget<Bitmap> futureTarget;
                // The Glide request is built inside the thread, so the caller returns as soon as
                // the slot is marked and the thread is started.
                if (mPhotos.get(index).getTypeCropPhoto() == ListConstants.CROP_PHOTO) {
                    futureTarget
                            = Glide.with(mContext)
                            .asBitmap()
                            .load(mPhotos.get(index).getPath())
                            .apply(new RequestOptions()
                                    .override(mWidthPicture, mHeightPicture)
                                        .centerCrop())
                            .submit();
                } else if (mPhotos.get(index).getTypeCropPhoto() == ListConstants.DO_NOT_CROP_PHOTO){
                    futureTarget
                            = Glide.with(mContext)
                            .asBitmap()
                            .load(mPhotos.get(index).getPath())
                            .apply(new RequestOptions().override(mWidthPicture, mHeightPicture).centerInside()).submit();
                } else {
                    float k = mPhotos.get(index).getParamsCropPhoto().getLoadingScale();
                    Log.d(ListConstants.TAG, "loadingScale " + k + " ");
                    futureTarget
                            = Glide.with(mContext)
                            .asBitmap()
                            .load(mPhotos.get(index).getPath())
                            .apply(new RequestOptions()
                                    .override((int)(mWidthPicture*k),
                                            (int)(mHeightPicture*k))
                                    .centerInside()).submit();
                }
                try {
                    // Blocks until Glide finishes. A load failure arrives as ExecutionException.
                    Bitmap b = futureTarget.get();
                    if (indexBitmap == 0){
                        bmp0= loadingBmpIn(b, index);
                        mStatusBmp0 = ListConstants.STATUS_BITMAP_LOADED;
                        if (!reLoad) {
                            if (index == getQuantityOfFiles() - 1)
                            {
                            }
                        }
                    } else
                    if (indexBitmap == 1){
                        bmp1= loadingBmpIn(b, index);
                        mStatusBmp1 = ListConstants.STATUS_BITMAP_LOADED;
                        if (!reLoad) {
                            if (index == getQuantityOfFiles() - 1) {
                            }
                        }
                    } else
                    if (indexBitmap == 2){
                        bmpNext = loadingBmpIn(b, index);
                        mStatusBmp2 = ListConstants.STATUS_BITMAP_LOADED;
                    }
                    // Releases Glide's bitmap after loadingBmpIn has drawn or copied its pixels
                    // into a new one.
                    Glide.with(mContext).clear(futureTarget);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.d("TAG1", "InterruptedException");
                    setSlotEmpty(indexBitmap);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    Log.d("TAG1", "ExecutionException");
                    setSlotEmpty(indexBitmap);
                }

            }
        }).start();

    }

    /**
     * Loads a photo synchronously, blocking the calling thread until Glide delivers it. Unlike the
     * other loaders it always uses centerCrop at frame size, whatever the photo's crop mode.
     * Status and index bookkeeping match loadImage.
     */
    public void loadImageMinor(final int index, final int indexBitmap, final boolean reLoad) {
        startTimeLoad = System.currentTimeMillis();
        if (indexBitmap == 0) {
            if (mStatusBmp0 == ListConstants.STATUS_BITMAP_PROCESSING) return;
            mStatusBmp0 = ListConstants.STATUS_BITMAP_PROCESSING;
        }
        else
        if (indexBitmap == 1){
            if (mStatusBmp1 == ListConstants.STATUS_BITMAP_PROCESSING) return;
            mStatusBmp1 = ListConstants.STATUS_BITMAP_PROCESSING;
        } else if (indexBitmap == 2) {
            if (mStatusBmp2 == ListConstants.STATUS_BITMAP_PROCESSING) return;
            mStatusBmp2= ListConstants.STATUS_BITMAP_PROCESSING;
        }

        if (!reLoad){
            mLastIndexForLoading = index;
            indexPicture[indexBitmap] = index;
        }

        if (index >= getQuantityOfFiles()) return;
        if (mContext == null || ((Activity)mContext).isFinishing()) return;
        FutureTarget<Bitmap> futureTarget;
                futureTarget
                        = Glide.with(mContext)
                        .asBitmap()
                        .load(mPhotos.get(index).getPath())
                        .apply(new RequestOptions()
                                .override(mWidthPicture, mHeightPicture)
                                .centerCrop())
                        .submit();

        try {
            Bitmap b = futureTarget.get();
            if (indexBitmap == 0){
                bmp0= loadingBmpIn(b, index);
                mStatusBmp0 = ListConstants.STATUS_BITMAP_LOADED;
                if (!reLoad) {
                    if (index == getQuantityOfFiles() - 1)
                    {
                    }
                }
            } else
            if (indexBitmap == 1){
                bmp1= loadingBmpIn(b, index);
                mStatusBmp1 = ListConstants.STATUS_BITMAP_LOADED;
                if (!reLoad) {
                    if (index == getQuantityOfFiles() - 1) {
                    }
                }
            } else
            if (indexBitmap == 2){
                bmpNext = loadingBmpIn(b, index);
                mStatusBmp2 = ListConstants.STATUS_BITMAP_LOADED;
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.d("TAG1", "InterruptedException");
            setSlotEmpty(indexBitmap);
        } catch (ExecutionException e) {
            e.printStackTrace();
            Log.d("TAG1", "ExecutionException");
            setSlotEmpty(indexBitmap);
        }
        // Glide's bitmap, if any, is released: loadingBmpIn has drawn or copied its pixels.
        Glide.with(mContext).clear(futureTarget);


    }

    /**
     * Rewinds to the first SHOW stage and empties every slot and strip cache, so the next
     * getBmpFrame reloads photos 0 and 1. isStop true resets without starting playback.
     */
    public void startPlay(boolean isStop) {
        startTimeTransation = System.currentTimeMillis();
        mIndexTransition = 0;
        mStage = ListConstants.BITMAP_STAGE.SHOW;
        mPrevStage = ListConstants.BITMAP_STAGE.SHOW;

        if (!isStop){
            mStartPlay = true;
        } else {
            mStartPlay = false;
        }
        bmp0 = null;
        bmp1 = null;
        bmpNext = null;
        bmpFrame = null;
        mCanvasFrame = null;
        fragmentsBmp0.clear();
        fragmentsBmp1.clear();
        mStatusBmp0 = ListConstants.STATUS_BITMAP_EMPTY;
        mStatusBmp1 = ListConstants.STATUS_BITMAP_EMPTY;
        mStatusBmp2 = ListConstants.STATUS_BITMAP_EMPTY;
        mLastIndexForLoading = 0;
        mPrevFrame = 0;
    }

    /**
     * Restarts at transition index. It sets up state as though getBmpFrame had just entered that
     * transition, then empties the slots so photos index and index+1 load into slots 0 and 1. The
     * paints are replaced and mWasInitData is cleared, so initDataFrame rebuilds effect data once
     * both photos are present.
     */
    public void startPlay(boolean isStop, int index) {
        // mIndexTransition must equal index while updateCurrentTransition reads it, and is then
        // advanced to match the count getBmpFrame keeps during a transition.
        mIndexTransition = index;
        updateCurrentTransition();
        startTimeTransation = System.currentTimeMillis();

        mIndexTransition = index + 1;
        mStage = ListConstants.BITMAP_STAGE.TRANSITION;
        mPrevStage = ListConstants.BITMAP_STAGE.SHOW;

        if (!isStop){
            mStartPlay = true;
        } else {
            mStartPlay = false;
        }
        bmp0 = null;
        bmp1 = null;
        bmpNext = null;
        bmpFrame = null;
        mCanvasFrame = null;
        fragmentsBmp0.clear();
        fragmentsBmp1.clear();
        // The replacement paints have no anti-alias flag. The shape effects set it again in
        // initDataFrame.
        mPaint1 = new Paint();
        mPaint2 = new Paint();
        mStatusBmp0 = ListConstants.STATUS_BITMAP_EMPTY;
        mStatusBmp1 = ListConstants.STATUS_BITMAP_EMPTY;
        mStatusBmp2 = ListConstants.STATUS_BITMAP_EMPTY;
        mLastIndexForLoading = index;
        mPrevFrame = 0;
        mWasInitData = false;
    }

    /**
     * Draws step relFrame of the current stage into bmpFrame. A SHOW stage only makes sure the
     * buffer exists and leaves it unchanged. In a TRANSITION stage bmp0 is the photo leaving, bmp1
     * the one arriving, and progress t = relFrame * mTimeFrame / mTimeForOneTransition runs from 0
     * to 1. Ids are tested in ascending ranges, with equality checks between them, so reordering
     * branches changes which effect an id gets.
     */
    private void updateFrame(int relFrame) {
        if (this.mStage == ListConstants.BITMAP_STAGE.SHOW) {
            if (this.bmpFrame == null) {
                if (this.bmp0 == null) return;
                this.bmpFrame = this.bmp0.copy(this.bmp0.getConfig(), true);
                this.mCanvasFrame = new Canvas(bmpFrame);
            }
            return;
        } else {
            // The first transition frame can arrive before a buffer exists, and then it is started
            // from the incoming photo.
            if (this.bmpFrame == null) {
                if (this.bmp1 == null) return;
                this.bmpFrame = this.bmp1.copy(this.bmp1.getConfig(), true);
                this.mCanvasFrame = new Canvas(this.bmpFrame);
            }

            if (this.mCanvasFrame == null) {
                this.mCanvasFrame = new Canvas(this.bmpFrame);
            }

            if (this.bmp1 == null) {
                return;
            }
            if (this.bmp0 == null) {
                return;
            }

            // Resetting here means every effect starts its outgoing matrix from identity. Effects
            // that use postScale or postTranslate rely on this.
            this.mMatrixFrame.reset();
            // Push: bmp1 stays still underneath while bmp0 slides off by t times a full side. With
            // an 800-wide frame, 1000 ms transition, 40 ms frames and relFrame 10, the shift is
            // 800 / 1000 * 40 * 10 = 320 px.
            if (this.mCurrentTransition <= 4){
                if (this.mCanvasFrame != null) {
                    if (this.bmp1 != null) {
                        this.mCanvasFrame.drawBitmap(this.bmp1, this.mMatrixFrame, null);
                    }
                }
                if (this.mCurrentTransition == ListConstants.TRANSITION_TO_RIGHT) {
                    this.mMatrixFrame.setTranslate(this.mWidthPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame, 0);
                } else if (this.mCurrentTransition == ListConstants.TRANSITION_TO_LEFT) {
                    this.mMatrixFrame.setTranslate(-this.mWidthPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame, 0);
                }  else if (this.mCurrentTransition == ListConstants.TRANSITION_TO_TOP) {
                    this.mMatrixFrame.setTranslate( 0, this.mHeightPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame);
                } else if (this.mCurrentTransition == ListConstants.TRANSITION_TO_BOTTOM) {
                    this.mMatrixFrame.setTranslate( 0, -this.mHeightPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame);
                }
                if (this.mCanvasFrame != null) {
                    if (this.bmp0 != null) {
                        this.mCanvasFrame.drawBitmap(this.bmp0, this.mMatrixFrame, null);
                    }
                }
            } else if (this.mCurrentTransition <= 8){
                this.mMatrixNextFrame.reset();
                if (this.mCurrentTransition == ListConstants.TRANSITION_SLIDE_ONE_BY_ONE_TO_RIGHT) {
                    this.mMatrixNextFrame.setTranslate(this.mWidthPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame - this.mWidthPicture, 0);
                    this.mMatrixFrame.setTranslate(this.mWidthPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame, 0);
                } else if (this.mCurrentTransition == ListConstants.TRANSITION_SLIDE_ONE_BY_ONE_TO_LEFT) {
                    this.mMatrixNextFrame.setTranslate(-this.mWidthPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame + this.mWidthPicture, 0);
                    this.mMatrixFrame.setTranslate(-this.mWidthPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame, 0);
                } else if (this.mCurrentTransition == ListConstants.TRANSITION_SLIDE_ONE_BY_ONE_TO_TOP) {
                    this.mMatrixNextFrame.setTranslate(0, this.mHeightPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame - this.mHeightPicture);
                    this.mMatrixFrame.setTranslate( 0, this.mHeightPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame);
                } else if (this.mCurrentTransition == ListConstants.TRANSITION_SLIDE_ONE_BY_ONE_TO_BOTTOM) {
                    this.mMatrixNextFrame.setTranslate(0, -this.mHeightPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame + this.mHeightPicture);
                    this.mMatrixFrame.setTranslate( 0, -this.mHeightPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame);
                }
                if (this.mCanvasFrame != null) {
                    if (this.bmp1 != null) {
                        this.mCanvasFrame.drawBitmap(this.bmp1, this.mMatrixNextFrame, null);
                    }
                }
                if (this.mCanvasFrame != null) {
                    if (this.bmp0 != null) {
                        this.mCanvasFrame.drawBitmap(this.bmp0, this.mMatrixFrame, null);
                    }
                }
            } else if (this.mCurrentTransition <= 10){
                this.mCanvasFrame.drawColor(mBckColor);
                if (this.mCurrentTransition == ListConstants.TRANSITION_TURNING_LEFT) {
                    setBitmapTransition(relFrame, this.bmp0, this.bmp1, 0, 0, false);
                } else if (this.mCurrentTransition == ListConstants.TRANSITION_TURNING_RIGHT) {
                    setBitmapTransition(relFrame, this.bmp0, this.bmp1, 0, 0, true);
                }
            } else if (this.mCurrentTransition <= 12){
                this.mCanvasFrame.drawColor(mBckColor);
                if (this.mCurrentTransition == ListConstants.TRANSITION_FRAGMET_TURNING_LEFT) {
                    int width = (int) (this.mWidthPicture * 1.f / 10);
                    for (int i = 0; i < 10; i++) {

                        if (i < fragmentsBmp0.size() && i < fragmentsBmp1.size()) {
                            if ((fragmentsBmp0.get(i) != null) && (fragmentsBmp1.get(i) != null)) {
                                setBitmapTransition(relFrame, fragmentsBmp0.get(i), fragmentsBmp1.get(i), i * width, 0, false);
                            }
                        }
                    }

                } else if (this.mCurrentTransition == ListConstants.TRANSITION_FRAGMET_TURNING_RIGHT) {
                    int width = (int) (this.mWidthPicture * 1.f / 10);
                    for (int i = 0; i < 10; i++) {
                        if (i < fragmentsBmp0.size() && i < fragmentsBmp1.size()) {
                            setBitmapTransition(relFrame, fragmentsBmp0.get(i), fragmentsBmp1.get(i), i * width, 0, true);
                        }
                    }
                }
            }else if (this.mCurrentTransition <= 16){
                this.mCanvasFrame.drawColor(mBckColor);
                if (this.mCurrentTransition == ListConstants.TRANSITION_CUBE_LEFT) {
                    // Taper fraction: one third of t, so each tapering edge closes by at most a
                    // third of the height.
                    float koeffTransactionY = (this.mTimeFrame * relFrame * 1.f / this.mTimeForOneTransition /3);       //0..1/3
                    float koeffSpeed = (this.mTimeFrame * relFrame * 1.f / this.mTimeForOneTransition);       //0..1
                    float[] newPoints = {0, this.mHeightPicture * koeffTransactionY, 0, this.mHeightPicture * (1 - koeffTransactionY), this.mWidthPicture, this.mHeightPicture, this.mWidthPicture, 0};
                    this.mMatrixFrame.setPolyToPoly(this.srcPoints, 0, newPoints, 0, 4);
                    this.mMatrixFrame.postScale(1 - koeffSpeed, 1, this.mWidthPicture, this.mHeightPicture / 2);

                    this.mMatrixFrame.postTranslate(-this.mWidthPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame, 0);

                    this.mMatrixNextFrame.reset();
                    float newPoints1[] = {0, 0, 0, this.mHeightPicture, this.mWidthPicture, (0.66f + koeffTransactionY) * this.mHeightPicture, this.mWidthPicture, (0.33f - koeffTransactionY) * this.mHeightPicture};
                    this.mMatrixNextFrame.setPolyToPoly(this.srcPoints, 0, newPoints1, 0, 4);
                    this.mMatrixNextFrame.postScale(koeffSpeed , 1, 0, this.mHeightPicture / 2);
                    this.mMatrixNextFrame.postTranslate(-this.mWidthPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame + this.mWidthPicture, 0);
                }

                if (this.mCanvasFrame != null) {
                    if (this.bmp0 != null) {
                        this.mCanvasFrame.drawBitmap(this.bmp0, this.mMatrixFrame, null);
                    }
                }
                if (this.mCanvasFrame != null) {
                    if (this.bmp1 != null) {
                        this.mCanvasFrame.drawBitmap(this.bmp1, this.mMatrixNextFrame, null);
                    }
                }
            }else if (this.mCurrentTransition <= 20){
                this.mCanvasFrame.drawColor(mBckColor);
                if (this.mCurrentTransition == ListConstants.TRANSITION_PYRAMID_LEFT) {

                    float koeffTransactionY = (this.mTimeFrame * relFrame * 1.f / this.mTimeForOneTransition /3);       //0..1/3
                    float koeffSpeed = (this.mTimeFrame * relFrame * 1.f / this.mTimeForOneTransition);       //0..1

                    float[] newPoints = {0, this.mHeightPicture * koeffTransactionY, 0, this.mHeightPicture * (1 - koeffTransactionY), this.mWidthPicture, this.mHeightPicture, this.mWidthPicture, 0};
                    this.mMatrixFrame.setPolyToPoly(this.srcPoints, 0, newPoints, 0, 4);
                    this.mMatrixFrame.postScale(1 - 6*koeffSpeed/5f, 1, this.mWidthPicture, this.mHeightPicture / 2);

                    this.mMatrixFrame.postTranslate(-this.mWidthPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame, 0);

                    this.mMatrixNextFrame.reset();
                    float newPoints1[] = {0, 0, 0, this.mHeightPicture, this.mWidthPicture, (0.66f + koeffTransactionY) * this.mHeightPicture, this.mWidthPicture, (0.33f - koeffTransactionY) * this.mHeightPicture};
                    this.mMatrixNextFrame.setPolyToPoly(this.srcPoints, 0, newPoints1, 0, 4);
                    this.mMatrixNextFrame.postScale(1.2f*(koeffSpeed - 1/6f) , 1, 0, this.mHeightPicture / 2);
                    this.mMatrixNextFrame.postTranslate(-this.mWidthPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame + this.mWidthPicture, 0);

                } else if (this.mCurrentTransition == ListConstants.TRANSITION_PYRAMID_RIGHT) {
                    float koeffTransactionY = (this.mTimeFrame * relFrame * 1.f / this.mTimeForOneTransition /3);       //0..1/3
                    float koeffSpeed = (this.mTimeFrame * relFrame * 1.f / this.mTimeForOneTransition);       //0..1

                    float[] newPoints = {0, 0, 0, this.mHeightPicture, this.mWidthPicture, this.mHeightPicture * (1 - koeffTransactionY), this.mWidthPicture, this.mHeightPicture * koeffTransactionY};
                    this.mMatrixFrame.setPolyToPoly(this.srcPoints, 0, newPoints, 0, 4);

                    this.mMatrixFrame.postScale(1 - 6*koeffSpeed/5f, 1, 0, this.mHeightPicture / 2);

                    this.mMatrixFrame.postTranslate(this.mWidthPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame, 0);

                    this.mMatrixNextFrame.reset();
                    float newPoints1[] = {0, (0.33f - koeffTransactionY) * this.mHeightPicture, 0, (koeffTransactionY + 0.66f) * this.mHeightPicture, this.mWidthPicture, this.mHeightPicture, this.mWidthPicture, 0};
                    this.mMatrixNextFrame.setPolyToPoly(this.srcPoints, 0, newPoints1, 0, 4);
                    this.mMatrixNextFrame.postScale(1.2f*(koeffSpeed - 1/6f) , 1, this.mWidthPicture, this.mHeightPicture / 2);
                    this.mMatrixNextFrame.postTranslate(this.mWidthPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame - this.mWidthPicture, 0);

                } else if (this.mCurrentTransition == ListConstants.TRANSITION_PYRAMID_BOTTOM) {
                    float koeffTransactionX = (this.mTimeFrame * relFrame * 1.f / this.mTimeForOneTransition /3);       //0..1/3
                    float koeffSpeed = (this.mTimeFrame * relFrame * 1.f / this.mTimeForOneTransition);       //0..1
                    float newPoints[] = {0, 0, this.mWidthPicture*koeffTransactionX, this.mHeightPicture, this.mWidthPicture*(1-koeffTransactionX), this.mHeightPicture, this.mWidthPicture, 0};
                    this.mMatrixFrame.setPolyToPoly(this.srcPoints, 0, newPoints, 0, 4);

                    this.mMatrixFrame.postScale(1, 1 - 6*koeffSpeed/5f, this.mWidthPicture/2, 0);

                    this.mMatrixFrame.postTranslate(0, this.mHeightPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame);

                    this.mMatrixNextFrame.reset();
                    float newPoints1[] = {(0.33f - koeffTransactionX) * this.mWidthPicture, 0, 0, this.mHeightPicture, this.mWidthPicture, this.mHeightPicture, (koeffTransactionX + 0.66f) * this.mWidthPicture, 0};
                    this.mMatrixNextFrame.setPolyToPoly(this.srcPoints, 0, newPoints1, 0, 4);
                    this.mMatrixNextFrame.postScale(1, 1.2f*(koeffSpeed - 1/6f), this.mWidthPicture/2, this.mHeightPicture);
                    this.mMatrixNextFrame.postTranslate(0, this.mHeightPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame - this.mHeightPicture);

                } else if (this.mCurrentTransition == ListConstants.TRANSITION_PYRAMID_TOP) {
                    float koeffTransactionX = (this.mTimeFrame * relFrame * 1.f / this.mTimeForOneTransition /3);       //0..1/3
                    float koeffSpeed = (this.mTimeFrame * relFrame * 1.f / this.mTimeForOneTransition);       //0..1
                    float newPoints[] = {this.mWidthPicture*koeffTransactionX, 0, 0, this.mHeightPicture, this.mWidthPicture, this.mHeightPicture, this.mWidthPicture*(1-koeffTransactionX), 0};
                    this.mMatrixFrame.setPolyToPoly(this.srcPoints, 0, newPoints, 0, 4);

                    this.mMatrixFrame.postScale(1, 1 - 6*koeffSpeed/5f, this.mWidthPicture/2, this.mHeightPicture);
                    this.mMatrixFrame.postTranslate(0, -this.mHeightPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame);

                    this.mMatrixNextFrame.reset();

                    float newPoints1[] = {0, 0, (0.33f - koeffTransactionX) * this.mWidthPicture, this.mHeightPicture, (koeffTransactionX + 0.66f) * this.mWidthPicture, this.mHeightPicture, this.mWidthPicture, 0};
                    this.mMatrixNextFrame.setPolyToPoly(this.srcPoints, 0, newPoints1, 0, 4);
                    this.mMatrixNextFrame.postScale(1, 1.2f*(koeffSpeed - 1/6f), this.mWidthPicture/2, 0);
                    this.mMatrixNextFrame.postTranslate(0, -this.mHeightPicture * 1.f / this.mTimeForOneTransition * this.mTimeFrame * relFrame + this.mHeightPicture);
                }

                // Drawn only while its scale is still positive, up to five sixths of the
                // transition. The bound uses integer arithmetic on milliseconds.
                if ((relFrame * this.mTimeFrame) < (this.mTimeForOneTransition*5/6)) {
                    if (this.mCanvasFrame != null) {
                        if (this.bmp0 != null) {
                            this.mCanvasFrame.drawBitmap(this.bmp0, this.mMatrixFrame, null);
                        }
                    }
                }
                // Drawn only after one sixth of the transition, when its scale has become
                // positive.
                if ((relFrame * this.mTimeFrame) > (this.mTimeForOneTransition/6)) {
                    if (this.mCanvasFrame != null) {
                        if (this.bmp1 != null) {
                            this.mCanvasFrame.drawBitmap(this.bmp1, this.mMatrixNextFrame, null);
                        }
                    }
                }

            }else if (this.mCurrentTransition <= 22){
                this.mMatrixNextFrame.reset();
                this.mCanvasFrame.drawColor(mBckColor);
                 if (this.mCurrentTransition == ListConstants.TRANSITION_GALLERY_LEFT) {
                    if (relFrame * this.mTimeFrame < this.mTimeForOneTransition/4){
                        // Vertical inset grows as 5t/9 and horizontal inset as 4t/6, so the near
                        // edge shortens and moves inward together.
                        koeffY = 5f*(relFrame * this.mTimeFrame * 1.f / this.mTimeForOneTransition)/9;
                        koeffX = (4f*relFrame * this.mTimeFrame * 1.f / this.mTimeForOneTransition)/6;
                        float[] newPoints = {koeffX*this.mWidthPicture, koeffY*this.mHeightPicture, koeffX*this.mWidthPicture, (1-koeffY)*this.mHeightPicture, this.mWidthPicture, this.mHeightPicture, this.mWidthPicture, 0};

                        this.mMatrixFrame.setPolyToPoly(this.srcPoints, 0, newPoints, 0, 4);

                    } else if (relFrame * this.mTimeFrame < this.mTimeForOneTransition*3/4){
                        // Travel factor 2t - 1/2 runs from 0 at t = 1/4 to 1 at t = 3/4, moving
                        // both photos one full width.
                        float koeffSpeed = 2f*(relFrame * this.mTimeFrame * 1.f / this.mTimeForOneTransition) - 1.f/2f;
                        koeffY = 0.1388889f;
                        koeffX = 1/6f;
                        int w = this.mWidthPicture;
                        float[] newPoints = {w*koeffX, this.mHeightPicture*koeffY, w*koeffX, (1-koeffY)*this.mHeightPicture, this.mWidthPicture, this.mHeightPicture, this.mWidthPicture, 0};
                        this.mMatrixFrame.setPolyToPoly(this.srcPoints, 0, newPoints, 0, 4);

                        // Outgoing scale falls from 1.0 at t = 1/4 to 0.668 at t = 3/4. The
                        // incoming scale is 1.45 times that, about 0.969 at the end of the phase,
                        // and that value is left in koeffScale for the final phase.
                        float koeffSpeedScale = 1.166f - (0.664f*this.mTimeFrame*relFrame/this.mTimeForOneTransition);
                        this.koeffScale = koeffSpeedScale;
                        this.mMatrixFrame.postScale(koeffSpeedScale, koeffSpeedScale, this.mWidthPicture, this.mHeightPicture/2);

                        this.mMatrixNextFrame.setPolyToPoly(this.srcPoints, 0, newPoints, 0, 4);
                        koeffSpeedScale = this.koeffScale*1.45f;
                        this.koeffScale = koeffSpeedScale;
                        this.mMatrixNextFrame.postScale(koeffSpeedScale, koeffSpeedScale, 0, this.mHeightPicture/2);

                        this.mMatrixFrame.postTranslate((-koeffSpeed* w), 0);
                        this.mMatrixNextFrame.postTranslate((-koeffSpeed* w) + this.mWidthPicture, 0);

                    } else{
                        // length runs from 0 to 1/4 over the last quarter, so the factor 4 brings
                        // the insets to 0 and the scale from koeffScale to 1 at t = 1. The phase
                        // reads koeffX, koeffY and koeffScale left by earlier frames of this
                        // transition.
                        float length = relFrame * this.mTimeFrame * 1.f / this.mTimeForOneTransition - 3/4f;
                        float koeffKoeffX = koeffX - (4*koeffX*length);
                        float koeffKoeffY = koeffY - (4*koeffY*length);
                        float koeffKoeffScale = koeffScale + (4*(1 - koeffScale)*length);
                        float[] newPoints = {koeffKoeffX*this.mWidthPicture, koeffKoeffY*this.mHeightPicture, koeffKoeffX*this.mWidthPicture, (1-koeffKoeffY)*this.mHeightPicture, this.mWidthPicture, this.mHeightPicture, this.mWidthPicture, 0};
                        this.mMatrixNextFrame.setPolyToPoly(this.srcPoints, 0, newPoints, 0, 4);

                        this.mMatrixNextFrame.postScale(koeffKoeffScale, koeffKoeffScale, 0, this.mHeightPicture/2);
                    }
                 } else if (this.mCurrentTransition == ListConstants.TRANSITION_GALLERY_RIGHT) {
                    if (relFrame * this.mTimeFrame < this.mTimeForOneTransition/4){
                        koeffY = 5f*(relFrame * this.mTimeFrame * 1.f / this.mTimeForOneTransition)/9;
                        koeffX = (4f*relFrame * this.mTimeFrame * 1.f / this.mTimeForOneTransition)/6;
                        float[] newPoints = {0, 0, 0, this.mHeightPicture, (1-koeffX)*this.mWidthPicture, (1-koeffY)*this.mHeightPicture, (1-koeffX)*this.mWidthPicture, koeffY*this.mHeightPicture};
                        this.mMatrixFrame.setPolyToPoly(this.srcPoints, 0, newPoints, 0, 4);
                    } else if (relFrame * this.mTimeFrame < this.mTimeForOneTransition*3/4){
                        // Unlike the left variant, this middle phase does not fix koeffX and
                        // koeffY. It keeps whatever the last first-phase frame stored.
                        float koeffSpeed = 2f*(relFrame * this.mTimeFrame * 1.f / this.mTimeForOneTransition) - 1.f/2f;
                        int w = this.mWidthPicture;
                        float[] newPoints = {0, 0, 0, this.mHeightPicture, (1-koeffX)*w, (1-koeffY)*this.mHeightPicture, (1-koeffX)*w, koeffY*this.mHeightPicture};
                        this.mMatrixFrame.setPolyToPoly(this.srcPoints, 0, newPoints, 0, 4);

                        float koeffSpeedScale = 1.166f - (0.664f*this.mTimeFrame*relFrame/this.mTimeForOneTransition);
                        this.koeffScale = koeffSpeedScale;
                        this.mMatrixFrame.postScale(koeffSpeedScale, koeffSpeedScale, 0, this.mHeightPicture/2);

                        this.mMatrixNextFrame.setPolyToPoly(this.srcPoints, 0, newPoints, 0, 4);
                        koeffSpeedScale = this.koeffScale*1.45f;
                        this.koeffScale = koeffSpeedScale;
                        this.mMatrixNextFrame.postScale(koeffSpeedScale, koeffSpeedScale, this.mWidthPicture, this.mHeightPicture/2);
                        this.mMatrixFrame.postTranslate(koeffSpeed*w, 0);
                        this.mMatrixNextFrame.postTranslate((koeffSpeed*w) - this.mWidthPicture, 0);
                    } else{
                        float length = relFrame * this.mTimeFrame * 1.f / this.mTimeForOneTransition - 3/4f;
                        float koeffKoeffX = 1 - (koeffX - (4*koeffX*length));
                        float koeffKoeffY = koeffY - (4*koeffY*length);
                        float koeffKoeffScale = koeffScale + (4*(1 - koeffScale)*length);
                        float[] newPoints = {0, 0, 0, this.mHeightPicture, koeffKoeffX*this.mWidthPicture, (1-koeffKoeffY)*this.mHeightPicture, koeffKoeffX*this.mWidthPicture, koeffKoeffY*this.mHeightPicture};
                        this.mMatrixNextFrame.setPolyToPoly(this.srcPoints, 0, newPoints, 0, 4);

                        this.mMatrixNextFrame.postScale(koeffKoeffScale , koeffKoeffScale, this.mWidthPicture, this.mHeightPicture/2);
                    }
                }

                // The incoming photo appears only after the first quarter, once the middle phase
                // has given it a matrix.
                if ((relFrame * this.mTimeFrame) > this.mTimeForOneTransition/4) {
                    if (this.mCanvasFrame != null) {
                        if (this.bmp1 != null) {
                            this.mCanvasFrame.drawBitmap(this.bmp1, this.mMatrixNextFrame, null);
                        }
                    }
                }

                // The outgoing photo is dropped for the last quarter, leaving only the incoming
                // photo.
                if ((relFrame * this.mTimeFrame) < this.mTimeForOneTransition*3/4) {
                    if (this.mCanvasFrame != null) {
                        if (this.bmp0 != null) {
                            this.mCanvasFrame.drawBitmap(this.bmp0, this.mMatrixFrame, null);
                        }
                    }
                }

            } else if (this.mCurrentTransition <= 24){
                this.mMatrixNextFrame.reset();
                this.mCanvasFrame.drawColor(mBckColor);
                if (this.mCurrentTransition == ListConstants.TRANSITION_CHANGE_PHOTO_RIGHT) {
                    if ((relFrame * this.mTimeFrame) < this.mTimeForOneTransition/2){
                        koeffScale = 1 - this.mTimeFrame * 1.f * relFrame / this.mTimeForOneTransition;
                        this.mMatrixFrame.postScale(koeffScale, koeffScale, this.mWidthPicture/2, this.mHeightPicture/2);
                        this.mMatrixNextFrame.postScale(koeffScale, koeffScale, this.mWidthPicture/2, this.mHeightPicture/2);
                        this.mMatrixFrame.postRotate(-50f*this.mTimeFrame*relFrame/this.mTimeForOneTransition,this.mWidthPicture/2, this.mHeightPicture/2);
                        this.mMatrixNextFrame.postRotate(-56f*this.mTimeFrame*relFrame/this.mTimeForOneTransition,this.mWidthPicture/2, this.mHeightPicture/2);
                        this.mMatrixNextFrame.postTranslate(this.mWidthPicture*1.f/this.mTimeForOneTransition*this.mTimeFrame*relFrame/4, -0.62f*this.mHeightPicture*1.f/this.mTimeForOneTransition*this.mTimeFrame*relFrame);
                        this.mMatrixFrame.postTranslate(this.mWidthPicture*1.f/this.mTimeForOneTransition*this.mTimeFrame*relFrame/4, +0.62f*this.mHeightPicture*1.f/this.mTimeForOneTransition*this.mTimeFrame*relFrame);
                    } else {
                        koeffScale = this.mTimeFrame * 1.f * relFrame / this.mTimeForOneTransition;
                        this.mMatrixFrame.postScale(koeffScale, koeffScale, this.mWidthPicture / 2, this.mHeightPicture / 2);
                        this.mMatrixNextFrame.postScale(koeffScale, koeffScale, this.mWidthPicture / 2, this.mHeightPicture / 2);
                        this.mMatrixFrame.postRotate(50f * this.mTimeFrame * relFrame / this.mTimeForOneTransition - 50, this.mWidthPicture / 2, this.mHeightPicture / 2);
                        this.mMatrixNextFrame.postRotate(56f * this.mTimeFrame * relFrame / this.mTimeForOneTransition - 56, this.mWidthPicture / 2, this.mHeightPicture / 2);
                        this.mMatrixNextFrame.postTranslate(this.mWidthPicture * (0.25f - (this.mTimeFrame * 1.f * relFrame / this.mTimeForOneTransition) / 4), 1.f * this.mHeightPicture * (0.62f / this.mTimeForOneTransition * this.mTimeFrame * relFrame - 0.62f));
                        this.mMatrixFrame.postTranslate(this.mWidthPicture * (0.25f - (this.mTimeFrame * 1.f * relFrame / this.mTimeForOneTransition) / 4), 1.f * this.mHeightPicture * (0.62f - 0.62f/this.mTimeForOneTransition*this.mTimeFrame*relFrame));
                    }
                } else if (this.mCurrentTransition == ListConstants.TRANSITION_CHANGE_PHOTO_LEFT) {
                    if ((relFrame * this.mTimeFrame) < this.mTimeForOneTransition/2){
                        koeffScale = 1 - this.mTimeFrame * 1.f * relFrame / this.mTimeForOneTransition;
                        this.mMatrixFrame.postScale(koeffScale, koeffScale, this.mWidthPicture/2, this.mHeightPicture/2);
                        this.mMatrixNextFrame.postScale(koeffScale, koeffScale, this.mWidthPicture/2, this.mHeightPicture/2);
                        this.mMatrixFrame.postRotate(50f*this.mTimeFrame*relFrame/this.mTimeForOneTransition,this.mWidthPicture/2, this.mHeightPicture/2);
                        this.mMatrixNextFrame.postRotate(56f*this.mTimeFrame*relFrame/this.mTimeForOneTransition,this.mWidthPicture/2, this.mHeightPicture/2);
                        this.mMatrixNextFrame.postTranslate((-this.mWidthPicture)*1.f/this.mTimeForOneTransition*this.mTimeFrame*relFrame/4, -0.62f*this.mHeightPicture*1.f/this.mTimeForOneTransition*this.mTimeFrame*relFrame);
                        this.mMatrixFrame.postTranslate((-this.mWidthPicture)*1.f/this.mTimeForOneTransition*this.mTimeFrame*relFrame/4, +0.62f*this.mHeightPicture*1.f/this.mTimeForOneTransition*this.mTimeFrame*relFrame);
                    } else {
                        koeffScale = this.mTimeFrame * 1.f * relFrame / this.mTimeForOneTransition;
                        this.mMatrixFrame.postScale(koeffScale, koeffScale, this.mWidthPicture / 2, this.mHeightPicture / 2);
                        this.mMatrixNextFrame.postScale(koeffScale, koeffScale, this.mWidthPicture / 2, this.mHeightPicture / 2);
                        this.mMatrixFrame.postRotate(50 - 50f * this.mTimeFrame * relFrame / this.mTimeForOneTransition, this.mWidthPicture / 2, this.mHeightPicture / 2);
                        this.mMatrixNextFrame.postRotate(56 - 56f * this.mTimeFrame * relFrame / this.mTimeForOneTransition, this.mWidthPicture / 2, this.mHeightPicture / 2);
                        this.mMatrixNextFrame.postTranslate((-this.mWidthPicture) * (0.25f - (this.mTimeFrame * 1.f * relFrame / this.mTimeForOneTransition) / 4), 1.f * this.mHeightPicture * (0.62f / this.mTimeForOneTransition * this.mTimeFrame * relFrame - 0.62f));
                        this.mMatrixFrame.postTranslate((-this.mWidthPicture) * (0.25f - (this.mTimeFrame * 1.f * relFrame / this.mTimeForOneTransition) / 4), 1.f * this.mHeightPicture * (0.62f - 0.62f/this.mTimeForOneTransition*this.mTimeFrame*relFrame));
                    }
                }

                // The stacking order flips at the midpoint: the outgoing photo covers the incoming
                // one in the first half and lies under it in the second.
                if ((relFrame * this.mTimeFrame) < this.mTimeForOneTransition/2) {
                    if (this.mCanvasFrame != null) {
                        if (this.bmp1 != null) {
                            this.mCanvasFrame.drawBitmap(this.bmp1, this.mMatrixNextFrame, null);
                        }
                    }
                    if (this.mCanvasFrame != null) {
                        if (this.bmp0 != null) {
                            this.mCanvasFrame.drawBitmap(this.bmp0, this.mMatrixFrame, null);
                        }
                    }
                } else {
                    if (this.mCanvasFrame != null) {
                        if (this.bmp0 != null) {
                            this.mCanvasFrame.drawBitmap(this.bmp0, this.mMatrixFrame, null);
                        }
                    }
                    if (this.mCanvasFrame != null) {
                        if (this.bmp1 != null) {
                            this.mCanvasFrame.drawBitmap(this.bmp1, this.mMatrixNextFrame, null);
                        }
                    }
                }

            } else if (this.mCurrentTransition == ListConstants.TRANSITION_CHANGE_TRANSPARENCY){
                // Cross-fade: the incoming alpha rises as 255t while the outgoing alpha falls. At
                // t = 0.4 they are 102 and 153.
                mPaint1.setAlpha((int) (255f * this.mTimeFrame * relFrame / this.mTimeForOneTransition));
                mPaint2.setAlpha(255 - (int)(255f * this.mTimeFrame * relFrame / this.mTimeForOneTransition));
                if (this.mCanvasFrame != null) {
                    if (this.bmp1 != null) {
                        this.mCanvasFrame.drawBitmap(this.bmp1, mEmptyMatrix, this.mPaint1);
                    }
                }
                if (this.mCanvasFrame != null) {
                    if (this.bmp0 != null) {
                        this.mCanvasFrame.drawBitmap(this.bmp0, this.mMatrixFrame, mPaint2);
                    }
                }
            } else if (this.mCurrentTransition == ListConstants.TRANSITION_RADIAL_TRANSPARENCY) {
                // Radial reveal: the radius is 40 plus t times the half diagonal. The gradient is
                // transparent to half the radius, opaque at the rim and beyond, and with SRC_IN it
                // masks bmp0 drawn over bmp1, so bmp1 shows through a soft hole. With a 500 half
                // diagonal and t = 0.5, the radius is 290 and the clear core 145.
                int radius = (int) (40 + ((this.mDiagonalPicture * this.mTimeFrame * relFrame) / this.mTimeForOneTransition));
                RadialGradient gradient;
                try {
                    gradient = new RadialGradient(this.mWidthPicture / 2, this.mHeightPicture / 2, radius, new int[]{0x00FFFFFF, 0x00FFFFFF, 0xFFFFFFFF}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
                } catch (Exception e) {
                    // If building the gradient throws, the circle-appear effect is recorded in
                    // mSubTransition and as the current id. Its data is prepared, and this frame
                    // is drawn as a circle.
                    mSubTransition.set(mIndexTransition, ListConstants.TRANSITION_CIRCLE_APPEAR);
                    this.mCurrentTransition = ListConstants.TRANSITION_CIRCLE_APPEAR;
                    initDataFrame();
                    if (this.mCanvasFrame != null) {
                        if (this.bmp0 != null) {
                            this.mCanvasFrame.drawBitmap(this.bmp0, mEmptyMatrix, null);
                        }
                    }
                    this.mCanvasFrame.drawCircle(this.mWidthPicture / 2, this.mHeightPicture / 2, radius, mPaint1);
                    return;
                }

                BitmapShader shader = new BitmapShader(bmp0, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                mPaint1.setShader(new ComposeShader(gradient, shader, PorterDuff.Mode.SRC_IN));
                if (this.mCanvasFrame != null) {
                    if (this.bmp1 != null) {
                        this.mCanvasFrame.drawBitmap(this.bmp1, this.mMatrixFrame, null);
                    }
                }
                if (this.mCanvasFrame != null) {
                    if (this.mPaint1 != null) {
                        this.mCanvasFrame.drawRect(0, 0, this.mWidthPicture, this.mHeightPicture, this.mPaint1);
                    }
                }

            } else if (this.mCurrentTransition == ListConstants.TRANSITION_LINEAR_TRANSPARENCY) {
                // Linear wipe: the gradient edge starts at x = w(1 - 5t/4), moving from the right
                // edge to a quarter width past the left. bmp0 stays opaque left of the edge and
                // fades out over a quarter width. With w = 800 and t = 0.4, bmp0 is solid to x =
                // 400 and gone by x = 600.
                float startX = (int) (this.mWidthPicture*(1.f - (this.mTimeFrame * 5.f * relFrame) / this.mTimeForOneTransition/4));
                LinearGradient gradient = new LinearGradient(startX, 0, startX + this.mWidthPicture*0.25f, 0, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
                BitmapShader shader = new BitmapShader(this.bmp0, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                mPaint1.setShader(new ComposeShader(gradient, shader, PorterDuff.Mode.SRC_IN));
                if (this.mCanvasFrame != null) {
                    if (this.bmp1 != null) {
                        this.mCanvasFrame.drawBitmap(this.bmp1, mEmptyMatrix, null);
                        if (this.mCanvasFrame != null) {
                            if (this.mPaint1 != null) {
                                this.mCanvasFrame.drawRect(0, 0, this.mWidthPicture, this.mHeightPicture, this.mPaint1);
                            }
                        }
                    }
                }


            } else if (this.mCurrentTransition == ListConstants.TRANSITION_APPEAR_RECTS) {
                //rectangles
                if (mPrevFrame < relFrame) {
                    // currentIndex counts cells already revealed, and needIndex is how many more
                    // bring the total to floor(100t). At t = 0.37 with 30 revealed, 7 random cells
                    // are copied from bmp1. The canvas is never cleared here, so revealed cells
                    // accumulate over the bmp0 that initDataFrame drew.
                    int currentIndex = 100 - listOfRectIndexes.size();
                    int needIndex = (int) (Math.floor((100f * relFrame)/this.mTimeForOneTransition *this.mTimeFrame) - currentIndex);
                    int width = this.mWidthPicture / 10;
                    int height = this.mHeightPicture / 10;
                    for (int i = 0; i < needIndex; i++) {
                        // Stops early once every cell is revealed, so random picks never hit an
                        // empty list.
                        if (listOfRectIndexes.size() == 0) break;
                        int index = randomGeneator.nextInt(listOfRectIndexes.size());

                        List<Integer> cell = listOfRectIndexes.get(index);
                        Rect r = new Rect(cell.get(0) * width, cell.get(1) * height, (cell.get(0) + 1) * width, (cell.get(1) + 1) * height);
                        if (this.mCanvasFrame != null) {
                            if (this.bmp1 != null) {
                                this.mCanvasFrame.drawBitmap(this.bmp1, r, r, null);
                            }
                        }
                        listOfRectIndexes.remove(index);
                    }
                }
            } else if (this.mCurrentTransition <= 30){
                this.mCanvasFrame.drawBitmap(this.bmp1, this.mMatrixFrame, null);
                if (this.mCurrentTransition == ListConstants.TRANSITION_SLIDE_BAR_UP){
                    for(int i = 0; i < fragmentsBmp0.size(); i++){
                         int shiftH = (int)(4.f * this.mHeightPicture * this.mTimeFrame * relFrame/this.mTimeForOneTransition/3 - this.mHeightPicture*fragmentsShift.get(i));
                        if (shiftH < 0) shiftH = 0;
                        this.mMatrixFrame.setTranslate(i*1.f*this.mWidthPicture/10, shiftH);
                        this.mCanvasFrame.drawBitmap(fragmentsBmp0.get(i), this.mMatrixFrame, null);
                    }
                } else if (this.mCurrentTransition == ListConstants.TRANSITION_SLIDE_BAR_DOWN) {
                    for (int i = 0; i < fragmentsBmp0.size(); i++) {
                        int shiftH = (int) (-4.f * this.mHeightPicture * this.mTimeFrame * relFrame / this.mTimeForOneTransition / 3 + this.mHeightPicture * fragmentsShift.get(i));
                        if (shiftH > 0) shiftH = 0;
                        this.mMatrixFrame.setTranslate(i * 1.f * this.mWidthPicture / 10, shiftH);
                        this.mCanvasFrame.drawBitmap(fragmentsBmp0.get(i), this.mMatrixFrame, null);
                    }
                }
            } else
            {
                // Circle appear: a disc filled through mPaint1's shader of bmp1 grows from radius
                // 10 to 10 plus the half diagonal, which reaches the corners. With a 500 half
                // diagonal and t = 0.5 the radius is 260.
                if (this.mCurrentTransition == ListConstants.TRANSITION_CIRCLE_APPEAR) {
                    if (this.mCanvasFrame != null) {
                        if (this.bmp0 != null) {
                            this.mCanvasFrame.drawBitmap(this.bmp0, mEmptyMatrix, null);
                        }
                    }
                    float radius = (int)(10 + ((this.mDiagonalPicture * this.mTimeFrame * relFrame) / this.mTimeForOneTransition));
                    this.mCanvasFrame.drawCircle(this.mWidthPicture / 2, this.mHeightPicture / 2, radius, mPaint1);
                } else if (this.mCurrentTransition == ListConstants.TRANSITION_CIRCLE_DISAPPEAR) {
                    if (this.mCanvasFrame != null) {
                        if (this.bmp1 != null) {
                            this.mCanvasFrame.drawBitmap(this.bmp1, mEmptyMatrix, null);
                        }
                    }
                    float radius = (int)(10 + (1 - (this.mTimeFrame * 1.f * relFrame) / this.mTimeForOneTransition) * this.mDiagonalPicture);
                    if (this.mCanvasFrame != null) {
                        if (this.mPaint1 != null) {
                            this.mCanvasFrame.drawCircle(this.mWidthPicture / 2, this.mHeightPicture / 2, radius, mPaint1);
                        }
                    }
                } else
                if (this.mCurrentTransition == ListConstants.TRANSITION_HEART_APPEAR) {
                    if (this.mCanvasFrame != null) {
                        if (this.bmp0 != null && this.mPaint1 != null) {
                            this.mCanvasFrame.drawBitmap(this.bmp0, mEmptyMatrix, null);
                            this.mDrawPath.reset();
                            this.mDrawPath.addPath(heartPath);
                            float kScale =  1.65f * relFrame * this.mTimeFrame / this.mTimeForOneTransition + 0.01f;
                            koeffX = kScale;
                            this.mMatrixFrame.setScale(kScale, kScale, this.mWidthPicture / 2, this.mHeightPicture / 2);
                            this.mDrawPath.transform(this.mMatrixFrame);
                            if (this.mCanvasFrame != null) {
                                this.mCanvasFrame.drawPath(mDrawPath, this.mPaint1);
                            }
                        }
                    }
                }else
                if (this.mCurrentTransition == ListConstants.TRANSITION_PAGE_TURNING) {
                    // Page turning in two phases of the factor 3t. Until t = 1/3 the bottom-right
                    // corner of bmp0 folds up, its cut running from a point rising on the right
                    // edge to a point moving left along the bottom to 0.7 of the width. Afterwards
                    // the fold line sweeps left across the top while its bottom end stays 0.3 of
                    // the width behind it.
                    koeffX = 3f * this.mTimeFrame * relFrame / this.mTimeForOneTransition;
                    PointF A1 = new PointF(0, 0);
                    PointF A2 = new PointF(this.mWidthPicture, 0);
                    PointF A3 = new PointF(0, this.mHeightPicture);
                    if (this.mTimeFrame * relFrame < this.mTimeForOneTransition * 1.f / 3) {
                        PointF A4 = new PointF(this.mWidthPicture, (1 - this.koeffX) * this.mHeightPicture);
                        PointF A5 = new PointF((1 - this.koeffX * 0.3f) * this.mWidthPicture, this.mHeightPicture);
                        PointF B5 = new PointF(A5.x - (this.mWidthPicture - A5.x) * ListConstants.SCALE_PAGING * (float) Math.cos(ListConstants.ANGLE_PAGE_IN_RADIANS),
                                A5.y - (this.mWidthPicture - A5.x) * ListConstants.SCALE_PAGING * (float) Math.sin(ListConstants.ANGLE_PAGE_IN_RADIANS));
                        mDrawPath.reset();

                        mDrawPath.moveTo(A1.x, A1.y);
                        mDrawPath.lineTo(A2.x, A2.y);
                        mDrawPath.lineTo(A4.x, A4.y);
                        mDrawPath.lineTo(A5.x, A5.y);
                        mDrawPath.lineTo(A3.x, A3.y);
                        mDrawPath.close();

                        mAddingPath.reset();
                        mAddingPath.moveTo(A5.x, A5.y);
                        mAddingPath.lineTo(B5.x, B5.y);
                        mAddingPath.lineTo(A4.x, A4.y);
                        mAddingPath.close();
                        // mPaint1 carries bmp0, so filling the remaining polygon keeps the
                        // unturned part of the outgoing page over bmp1. The fold is then shaded
                        // with a white-to-gray gradient along the page angle.
                        if (this.mCanvasFrame != null) {
                            if (this.bmp1 != null && this.mPaint1 != null) {
                                this.mCanvasFrame.drawBitmap(this.bmp1, mEmptyMatrix, null);
                                if (this.mCanvasFrame != null) {
                                    this.mCanvasFrame.drawPath(mDrawPath, this.mPaint1);
                                }
                                mPaint2.setShader(new LinearGradient(A5.x - (this.koeffX / 6.67f) * this.mWidthPicture,
                                        A5.y - (this.koeffX / 6.67f) * this.mWidthPicture * (float) Math.tan(ListConstants.ANGLE_PAGE_IN_RADIANS),
                                        A5.x, A5.y,
                                        Color.WHITE,  Color.GRAY, Shader.TileMode.CLAMP));

                                if (this.mCanvasFrame != null) {
                                    this.mCanvasFrame.drawPath(mAddingPath, mPaint2);
                                }
                            }
                        }

                    } else {
                        // Second phase: the fold's top point moves from x = w at factor 1 to x = 0
                        // at factor 3. At t = 0.5 the factor is 1.5, the top point is at 0.75w and
                        // the bottom point at 0.45w.
                        PointF A4 = new PointF((this.mWidthPicture - (this.koeffX - 1) * 0.5f * this.mWidthPicture), 0);
                        PointF A5 = new PointF(A4.x + this.mWidthPicture * -0.3f, this.mHeightPicture);
                        PointF B5 = new PointF(A5.x - (this.mWidthPicture - A5.x) * ListConstants.SCALE_PAGING * (float) Math.cos(ListConstants.ANGLE_PAGE_IN_RADIANS),
                                A5.y - (this.mWidthPicture - A5.x) * ListConstants.SCALE_PAGING * (float) Math.sin(ListConstants.ANGLE_PAGE_IN_RADIANS));
                        PointF B4 = new PointF(A4.x - (this.mWidthPicture - A4.x) * ListConstants.SCALE_PAGING * (float) Math.cos(ListConstants.ANGLE_2_PAGE_IN_RADIANS),
                                A4.y - (this.mWidthPicture - A4.x) * ListConstants.SCALE_PAGING * (float) Math.sin(ListConstants.ANGLE_2_PAGE_IN_RADIANS));

                        mDrawPath.reset();
                        mDrawPath.moveTo(A1.x, A1.y);
                        mDrawPath.lineTo(A4.x, A4.y);
                        mDrawPath.lineTo(A5.x, A5.y);
                        mDrawPath.lineTo(A3.x, A3.y);
                        mDrawPath.close();

                        mAddingPath.reset();
                        mAddingPath.moveTo(A5.x, A5.y);
                        mAddingPath.lineTo(B5.x, B5.y);
                        mAddingPath.lineTo(B4.x, B4.y);
                        mAddingPath.lineTo(A4.x, A4.y);
                        mAddingPath.close();
                        if (this.mCanvasFrame != null) {
                            if (this.bmp1 != null) {
                                this.mCanvasFrame.drawBitmap(this.bmp1, mEmptyMatrix, null);
                                if (this.mCanvasFrame != null) {
                                    if (this.mPaint1 != null && this.mDrawPath != null) {
                                        this.mCanvasFrame.drawPath(mDrawPath, this.mPaint1);
                                    }
                                }

                                mPaint2.setShader(new LinearGradient(A5.x - this.mWidthPicture * 0.15f,
                                        A5.y - this.mWidthPicture * 0.15f * (float) Math.tan(ListConstants.ANGLE_PAGE_IN_RADIANS),
                                        A5.x, A5.y,
                                        Color.WHITE,  Color.GRAY, Shader.TileMode.CLAMP));
                                if (this.mCanvasFrame != null) {
                                    this.mCanvasFrame.drawPath(mAddingPath, mPaint2);
                                }
                            }
                        }
                    }
             }else if (this.mCurrentTransition == ListConstants.TRANSITION_STAR) {
                    if (this.mCanvasFrame != null) {
                        if (this.bmp0 != null && this.mPaint1 != null) {
                            this.mCanvasFrame.drawBitmap(this.bmp0, mEmptyMatrix, null);
                            this.mDrawPath.reset();
                            this.mDrawPath.addPath(starPath);
                            float kScale =  2.4f * relFrame * this.mTimeFrame / this.mTimeForOneTransition + 0.01f;
                            koeffX = kScale;
                            this.mMatrixFrame.setScale(kScale, kScale, this.mWidthPicture / 2, this.mHeightPicture / 2);
                            this.mDrawPath.transform(this.mMatrixFrame);
                            if (this.mCanvasFrame != null) {
                                this.mCanvasFrame.drawPath(mDrawPath, this.mPaint1);
                            }
                        }
                    }
             } else
                     if (this.mCurrentTransition == ListConstants.TRANSITION_LIPS){
                         if (this.mCanvasFrame != null) {
                             if (this.bmp0 != null && this.mPaint1 != null) {
                                 this.mCanvasFrame.drawBitmap(this.bmp0, mEmptyMatrix, null);
                                 this.mDrawPath.reset();
                                 this.mDrawPath.addPath(lipsPath);
                                 float kScale =  2.f * relFrame * this.mTimeFrame / this.mTimeForOneTransition + 0.01f;
                                 koeffX = kScale;
                                 this.mMatrixFrame.setScale(kScale, kScale, this.mWidthPicture / 2, this.mHeightPicture / 2);
                                 this.mDrawPath.transform(this.mMatrixFrame);
                                 if (this.mCanvasFrame != null) {
                                     this.mCanvasFrame.drawPath(mDrawPath, this.mPaint1);
                                 }
                             }
                         }
                     } else if (this.mCurrentTransition == ListConstants.TRANSITION_SNOWFLAKE1){
                         if (this.mCanvasFrame != null) {
                             if (this.bmp0 != null && this.mPaint1 != null) {
                                 this.mCanvasFrame.drawBitmap(this.bmp0, mEmptyMatrix, null);

                                 if (relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition > 0.5f){
                                     this.mPaint2.setAlpha((int)(255*((2f*relFrame*this.mTimeFrame) / this.mTimeForOneTransition - 1)));
                                     if (this.mCanvasFrame != null) {
                                         if (this.bmp1 != null) {
                                             this.mCanvasFrame.drawBitmap(this.bmp1, mEmptyMatrix, this.mPaint2);
                                         }
                                     }

                                 }
                                 this.mDrawPath.reset();
                                 this.mDrawPath.addPath(snowflake1Path);
                                 float kScale =  2.f * relFrame * this.mTimeFrame / this.mTimeForOneTransition + 0.01f;
                                 koeffX = kScale;
                                 this.mMatrixFrame.setScale(kScale, kScale, this.mWidthPicture / 2, this.mHeightPicture / 2);
                                 this.mDrawPath.transform(this.mMatrixFrame);
                                 if (this.mCanvasFrame != null) {
                                     this.mCanvasFrame.drawPath(mDrawPath, this.mPaint1);
                                 }
                             }
                         }
                     } else if (this.mCurrentTransition == ListConstants.TRANSITION_SNOWFLAKE2){
                         if (this.mCanvasFrame != null) {
                             if (this.bmp0 != null && this.mPaint1 != null) {
                                 this.mCanvasFrame.drawBitmap(this.bmp0, mEmptyMatrix, null);

                                 if (relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition > 0.5f){
                                     this.mPaint2.setAlpha((int)(255*((2f*relFrame*this.mTimeFrame) / this.mTimeForOneTransition - 1)));
                                     if (this.mCanvasFrame != null) {
                                         if (this.bmp1 != null) {
                                             this.mCanvasFrame.drawBitmap(this.bmp1, mEmptyMatrix, this.mPaint2);
                                         }
                                     }

                                 }
                                 this.mDrawPath.reset();
                                 this.mDrawPath.addPath(snowflake2Path);
                                 float kScale =  2.f * relFrame * this.mTimeFrame / this.mTimeForOneTransition + 0.01f;
                                 koeffX = kScale;
                                 this.mMatrixFrame.setScale(kScale, kScale, this.mWidthPicture / 2, this.mHeightPicture / 2);
                                 this.mDrawPath.transform(this.mMatrixFrame);
                                 if (this.mCanvasFrame != null) {
                                     this.mCanvasFrame.drawPath(mDrawPath, this.mPaint1);
                                 }
                             }
                         }
                     } else if (this.mCurrentTransition == ListConstants.TRANSITION_RABBIT){
                         if (this.mCanvasFrame != null) {
                             if (this.bmp0 != null && this.mPaint1 != null) {
                                 this.mCanvasFrame.drawBitmap(this.bmp0, mEmptyMatrix, null);

                                 if (relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition > 0.5f){
                                     this.mPaint2.setAlpha((int)(255*((2f*relFrame*this.mTimeFrame) / this.mTimeForOneTransition - 1)));
                                     if (this.mCanvasFrame != null) {
                                         if (this.bmp1 != null) {
                                             this.mCanvasFrame.drawBitmap(this.bmp1, mEmptyMatrix, this.mPaint2);
                                         }
                                     }

                                 }

                                 this.mDrawPath.reset();
                                 this.mDrawPath.addPath(rabbitPath);
                                 float kScale =  1.5f * relFrame * this.mTimeFrame / this.mTimeForOneTransition + 0.01f;
                                 koeffX = kScale;
                                 this.mMatrixFrame.postScale(kScale, kScale, scaleRabbitX/2, scaleRabbitY/2);
                                 this.mMatrixFrame.postTranslate((this.mWidthPicture - scaleRabbitX)/2, (this.mHeightPicture - scaleRabbitY)/2);
                                 this.mDrawPath.transform(this.mMatrixFrame);
                                 if (this.mCanvasFrame != null) {
                                     this.mCanvasFrame.drawPath(mDrawPath, this.mPaint1);
                                 }
                             }
                         }
                     } else if (this.mCurrentTransition == ListConstants.TRANSITION_EASTER){
                         if (this.mCanvasFrame != null) {
                             if (this.bmp0 != null && this.mPaint1 != null) {
                                 this.mCanvasFrame.drawBitmap(this.bmp0, mEmptyMatrix, null);

                                 if (relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition > 0.5f){
                                     this.mPaint2.setAlpha((int)(255*((2f*relFrame*this.mTimeFrame) / this.mTimeForOneTransition - 1)));
                                     if (this.mCanvasFrame != null) {
                                         if (this.bmp1 != null) {
                                             this.mCanvasFrame.drawBitmap(this.bmp1, mEmptyMatrix, this.mPaint2);
                                         }
                                     }

                                 }

                                 this.mDrawPath.reset();
                                 this.mDrawPath.addPath(easterPath);
                                 float kScale =  2.f * relFrame * this.mTimeFrame / this.mTimeForOneTransition + 0.01f;
                                 koeffX = kScale;
                                 this.mMatrixFrame.postScale(kScale, kScale, scaleEasterX/2, scaleEasterY/2);
                                 this.mMatrixFrame.postTranslate((this.mWidthPicture - scaleEasterX)/2, (this.mHeightPicture - scaleEasterY)/2);
                                 this.mDrawPath.transform(this.mMatrixFrame);
                                 if (this.mCanvasFrame != null) {
                                     this.mCanvasFrame.drawPath(mDrawPath, this.mPaint1);
                                 }
                             }
                         }
                     }else if (this.mCurrentTransition == ListConstants.TRANSITION_TREE){
                         if (this.mCanvasFrame != null) {
                             if (this.bmp0 != null && this.mPaint1 != null) {
                                 this.mCanvasFrame.drawBitmap(this.bmp0, mEmptyMatrix, null);
                                 this.mDrawPath.reset();
                                 this.mDrawPath.addPath(treePath);
                                 float kScale =  2.f * relFrame * this.mTimeFrame / this.mTimeForOneTransition + 0.01f;
                                 koeffX = kScale;
                                 this.mMatrixFrame.setScale(kScale, kScale, this.mWidthPicture / 2, this.mHeightPicture / 2);
                                 this.mDrawPath.transform(this.mMatrixFrame);
                                 if (this.mCanvasFrame != null) {
                                     this.mCanvasFrame.drawPath(mDrawPath, this.mPaint1);
                                 }
                             }
                         }
                     } else if (this.mCurrentTransition == ListConstants.TRANSITION_BURNING_HEART){
                         if (this.mCanvasFrame != null) {
                             if (this.bmp0 != null && this.mPaint1 != null) {
                                 this.mCanvasFrame.drawBitmap(this.bmp0, mEmptyMatrix, null);
                                 if (relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition > 0.75f){
                                     int alpha = ((int)(((relFrame*this.mTimeFrame*1.f/this.mTimeForOneTransition - 0.75f)*255)*4));
                                     this.mPaint2.setAlpha(alpha);
                                     if (this.mCanvasFrame != null) {
                                         if (this.bmp1 != null) {
                                             this.mCanvasFrame.drawBitmap(this.bmp1, mEmptyMatrix, this.mPaint2);
                                         }
                                     }

                                 }
                                 this.mDrawPath.reset();
                                 // animation phase: the fire shape changes every two frames
                                 int index = relFrame/2%5;
                                 if (index == 0){
                                     this.mDrawPath.addPath(animFirePath1);
                                 } else{
                                     if (index == 1){
                                         this.mDrawPath.addPath(animFirePath2);
                                     }
                                 }
                                 if (index == 2){
                                     this.mDrawPath.addPath(animFirePath3);
                                 }
                                 if (index == 3){
                                     this.mDrawPath.addPath(animFirePath4);
                                 }
                                 if (index == 4){
                                     this.mDrawPath.addPath(animFirePath5);
                                 }
                                 if (relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition < 0.75f) {
                                     this.koeffX = 1.3333334f*(relFrame*this.mTimeFrame) / this.mTimeForOneTransition + 0.01f;
                                 }
                                 else
                                 {
                                     this.koeffX = 1;
                                 }
                                 this.mMatrixFrame.setScale(this.koeffX, this.koeffX, this.mWidthPicture / 2, this.mHeightPicture / 2);
                                 this.mDrawPath.transform(this.mMatrixFrame);
                                 if (this.mCanvasFrame != null) {
                                     this.mCanvasFrame.drawPath(mDrawPath, this.mPaint1);
                                 }
                             }
                         }
                     } else if (this.mCurrentTransition == ListConstants.TRANSITION_PULSATION){
                         if (this.mCanvasFrame != null) {
                             if (this.bmp0 != null && this.mPaint1 != null) {
                                 this.mCanvasFrame.drawBitmap(this.bmp0, mEmptyMatrix, null);
                                 if (relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition > 0.85f){
                                     int alpha = (int)((relFrame*this.mTimeFrame*1.f/this.mTimeForOneTransition - 0.85f)*255/0.15f);// ratio 0 .. 1
                                     this.mPaint2.setAlpha(alpha);
                                     if (this.mCanvasFrame != null) {
                                         if (this.bmp1 != null) {
                                             this.mCanvasFrame.drawBitmap(this.bmp1, mEmptyMatrix, this.mPaint2);
                                         }
                                     }

                                 }
                                 this.mDrawPath.reset();
                                 this.mDrawPath.addPath(heartPath);
                                 if (relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition < 0.15f) {
                                     this.koeffX = 7.f*(relFrame*this.mTimeFrame) / this.mTimeForOneTransition;
                                 }
                                 else
                                 {
                                     if (relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition < 0.3f) {
                                         this.koeffX = 1.05f - ((relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition - 0.15f)/1.5f);
                                     } else{
                                         if (relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition < 0.45f) {
                                             this.koeffX = 0.95f;
                                         } else{
                                             if (relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition < 0.6f) {
                                                 this.koeffX = 0.95f + ((relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition - 0.45f)/2f);
                                             } else{
                                                 if (relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition < 0.75f) {
                                                     this.koeffX = 1.025f - ((relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition - 0.6f) / 6f);

                                                 } else{
                                                     this.koeffX = 1;
                                                 }
                                             }
                                         }
                                     }
                                 }
                                 this.mMatrixFrame.setScale(this.koeffX, this.koeffX, this.mWidthPicture / 2, this.mHeightPicture / 2);
                                 this.mDrawPath.transform(this.mMatrixFrame);
                                 if (this.mCanvasFrame != null) {
                                     this.mCanvasFrame.drawPath(mDrawPath, this.mPaint1);
                                 }
                             }
                         }
                     } else {
                        if (this.mCanvasFrame != null) {
                            if (this.bmp0 != null && this.mPaint1 != null) {
                                this.mCanvasFrame.drawBitmap(this.bmp0, mEmptyMatrix, null);

                                if (relFrame*this.mTimeFrame*1.f / this.mTimeForOneTransition > 0.5f){
                                    this.mPaint2.setAlpha((int)(255*((2f*relFrame*this.mTimeFrame) / this.mTimeForOneTransition - 1)));
                                    if (this.mCanvasFrame != null) {
                                        if (this.bmp1 != null) {
                                            this.mCanvasFrame.drawBitmap(this.bmp1, mEmptyMatrix, this.mPaint2);
                                        }
                                    }

                                }
                                this.mDrawPath.reset();
                                if (this.mCurrentTransition == ListConstants.TRANSITION_LOVE_4) {
                                    this.mDrawPath.addPath(love4Path);
                                } else if (this.mCurrentTransition == ListConstants.TRANSITION_KUPIDON) {
                                    this.mDrawPath.addPath(cupidPath);
                                }
                                else if (this.mCurrentTransition == ListConstants.TRANSITION_ROSE) {
                                    this.mDrawPath.addPath(rosePath);
                                }

                                float kScale =  2.f * relFrame * this.mTimeFrame / this.mTimeForOneTransition + 0.01f;
                                koeffX = kScale;
                                this.mMatrixFrame.setScale(kScale, kScale, this.mWidthPicture / 2, this.mHeightPicture / 2);
                                this.mDrawPath.transform(this.mMatrixFrame);
                                if (this.mCanvasFrame != null) {
                                    this.mCanvasFrame.drawPath(mDrawPath, this.mPaint1);
                                }
                            }
                        }
                    }
                }
            }
        // Remembers the step drawn so preview can skip repeated requests for the same frame.
        mPrevFrame = relFrame;
    }

    /**
     * Playback is over once transitions have begun for all photos but the last: with 3 photos,
     * once mIndexTransition reaches 2. In preview, the activity's play toggle and the flag change
     * are posted to the main looper. When saving, the flag is cleared at once so the export loop
     * sees it.
     */
    private boolean checkFinishPlaying(boolean isSaving) {
        if (!(mIndexTransition < getQuantityOfFiles()-1)) {
            if (!isSaving) {
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) mContext).playOrStop();
                        mStartPlay = false;
                    }
                });
            } else {
                mStartPlay = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Flips src1 out and src2 in about the vertical centre line at offset (dX, dY). The first half
     * scales src1 horizontally by 1 - 2t while one edge grows and the other shrinks by up to an
     * eighth of the height, mimicking perspective. The second half draws src2 with scale 2t - 1
     * and the taper unwinding. At t = 0.25 the scale is 0.5 and the taper 0.0625. Both halves use
     * src1's size, so src2 must match it.
     */
    private void setBitmapTransition(int relFrame, Bitmap src1, Bitmap src2, float dX, float dY, boolean toRight) {
        float koeff;
        if (!toRight) {
            koeff = 2.f * this.mTimeFrame * relFrame / this.mTimeForOneTransition;// ratio 0 .. 2
            float koeff2 = this.mTimeFrame * relFrame * 1.f / this.mTimeForOneTransition / 4;// ratio 0 .. 1/4
            if (relFrame * this.mTimeFrame < this.mTimeForOneTransition / 2) {

                float newPoints[] = {0, 0, 0, src1.getHeight(), src1.getWidth(), src1.getHeight(), src1.getWidth(), 0};
                float newPoints2[] = {0, src1.getHeight() * koeff2, 0, src1.getHeight() * (1 - koeff2), src1.getWidth(), src1.getHeight() * (1 + koeff2), src1.getWidth(), src1.getHeight() * (-koeff2)};
                this.mMatrixFrame.setPolyToPoly(newPoints, 0, newPoints2, 0, 4);
                this.mMatrixFrame.postScale(1 - koeff, 1, src1.getWidth() / 2, src1.getHeight() / 2);
                this.mMatrixFrame.postTranslate(dX, dY);

            } else {
                koeff2 = 1 / 4f - koeff2;
                float newPoints[] = {0, 0, 0, src1.getHeight(), src1.getWidth(), src1.getHeight(), src1.getWidth(), 0};
                float newPoints2[] = {0, src1.getHeight() * (-koeff2), 0, src1.getHeight() * (1 + koeff2), src1.getWidth(), src1.getHeight() * (1 - koeff2), src1.getWidth(), src1.getHeight() * (koeff2)};

                this.mMatrixFrame.setPolyToPoly(newPoints, 0, newPoints2, 0, 4);
                this.mMatrixFrame.postScale(koeff - 1, 1, src1.getWidth() / 2, src1.getHeight() / 2);
                this.mMatrixFrame.postTranslate(dX, dY);
            }
        } else {
            koeff = 2.f * this.mTimeFrame * relFrame / this.mTimeForOneTransition;// ratio 0 .. 2
            float koeff2 = this.mTimeFrame * relFrame * 1.f / this.mTimeForOneTransition / 4;// ratio 0 .. 1/4
            if (relFrame * this.mTimeFrame < this.mTimeForOneTransition / 2) {
                float newPoints[] = {0, 0, 0, src1.getHeight(), src1.getWidth(), src1.getHeight(), src1.getWidth(), 0};
                float newPoints2[] = {0, src1.getHeight() * (-koeff2), 0, src1.getHeight() * (1 + koeff2), src1.getWidth(), src1.getHeight() * (1 - koeff2), src1.getWidth(), src1.getHeight() * (koeff2)};
                this.mMatrixFrame.setPolyToPoly(newPoints, 0, newPoints2, 0, 4);
                this.mMatrixFrame.postScale(1 - koeff, 1, src1.getWidth() / 2, src1.getHeight() / 2);
                this.mMatrixFrame.postTranslate(dX, dY);
            } else {
                koeff2 = 1 / 4f - koeff2;
                float newPoints[] = {0, 0, 0, src1.getHeight(), src1.getWidth(), src1.getHeight(), src1.getWidth(), 0};
                float newPoints2[] = {0, src1.getHeight() * (koeff2), 0, src1.getHeight() * (1 - koeff2), src1.getWidth(), src1.getHeight() * (1 + koeff2), src1.getWidth(), src1.getHeight() * (-koeff2)};
                this.mMatrixFrame.setPolyToPoly(newPoints, 0, newPoints2, 0, 4);
                this.mMatrixFrame.postScale(koeff - 1, 1, src1.getWidth() / 2, src1.getHeight() / 2);
                this.mMatrixFrame.postTranslate(dX, dY);
            }
        }
        if (relFrame * this.mTimeFrame < this.mTimeForOneTransition / 2) {
            mCanvasFrame.drawBitmap(src1, mMatrixFrame, null);
        } else {
            mCanvasFrame.drawBitmap(src2, mMatrixFrame, null);
        }
    }

    /**
     * Turns an absolute frame number into a frame within the current stage while saving. It relies
     * on mIndexTransition already counting the current transition. With 75 show frames, 25
     * transition frames and mIndexTransition 1, frame 80 gives 5 and frame 130 gives 105 - 25 = 80
     * - 50 = 30. Frames inside the first show are returned unchanged.
     */
    public int getRelativeFrameFromAbsolute(int frame) {
        if (frame >= mFramesShow){
            int rel;
            int framesInOneMontadge = (mFramesShow+ mFramesTransition);
            rel = frame - (framesInOneMontadge * (mIndexTransition - 1)) - mFramesShow;
            // Past the transition's frames the number falls in the following show, so the
            // transition length is taken off.
            if (rel > mFramesTransition) rel = rel - mFramesTransition;
            frame = rel;
        }
        return frame;
    }

    /**
     * Total frames: every photo's show plus one transition between each pair. Three photos at 75
     * and 25 frames give 275.
     */
    public int getAllFrames(){
        return mFramesShow*getQuantityOfFiles()+ mFramesTransition*(getQuantityOfFiles()-1);
    }

    /**
     * Length in seconds: 275 frames at 40 ms give 11.
     */
    public float getCommonTime(){
        return getAllFrames()*1.f*mTimeFrame/1000;
    }

    public void stopPlay(){
        mStartPlay = false;
    }

    /**
     * Returns the frame to display or save. When playing or saving, it starts missing slot loads
     * and waits until the needed photos and the prefetch are ready. It then works out the step
     * within the stage, switches stage when the stage is complete, and draws the step. The same
     * bitmap objects are reused and redrawn on later calls.
     */
    public Bitmap getBmpFrame(boolean isSaving, int frameNumber) {
        // Paused preview: returns the last composed frame, or the first photo, or null, without
        // starting any load.
        if ((!mStartPlay)&&(!isSaving)){
            if (bmpFrame != null) return bmpFrame;
            else{
            if (bmp0 != null) return bmp0; else return null;
            }
        }
        // Slot 0 is requested first because this call sets mLastIndexForLoading. After startPlay,
        // slot 0 gets photo 0, which makes the slot 1 request below ask for photo 1.
        if (bmp0 == null ) {
            if (mStatusBmp0 == ListConstants.STATUS_BITMAP_EMPTY)
                loadImageMinorThread(mLastIndexForLoading, 0, false);
        }
        if (bmp1 == null ) {
            if (mStatusBmp1 == ListConstants.STATUS_BITMAP_EMPTY)
                 loadImageMinorThread(mLastIndexForLoading + 1, 1, false);
        }
        // Nothing can be composed without the current photo. A show with more than one photo also
        // needs the incoming one.
        if (bmp0 == null) {
            return null;
        }
        if ((mPhotos.size() > 1)&&(bmp1 == null)){
            return null;
        }

        // The photo after the current pair is prefetched into slot 2 before composing. While it is
        // missing or still loading, preview keeps showing the previous frame (null if none), and
        // saving gets null for this frame number.
        if (bmpNext == null && (mLastIndexForLoading < getQuantityOfFiles() - 1
                || mStatusBmp2 == ListConstants.STATUS_BITMAP_PROCESSING)) {
            if (mStatusBmp2 == ListConstants.STATUS_BITMAP_EMPTY)
                loadImageMinorThread(mLastIndexForLoading + 1, 2, false);
            if (!isSaving) {
                return this.bmpFrame;
            } else {
                return null;
            }
        }

        // The output buffer is created once per reset as a mutable copy of the current photo, so a
        // show starts by displaying it.
        if (bmpFrame == null){
            Bitmap.Config config = bmp0.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_4444;
            }
            try {
                bmpFrame = bmp0.copy(config, true);
            }  catch(OutOfMemoryError err) {
                ((MainActivity)mContext).outOfMemoryError();
            }
            if (bmpFrame == null) return null;
            mCanvasFrame = new Canvas(bmpFrame);
        }

        // Prepares per-effect data such as strips, cells or shaders the first time both photos are
        // available.
        if (!mWasInitData) initDataFrame();

        int relFrame;
        if (isSaving) {
            commonFrameNumber = frameNumber;
            relFrame = getRelativeFrameFromAbsolute(frameNumber);
        } else{
            // Preview derives the step from elapsed time: 1030 ms at 40 ms frames gives step 25.
            // Frames skipped while the thread was busy are not drawn.
            relFrame = (int) Math.floor((System.currentTimeMillis() - startTimeTransation) / mTimeFrame);
        }
        boolean needUpdate = false;
        // A stage ends when its frame count is reached while saving, or its duration has passed in
        // preview.
        if (isSaving) {

            if (mStage == ListConstants.BITMAP_STAGE.SHOW) {
                if (relFrame >= mFramesShow){
                    needUpdate = true;
                } else {
                    needUpdate = false;
                }
            } else if (mStage == ListConstants.BITMAP_STAGE.TRANSITION) {
                if (relFrame >= mFramesTransition){
                    needUpdate = true;
                } else {
                    needUpdate = false;
                }
            }
        } else
        {
            if (mStage == ListConstants.BITMAP_STAGE.SHOW){
                if ((System.currentTimeMillis() - startTimeTransation) >= mTimeForShowPhoto){
                    needUpdate = true;
                } else {
                    needUpdate = false;
                }
            } else if((mStage == ListConstants.BITMAP_STAGE.TRANSITION)){
               if ((System.currentTimeMillis() - startTimeTransation) >= mTimeForOneTransition){
                    needUpdate = true;
                } else {
                    needUpdate = false;
                }
            }
        }

        if (needUpdate) {
            // A single photo never gets a transition, so playback ends when its show stage ends.
            if (getQuantityOfFiles() == 1) {
                if (checkFinishPlaying(isSaving)) {
                    return bmpFrame;
                }
            }

            // Finishes the ending stage cleanly. After a transition the incoming photo is painted
            // whole, so no half-drawn step remains before the next show.
            if (mStage == ListConstants.BITMAP_STAGE.SHOW) {
                updateFrame(mTimeForShowPhoto/mTimeFrame);
            } else {
                this.mCanvasFrame.drawBitmap(this.bmp1, new Matrix(), null);
                mPrevFrame = mTimeForOneTransition/mTimeFrame;
            }
            if (mStage == ListConstants.BITMAP_STAGE.TRANSITION) {
                mStage = ListConstants.BITMAP_STAGE.SHOW;
            } else {
                mStage = ListConstants.BITMAP_STAGE.TRANSITION;
            }


            // Entering a transition after the first one shifts the pipeline: bmp1 becomes bmp0 and
            // the prefetched bmpNext becomes bmp1. Slot 2 is then emptied so the following photo
            // can be prefetched and waited for. At index 0, slots 0 and 1 already hold photos 0
            // and 1.
            if (mStage == ListConstants.BITMAP_STAGE.TRANSITION) {
                if (mIndexTransition > 0) {
                    if (bmp1 != null) {
                        try {
                            bmp0 = bmp1.copy(bmp1.getConfig(), true);
                        } catch (OutOfMemoryError err) {
                            ((MainActivity) mContext).outOfMemoryError();
                            return null;
                        }
                    }
                    if (bmpNext != null) {
                        try {
                            bmp1 = bmpNext.copy(bmpNext.getConfig(), true);
                        } catch (OutOfMemoryError err) {
                            ((MainActivity) mContext).outOfMemoryError();
                            return null;
                        }
                        mStatusBmp2 = ListConstants.STATUS_BITMAP_EMPTY;
                        bmpNext = null;
                    }
                }
                // Picks this transition's effect by the current count, builds its data, then
                // counts it. The count stops at the last photo index.
                updateCurrentTransition();
                initDataFrame();
                if (mIndexTransition < mPhotos.size() - 1) {
                    mIndexTransition += 1;
                }
            }
            else {
                // A show has just started. When every transition has already begun, this is the
                // last photo and playback ends.
                if (checkFinishPlaying(isSaving)) {
                    return bmpFrame;
                }

            }

            // After the shift, slot 2 is empty and is filled with the photo following the last one
            // requested.
            if ((mStatusBmp2 == ListConstants.STATUS_BITMAP_EMPTY)&&(mLastIndexForLoading < getQuantityOfFiles() - 1)) {
                loadImageMinorThread(mLastIndexForLoading + 1, 2, false);
            }
            // Restarts the stage clock and draws step 0 of the new stage.
            startTimeTransation = System.currentTimeMillis();
            updateFrame(0);
        }
        else if (!isSaving) {
            // Preview draws only when a new step index has arrived, while saving draws every
            // requested frame.
            if (relFrame > mPrevFrame) {
                updateFrame(relFrame);
            }
        }
        else{
            updateFrame(relFrame);
        }
        if (!isSaving) {
            return bmpFrame;
        } else{
            // Text timing is in milliseconds: frame 50 at 40 ms is 2000 ms. When text is due, the
            // frame is copied into a second buffer and the text is drawn there through
            // mTransMatrix, so bmpFrame stays free of text for the next effect step.
            if (mTextManager.checkTimeForDraw(commonFrameNumber*mTimeFrame)){
                if (bmpFrameWithText == null) {
                    bmpFrameWithText = bmpFrame.copy(bmpFrame.getConfig(), true);
                    mCanvasFrameWithText = new Canvas(bmpFrameWithText);
                } else {
                    if (mCanvasFrameWithText == null) {
                        mCanvasFrameWithText = new Canvas(bmpFrameWithText);
                    }
                    mCanvasFrameWithText.drawBitmap(bmpFrame, mEmptyMatrix, null);
                }
                mTextManager.drawText(mCanvasFrameWithText, mTransMatrix, commonFrameNumber*mTimeFrame);
                return bmpFrameWithText;
            } else{
                return bmpFrame;
            }
        }
    }

    /**
     * Resets as stopped and starts loading the first photo into slot 0 from a new thread. With
     * bmpFrame null, the paused path of getBmpFrame returns that photo once it arrives.
     */
    public void showFirstBmp() {
        startPlay(false);
        mStartPlay = false;

        if (bmp0 == null ) {
            if (mStatusBmp0 == ListConstants.STATUS_BITMAP_EMPTY)
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadImageMinorThread(mLastIndexForLoading, 0, false);
                    }
                }).start();
        }
        bmpFrame = null;
    }
    /**
     * Prepares data for the effect of the transition just entered. The flag is set first, so an
     * out-of-memory return still counts as done.
     */
    private void initDataFrame() {
        mWasInitData = true;
        // Refills all 100 grid cells as [column, row] and paints bmp0 onto the frame. The
        // rectangle effect copies bmp1 cells over it without clearing.
        if (mCurrentTransition == ListConstants.TRANSITION_APPEAR_RECTS) {
            //create rectangles
            listOfRectIndexes.clear();

            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 10; j++) {
                    ArrayList<Integer> cell = new ArrayList<>();
                    cell.add(i);
                    cell.add(j);
                    listOfRectIndexes.add(cell);
                }
            }

            if (bmp0 != null) {
                mCanvasFrame.drawBitmap(bmp0, new Matrix(), null);
            }
        } else  if ((mCurrentTransition == ListConstants.TRANSITION_FRAGMET_TURNING_LEFT) ||
                (mCurrentTransition == ListConstants.TRANSITION_FRAGMET_TURNING_RIGHT)) {
            // Cuts both photos into ten strips of width w/10 and full height, at matching
            // positions. On out-of-memory the activity is notified and the lists stay partly
            // filled, and updateFrame draws only pairs present in both.
            if ((bmp1 != null) && (bmp0 != null)) {
                fragmentsBmp0.clear();
                fragmentsBmp1.clear();
                int width = (int) (this.mWidthPicture * 1.f / 10);
                int height = this.mHeightPicture;
                for (int i = 0; i < 10; i++) {
                    Bitmap.Config config = bmp0.getConfig();
                    if (config == null) {
                        config = Bitmap.Config.ARGB_4444;
                    }
                    try {
                        Bitmap b = Bitmap.createBitmap(width, height, config);
                        Canvas canvas = new Canvas(b);
                        Rect srcRect = new Rect(i * width, 0, (i + 1) * width, height);
                        Rect dstRect = new Rect(0, 0, width, height);
                        canvas.drawBitmap(bmp0, srcRect, dstRect, null);
                        fragmentsBmp0.add(b);
                        Bitmap.Config configNext;
                        try{
                            configNext = bmp1.getConfig();
                        } catch (Exception e){
                            configNext = Bitmap.Config.ARGB_4444;
                        }
                        if (configNext == null){
                            configNext = Bitmap.Config.ARGB_4444;
                        }
                        b = Bitmap.createBitmap(width, height, configNext);
                        canvas = new Canvas(b);
                        canvas.drawBitmap(bmp1, srcRect, dstRect, null);
                        fragmentsBmp1.add(b);
                    }  catch(OutOfMemoryError err) {
                        ((MainActivity)mContext).outOfMemoryError();
                        return;
                    }
                }
            }
        } else if ((mCurrentTransition == ListConstants.TRANSITION_SLIDE_BAR_UP) || (mCurrentTransition == ListConstants.TRANSITION_SLIDE_BAR_DOWN)){
            // Cuts bmp0 into ten strips and gives each a random start delay of up to 0.33.
            if ( bmp0 != null) {
                fragmentsBmp0.clear();
                fragmentsShift.clear();
                int width = (int) (this.mWidthPicture * 1.f / 10);
                int height = this.mHeightPicture;
                for(int i = 0; i < 10; i++){
                    Bitmap b = Bitmap.createBitmap(width, height, bmp0.getConfig());
                    Canvas canvas = new Canvas(b);
                    Rect srcRect = new Rect(i*width, 0, (i+1)*width, height );
                    Rect dstRect = new Rect(0, 0, width, height);
                    canvas.drawBitmap(bmp0, srcRect, dstRect, null);
                    fragmentsBmp0.add(b);
                    float shift = (randomGeneator.nextFloat()) *0.33f;        //0..0.33f
                    fragmentsShift.add(shift);
                }

            }
        } else if (mCurrentTransition == ListConstants.TRANSITION_CIRCLE_APPEAR ||
                mCurrentTransition == ListConstants.TRANSITION_HEART_APPEAR ||
                mCurrentTransition == ListConstants.TRANSITION_STAR ||
                mCurrentTransition == ListConstants.TRANSITION_LIPS ||
                mCurrentTransition == ListConstants.TRANSITION_SNOWFLAKE1 ||
                mCurrentTransition == ListConstants.TRANSITION_SNOWFLAKE2 ||
                mCurrentTransition == ListConstants.TRANSITION_TREE ||
                mCurrentTransition == ListConstants.TRANSITION_LOVE_4 ||
                mCurrentTransition == ListConstants.TRANSITION_KUPIDON ||
                mCurrentTransition == ListConstants.TRANSITION_ROSE ||
                mCurrentTransition == ListConstants.TRANSITION_BURNING_HEART ||
                mCurrentTransition == ListConstants.TRANSITION_PULSATION ||
                mCurrentTransition == ListConstants.TRANSITION_RABBIT ||
                mCurrentTransition == ListConstants.TRANSITION_EASTER) {
            // Shape effects fill their mask with bmp1 through mPaint1. mPaint2 is fresh at full
            // alpha for the incoming fade. If bmp1 is missing, mPaint1 keeps its previous shader.
            if (bmp1 != null) {
                mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint1.setShader(new BitmapShader(bmp1, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
            mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        } else if (mCurrentTransition == ListConstants.TRANSITION_CHANGE_TRANSPARENCY) {
            // The cross-fade sets both alphas every frame, so only a plain paint is needed here.
            mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        } else
            if (mCurrentTransition == ListConstants.TRANSITION_CIRCLE_DISAPPEAR) {
            // The shrinking disc is filled with the outgoing photo.
            if (bmp0 != null){
                mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint1.setShader(new BitmapShader(bmp0, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
        }else if (mCurrentTransition == ListConstants.TRANSITION_PAGE_TURNING) {
             // The remaining page is filled with bmp0 through mPaint1, and mPaint2 is reset so
             // updateFrame can give it the fold gradient.
             if (bmp0 != null){
                 mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
                 mPaint1.setShader(new BitmapShader(bmp0, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                 mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                 mPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
                 mPaint3.setColor(Color.GRAY);
                 mPaint3.setStrokeWidth(4);
                 mPaint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
                 mPaint4.setColor(Color.GRAY);
                 mPaint4.setStrokeWidth(2);
             }
        }
    }

    /**
     * Converts the stored transition time back to the setter's relative units. This is the inverse
     * of the setter up to the rounding to whole frames.
     */
    public int getRelativeTimeForOneTransition(){
        return ListConstants.TIME_FOR_ONE_TRANSITION_DENOMINATOR * mTimeForOneTransition / 1000;
    }

    /**
     * Converts the stored display time back to the setter's relative units.
     */
    public int getRelativeTimeForShowPhoto(){
        return ListConstants.TIME_FOR_ONE_PHOTO_DENOMINATOR * mTimeForShowPhoto / 1000;
    }

    /**
     * Converts relative units to milliseconds with integer division, then rounds down to whole
     * frames, so a raw 1010 ms with 40 ms frames gives 25 frames and 1000 ms. mTimeFrame must
     * already be set.
     */
    public void setRelativeTimeForOneTransition(int relTime){
        mTimeForOneTransition =((int)(((float)(relTime * 1000 / ListConstants.TIME_FOR_ONE_TRANSITION_DENOMINATOR) / (float)mTimeFrame)))*mTimeFrame;
        mFramesTransition = (int)(((float)(relTime * 1000 / ListConstants.TIME_FOR_ONE_TRANSITION_DENOMINATOR) / (float)mTimeFrame));
    }

    /**
     * Same conversion and rounding as the transition setter, for the display time and frame count
     * of one photo.
     */
    public void setRelativeTimeForShowPhoto(int relTime){
        mTimeForShowPhoto=((int)(((float)(relTime * 1000 / ListConstants.TIME_FOR_ONE_PHOTO_DENOMINATOR) / (float)mTimeFrame)))*mTimeFrame;
        mFramesShow = (int)(((float)(relTime * 1000 / ListConstants.TIME_FOR_ONE_PHOTO_DENOMINATOR) / (float)mTimeFrame));
    }

    public int getTimeForOneTransition(){
        return mTimeForOneTransition;
    }

    public int getTimeForShowPhoto(){
        return mTimeForShowPhoto;
    }

    public boolean isPlay() {
        return mStartPlay;
    }

    /**
     * Stores the preview scale and screen size, then recomputes the frame size at that scale. The
     * text origin is placed so the export-size frame, scaled by scaleShow / scaleSaving, sits
     * centred on screen. A 1080 screen width with a 720 export width and a ratio of 1 gives x =
     * 180.
     */
    public void setScreenScale(float scale, float screenWidth, float screenHeight) {
        scaleShow = scale;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        setCurrentScale(scale);
        if (mTextManager != null){
            mTextManager.setInitPosition((mScreenWidth - scaleShow/scaleSaving*mSaveWidthPicture)/2,
                    (mScreenHeight - scaleShow/scaleSaving*mSaveHeightPicture)/2);
        }
    }

    public int getRate() {
        return mCurrentRate;
    }

    /**
     * Picks the export size for the aspect rate. An unknown rate leaves the previous size. The
     * frame size is not recomputed here, so a scale setter must follow.
     */
    public void setRate(int rate){
        mCurrentRate = rate;
        if (mCurrentRate == ListConstants.RATE_1_1){
            mSaveWidthPicture = ListConstants.DEFAULT_WIDTH_1;
            mSaveHeightPicture = ListConstants.DEFAULT_HEIGHT_1;
        } else
        if (mCurrentRate == ListConstants.RATE_4_3){
            mSaveWidthPicture = ListConstants.DEFAULT_WIDTH_2;
            mSaveHeightPicture = ListConstants.DEFAULT_HEIGHT_2;
        } else
        if (mCurrentRate == ListConstants.RATE_3_4) {
            mSaveWidthPicture = ListConstants.DEFAULT_WIDTH_3;
            mSaveHeightPicture = ListConstants.DEFAULT_HEIGHT_3;
        } else
        if (mCurrentRate == ListConstants.RATE_16_9) {
            mSaveWidthPicture = ListConstants.DEFAULT_WIDTH_4;
            mSaveHeightPicture = ListConstants.DEFAULT_HEIGHT_4;
        } else
        if (mCurrentRate == ListConstants.RATE_9_16) {
            mSaveWidthPicture = ListConstants.DEFAULT_WIDTH_5;
            mSaveHeightPicture = ListConstants.DEFAULT_HEIGHT_5;
        }
    }

    /**
     * Stores the saving scale before setCurrentScale, so the text matrix uses the new ratio, and
     * resizes frames to the saving size.
     */
    public void setSavingScale(float scaleSaving) {
        this.scaleSaving = scaleSaving;
        setCurrentScale(scaleSaving);
    }

    /**
     * Stores the preview scale first, then resizes frames to it.
     */
    public void setShowScale(float scaleShow){
        this.scaleShow = scaleShow;
        setCurrentScale(scaleShow);
    }

    public float getScaleShow(){
        return scaleShow;
    }
    public float getScaleSaving() {
        return scaleSaving;
    }

    /**
     * Frame size is scale times export size, truncated: 720x1280 at 0.5 gives 360x640 and a half
     * diagonal of about 367. It refreshes the polygon source corners and rebuilds every shape
     * mask, reading each SVG resource again.
     */
    public void setCurrentScale(float scale){
        mCurrentScale = scale;
        mWidthPicture = (int)(scale*mSaveWidthPicture);
        mHeightPicture = (int)(scale*mSaveHeightPicture);
        mTransMatrix.reset();
        // Text matrix: scale by the preview-to-saving ratio, then translate so the scaled export
        // frame is centred on the screen.
        mTransMatrix.postScale(scaleShow/scaleSaving, scaleShow/scaleSaving);
        mTransMatrix.postTranslate((mScreenWidth - scaleShow/scaleSaving*mSaveWidthPicture)/2, (mScreenHeight - scaleShow/scaleSaving*mSaveHeightPicture)/2);

        int width = mWidthPicture;
        int height = mHeightPicture;
        this.mDiagonalPicture = (float) (Math.sqrt(width*width + height*height)/2);
        srcPoints[3] = height;
        srcPoints[4] = width;
        srcPoints[5] = height;
        srcPoints[6] = width;
        setHeartPath();
        setStarPath();
        setLipsPath();
        setSnowFlake1Path();
        setSnowFlake2Path();
        setTreePath();
        setFireAnimPath();
        setLove_4();
        setCupidPath();
        setRosePath();
        setRabbitPath();
        setEasterPath();

    }

    public Matrix getTransMatrix(){
        return mTransMatrix;
    }

    public ArrayList<Transition> getTransitions(){
        return mTransition;
    }

    /**
     * Returns null for an index outside the list.
     */
    public Transition getTransitionByNumber(int currentPhotoNumber) {
        if ((currentPhotoNumber < mTransition.size()) && (currentPhotoNumber >= 0)){
           return mTransition.get(currentPhotoNumber);
        } else{
            return null;
        }

    }

    public ArrayList<Integer> getSubTransitions(){
        return mSubTransition;
    }

    /**
     * Only the background colour of transitions is handled, and other properties are ignored.
     */
    public void setCurrentVal(ListConstants.PROPERTIES property, int valParam){
        if (property == ListConstants.PROPERTIES.BCK_COLOR_TRANSITION){
            mBckColor = valParam;
        }
    }

    public int getBckColor() {
        return mBckColor;
    }

    /**
     * Index -1 changes the crop mode of every photo, and an index past the list is ignored. Photos
     * already in slots keep their loaded pixels until reloaded.
     */
    public void setCropProp(int index, int cropType){
        if (index == -1) {
            for (SelectedPhoto ph : mPhotos) {
                ph.setTypeCropPhoto(cropType);
            }
        } else {
            if (index < mPhotos.size())
                mPhotos.get(index).setTypeCropPhoto(cropType);
        }
    }

    /**
     * Storing crop parameters also switches the photo to hand-crop mode, which makes loaders use
     * the parameters' loading scale.
     */
    public void setCropParams(int index, ParamsCropPhoto params){
        if (index < mPhotos.size()){
            mPhotos.get(index).setTypeCropPhoto(ListConstants.HANDY_CROP_PHOTO);
            mPhotos.get(index).setParamsCropPhoto(params);
        }
    }

    public int getQuantityOfFiles(){
        return mPhotos.size();
    }

    public ArrayList<SelectedPhoto> getFiles(){
        return mPhotos;
    }
    /**
     * Start time in milliseconds of transition k: k+1 shows and k transitions precede it. With
     * 3000 ms shows and 1000 ms transitions, k = 2 gives 11000.
     */
    public int getTimeFromTransitionNumber(int currentTransitionPressed) {
        return (mTimeForOneTransition*currentTransitionPressed + mTimeForShowPhoto*(currentTransitionPressed + 1));
    }
    public void selectAllPhoto() {
        for(int i = 0; i < mPhotos.size(); i++){
            mPhotos.get(i).setSelect(true);
        }
    }

    public void unSelectAllPhoto() {
        for(int i = 0; i < mPhotos.size(); i++){
            mPhotos.get(i).setSelect(false);
        }
    }

    /**
     * Makes one photo the only selected one. An out-of-range index leaves selection unchanged.
     */
    public void setActivePhoto(int activePhoto) {
        if((activePhoto < 0)||(activePhoto >= mPhotos.size())) return;
        unSelectAllPhoto();
        mPhotos.get(activePhoto).setSelect(true);
    }

    public void checkTextTime() {
        mTextManager.checkTime();
    }

    /**
     * Returns a BitmapDrawable's own bitmap directly. Other drawables are rendered into a new
     * ARGB_4444 bitmap of their intrinsic size. A drawable reporting no intrinsic size, such as a
     * colour drawable, gets a 1x1 bitmap. Callers pass the result to loadingBmpIn, which draws it
     * into a new bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444); //Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public int getFps(){
        return mFps;
    }
}
