/*
 * Holds the app's shared constants: enums for transition directions, bitmap stages, text modes,
 * music sources and property panels, and int, float and string values for request codes,
 * transition ids, preference keys, slider ranges, default frame sizes and timing. Nothing here
 * holds logic. Many fields are public static but not final, so an assignment anywhere changes the
 * value for every reader, and they are not compile-time constants, so they cannot serve as switch
 * case labels.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker;

public class ListConstants {

    /**
     * Code that uses ordinal() or stored ordinals of these enums depends on declaration order, so
     * reordering or inserting constants changes those numbers.
     */
    public enum TYPE_SUB_TRANSITION {TO_LEFT, TO_RIGHT, TO_BOTTOM, TO_TOP, APPEAR, DISAPPEAR};
    public enum BITMAP_STAGE {SHOW, TRANSITION};
    public enum TEXT_MODE {NONE, INPUT_NEW_TEXT, EDIT_EXIT_TEXT};
    public enum TYPE_MUSIC {WITHOUT, DEFAULT, USER_SELECT, RECORD, OWN_USER_SELECT};
    public enum PROPERTIES { MAIN, TEXT, PHOTO, TRANSITION, MUSIC, RECORD_MUSIC, TIME, TIME_FOR_PHOTO,
                             TIME_OF_TRANSITION, BCK_COLOR_TRANSITION, ALIGN, TEXTSIZE,COLOR_FILLING,
                             TEXT_TRANSPARENCY, BCK, BCK_COLOR, BCK_TRANSPARENCY, ROTATETEXT, TEXT_MOTION,
                             TEXT_MOTION_UP, TEXT_MOTION_DOWN, TEXT_MOTION_LEFT, TEXT_MOTION_RIGHT,
                             FONT, TEXTPROPS, CROPPHOTO, HANDYCROP, PROPS, RATE, EFFECT_ZOOM, EFFECT_SHIFT,
                             SHADOW, SHADOW_SIZE, SHADOW_COLOR, SHADOW_TRANSPARENCY, SHADOW_SHIFT,
                             STROKE, STROKE_SIZE, STROKE_COLOR, STROKE_TRANSPARENCY, YOUR_COLOR, ROTATEPHOTO, VISUALIZATION, RATIO_PROP, FIRST_CROP};

    /**
     * Extensions are lowercase and include the leading dot. The array reference is final, but its
     * elements can still be reassigned.
     */
    public static final String[] audioTypes = {".mp3", ".m4a", ".ogg", ".wav", ".aac"};

    /**
     * The values 0 to 4 are distinct, so one int can hold exactly one of these modes at a time.
     */
    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int ZOOM = 2;
    public static final int ROTATE = 3;
    public static final int SCALE = 4;
    public static final int MAX_DURATION = 500;

    /**
     * FILE_SELECT shares the value 2 with ZOOM, so values from these two groups must not be
     * compared with each other.
     */
    public static final int FILE_SELECT = 2;
    public static final int ONE_FILE_SELECT = 3;

    public static final int EMPTY_COLOR = 100;

    public static final int CAMERA_RESULT = 0;
    public static final int GALLERY_RESULT = 1;

    /**
     * Permission request codes run from 121 to 129, but 125 is taken by AUDIO_GALLERY_REQUEST_CODE
     * and 122 is unused, so pick a new code that avoids both.
     */
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 121;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 124;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;
    public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 126;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA_AND_RECORD = 127;
    public static final int MY_PERMISSIONS_REQUEST_WAKE_LOCK = 128;
    public static final int MY_PERMISSIONS_REQUEST_STORAGE_33 = 129;


    public static final int PERMISSION_REQUEST_CODE = 4;
    public static final int AUDIO_GALLERY_REQUEST_CODE = 125;

    /**
     * Transition ids are not contiguous: 14 to 16, 43, 44 and 47 are absent. Treat them as a set
     * of ids and do not loop over them as an index range.
     */
    public static int TRANSITION_TO_LEFT = 1;
    public static int TRANSITION_TO_RIGHT = 2;
    public static int TRANSITION_TO_TOP = 3;
    public static int TRANSITION_TO_BOTTOM = 4;
    public static int TRANSITION_SLIDE_ONE_BY_ONE_TO_LEFT = 5;
    public static int TRANSITION_SLIDE_ONE_BY_ONE_TO_RIGHT = 6;
    public static int TRANSITION_SLIDE_ONE_BY_ONE_TO_TOP = 7;
    public static int TRANSITION_SLIDE_ONE_BY_ONE_TO_BOTTOM = 8;
    public static int TRANSITION_TURNING_LEFT = 9;
    public static int TRANSITION_TURNING_RIGHT = 10;
    public static int TRANSITION_FRAGMET_TURNING_LEFT = 11;
    public static int TRANSITION_FRAGMET_TURNING_RIGHT = 12;
    public static int TRANSITION_CUBE_LEFT = 13;

    public static int TRANSITION_PYRAMID_LEFT = 17;
    public static int TRANSITION_PYRAMID_RIGHT = 18;
    public static int TRANSITION_PYRAMID_TOP = 19;
    public static int TRANSITION_PYRAMID_BOTTOM = 20;
    public static int TRANSITION_GALLERY_LEFT = 21;
    public static int TRANSITION_GALLERY_RIGHT = 22;
    public static int TRANSITION_CHANGE_PHOTO_LEFT = 23;
    public static int TRANSITION_CHANGE_PHOTO_RIGHT = 24;
    public static int TRANSITION_CHANGE_TRANSPARENCY = 25;
    public static int TRANSITION_RADIAL_TRANSPARENCY = 26;
    public static int TRANSITION_LINEAR_TRANSPARENCY = 27;
    public static int TRANSITION_APPEAR_RECTS = 28;
    public static int TRANSITION_SLIDE_BAR_UP = 29;
    public static int TRANSITION_SLIDE_BAR_DOWN = 30;
    public static int TRANSITION_CIRCLE_APPEAR = 31;
    public static int TRANSITION_CIRCLE_DISAPPEAR = 32;
    public static int TRANSITION_HEART_APPEAR = 33;
    public static int TRANSITION_PAGE_TURNING = 34;
    public static int TRANSITION_RAND = 35;
    public static int TRANSITION_WITHOUT = 36;
    public static int TRANSITION_STAR = 37;
    public static int TRANSITION_FLOWER = 38;
    public static int TRANSITION_LIPS = 39;
    public static int TRANSITION_TREE = 40;
    public static int TRANSITION_SNOWFLAKE1 = 41;
    public static int TRANSITION_SNOWFLAKE2 = 42;

    public static int TRANSITION_KUPIDON = 45;
    public static int TRANSITION_LOVE_4 = 46;

    public static int TRANSITION_ROSE = 48;
    public static int TRANSITION_BURNING_HEART = 49;
    public static int TRANSITION_PULSATION = 50;
    public static int TRANSITION_EASTER = 51;
    public static int TRANSITION_RABBIT = 52;


    /**
     * The statuses 400, 401 and 402 sit far from the transition ids, so the two groups cannot be
     * confused.
     */
    public static int STATUS_BITMAP_EMPTY = 400;
    public static int STATUS_BITMAP_PROCESSING = 401;
    public static int STATUS_BITMAP_LOADED = 402;

    public static float SCALE_PAGING = 0.95f;
    public static float SHIFT_1_X = 0f;
    public static float SHIFT_1_Y = 0f;
    public static float SHIFT_2_X = 0f;
    public static float SHIFT_2_Y = 0f;
    /**
     * 0.514 rad is about 29.4 degrees, and 0.414 rad on the next line is about 23.7 degrees.
     */
    public static float ANGLE_PAGE_IN_RADIANS = 0.514f;
    public static float ANGLE_2_PAGE_IN_RADIANS = 0.414f;

    /**
     * These strings are storage keys, so renaming one loses any value already saved under the old
     * key.
     */
    public static String APP_PREFERENCES = "app_preference";
    public static String PREF_LOCALE = "pref_locale";
    public static String SETTING_CROPPING = "setting_cropping";
    public static String AUDIO_CODEC = "audio_codec";

    public static String AGE_SETTING = "age_setting";

    public static int AGE_UNKNOWN = 0;
    public static int AGE_MORE_THAN_18 = 1;
    public static int AGE_LESS_THAN_18 = 2;


    /**
     * Values are in tenths. Dividing by the denominator gives 0.5 to 5.0, with a default of 2.0.
     * For transitions the default of 10 gives 1.0.
     */
    public static int TIME_FOR_ONE_PHOTO_MIN = 5;
    public static int TIME_FOR_ONE_PHOTO_MAX = 50;
    public static int TIME_FOR_ONE_PHOTO_DEFAULT = 20;
    public static int TIME_FOR_ONE_PHOTO_DENOMINATOR = 10;

    public static int TIME_FOR_ONE_TRANSITION_MIN = 5;
    public static int TIME_FOR_ONE_TRANSITION_MAX = 50;
    public static int TIME_FOR_ONE_TRANSITION_DEFAULT = 10;
    public static int TIME_FOR_ONE_TRANSITION_DENOMINATOR = 10;

    /**
     * These are negative, so they never match a zero-based index.
     */
    public static int APPLY_TO_ALL = -1;
    public static int APPLY_TO_ODD = -2;
    public static int APPLY_TO_EVEN = -3;

    public static final int MAX_QUANTITY_FILES = 100;

    public static float SMALL_TRANSITION = 0.1f;

    public static int TEXTSIZE_MIN = 10;
    public static int TEXTSIZE_MAX = 150;
    public static int TEXTSIZE_DEFAULT = 40;

    public static int TRANSPARENCY_MIN = 0;
    /**
     * 0 to 255 is the range of one 8-bit alpha channel, where 255 is fully opaque.
     */
    public static int TRANSPARENCY_MAX = 255;
    public static int TRANSPARENCY_DEFAULT = 255;

    /**
     * In ARGB, 0xFFFFFFFF is opaque white (the int -1), and 0 on the next line is fully
     * transparent.
     */
    public static int TEXTCOLOR_DEFAULT = 0xFFFFFFFF;
    public static int BCKCOLOR_DEFAULT = 0;

    public static int MIN_SIZE_OF_VIEW = 50;
    public static int STEP_FOR_NEW_TEXT_CONTAINER = 50;

    public static int LENGTH_SHORT_TEXT = 10;

    // Default sizes
    public static int DEFAULT_WIDTH_1 = 640;
    /**
     * Together with DEFAULT_WIDTH_1, the five width and height pairs give 1:1, 4:3 (640x480), 3:4,
     * 16:9 (768x432) and 9:16, in the same order as the RATE constants 4 to 8.
     */
    public static int DEFAULT_HEIGHT_1 = 640;
    public static int DEFAULT_WIDTH_2 = 640;
    public static int DEFAULT_HEIGHT_2 = 480;
    public static int DEFAULT_WIDTH_3 = 480;
    public static int DEFAULT_HEIGHT_3 = 640;
    public static int DEFAULT_WIDTH_4 = 768;
    public static int DEFAULT_HEIGHT_4 = 432;
    public static int DEFAULT_WIDTH_5 = 432;
    public static int DEFAULT_HEIGHT_5 = 768;


    /**
     * A file name is built as mPrefixVideo plus the varying part plus mPostFixVideo, for example
     * "video" + part + ".mp4".
     */
    public static String mPrefixVideo = "video";
    public static String mPostFixVideo = ".mp4";

    public static int CROP_PHOTO= 1;
    public static int DO_NOT_CROP_PHOTO = 2;
    public static int HANDY_CROP_PHOTO = 3;

    public static int CODEC_DEFAULT = 10;
    public static int CODEC_AAC = 11;
    public static int CODEC_MP3 = 12;


    /**
     * RATE_DEFAULT copies RATE_4_3 once when the class initialises. Because RATE_4_3 is not final,
     * a later change to it does not reach RATE_DEFAULT.
     */
    public static int RATE_1_1 = 4;
    public static int RATE_4_3 = 5;
    public static int RATE_3_4 = 6;
    public static int RATE_16_9 = 7;
    public static int RATE_9_16 = 8;
    public static int RATE_DEFAULT = RATE_4_3;

    public static String AMOUNT_OF_LAUCH = "amount_of_lauch";

    public static String PRIVATE_POLICE_URL = "https://policy.example/privacy";

    /**
     * 0.15 means 15 percent, so on a 1000 px image the zoom or shift is 150 px.
     */
    public static float ZOOM_VALUE_IN_PERCENT = 0.15f;
    public static float SHIFT_VALUE_IN_PERCENT = 0.15f;

    public static int SHADOWSIZE_MIN = 0;
    public static int SHADOWSIZE_MAX = 24;
    public static int SHADOWSIZE_DEFAULT = 0;

    /**
     * The shadow shift never goes below 3, while shadow size and stroke size can be 0.
     */
    public static int SHADOWSHIFT_MIN = 3;
    public static int SHADOWSHIFT_MAX = 20;
    public static int SHADOWSHIFT_DEFAULT = 3;

    public static int STROKESIZE_MIN = 0;
    public static int STROKESIZE_MAX = 30;

    /**
     * 0xFF00FF00 is opaque green and 0xFFFF0000 on the next line is opaque red, both in ARGB.
     */
    public static int SHADOWCOLOR_DEFAULT = 0xFF00FF00;
    public static int STROKECOLOR_DEFAULT = 0xFFFF0000;

    public static int IMAGE_SIZE = 1000;

    /**
     * At 25 fps each frame lasts 1000 / 25 = 40 ms, the same as REPEAT_INTERVAL, and 90 frames at
     * that rate last 3.6 s.
     */
    public static int FPS = 25;
    public static int FRAMES = 90;
    public static int REPEAT_INTERVAL = 40;


    public static String FIRST_CROP_HELP = "FIRST_CROP_HELP";
    public static String MAIN_HELP = "MAIN_HELP";
    public static String TRANSITION_HELP = "TRANSITION_HELP";
    public static String MUSIC_HELP = "MUSIC_HELP";

    public static String DISABLE_HELP = "DISABLE_HELP";
    /**
     * This is the tag string used for log output.
     */
    public static String TAG = "movieshow_logs";

    /**
     * This is a boxed Boolean rather than a primitive, so it can be set to null.
     */
    public static Boolean withYandex = false;

    public static int MAX_COUNT_OF_GRADIENT = 50;

    public static final int RC_REQUEST = 10001;

    /**
     * 90000 ms is 90 s.
     */
    public static long PERIOD_REFRESH = 90000L;  // 90 secs

    /**
     * These are parameter names, and the values are looked up by these names.
     */
    public static String MAIN_REFRESH_PARAMETER = "main_refresh_time";
    public static String SELECT_PHOTO_REFRESH_PARAMETER = "select_photo_refresh_time";
    public static String WAITING_TIME_PARAMETER = "waiting_admob_ad_time";

    public static String AD_TYPE = "AD_TYPE";

    /**
     * The three init states 0, 1 and 2 are distinct, so one int records which one applies.
     */
    public static int AD_NOT_INIT = 0;
    public static int AD_YANDEX_INIT = 1;
    public static int AD_GOOGLE_INIT = 2;

    /**
     * 6000 ms is 6 s.
     */
    public static long TIME_WAITING_ADMOB_IN_MS = 6000L;

    public static String FIRST_LAUNCH_DATE = "first_launch_date_mediation";

    public static String OUR_APPS_SHOW = "OUR_APPS_SHOW";
    public static String OUR_APPS_CLICK = "OUR_APPS_CLICK";
    public static String BIG_AD_SHOW = "BIG_AD_SHOW";
    public static String BIG_AD_CLICK = "BIG_AD_CLICK";

    //====================================== big ad shows

    public static String SETTING_BIGAD_SHOW_DATE = "bigad_show_date";
    /**
     * This key is stored next to SETTING_BIGAD_SHOW_DATE, and the count it names is bounded by
     * MAX_SHOW_BIG_AD.
     */
    public static String SETTING_BIGAD_SHOW_NUMBER = "bigad_show_numbers";

    public static int MAX_SHOW_BIG_AD = 2;

}
