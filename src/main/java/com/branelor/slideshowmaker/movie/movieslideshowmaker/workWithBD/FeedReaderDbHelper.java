package com.branelor.slideshowmaker.movie.movieslideshowmaker.workWithBD;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One shared helper for moviemaker_branelor.db, obtained through getInstance.
 */
public class FeedReaderDbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "moviemaker_branelor.db";

    private static FeedReaderDbHelper sInstance;

    /**
     * _ID is INTEGER PRIMARY KEY, so SQLite assigns it on insert. The value returned by insert is
     * this id.
     */
    private static final String SQL_CREATE_USER_COLORS  =
            "CREATE TABLE " + FeedReaderContract.UserColors.TABLE_NAME + " (" +
            FeedReaderContract.UserColors._ID + " INTEGER PRIMARY KEY,"+
            FeedReaderContract.UserColors.COLUMN_PROP_TITLE + FeedReaderContract.UserColors.TEXT_TYPE +","+
            FeedReaderContract.UserColors.COLUMN_DATE_TITLE + FeedReaderContract.UserColors.INTEGER_TYPE +","+
            FeedReaderContract.UserColors.COLUMN_COLOR_TITLE + FeedReaderContract.UserColors.INTEGER_TYPE + " )";



    /**
     * Synchronized so that two threads calling it first at the same time cannot create two
     * helpers.
     */
    public static synchronized FeedReaderDbHelper getInstance(Context context) {

        // eliminate memory leaks by using Application Context.
        if (sInstance == null) {
            sInstance = new FeedReaderDbHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()" instead.
     */
    private FeedReaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_USER_COLORS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table holds only recent colours: it is made again in the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + FeedReaderContract.UserColors.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Delegates to onUpgrade. Without this override, SQLiteOpenHelper throws when the stored
     * version is higher than DATABASE_VERSION.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
