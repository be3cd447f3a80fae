/*
 * Holds the table and column names for the user_colors table, shared by the helper that creates it
 * and the colour code that queries it. MAX_ROWS caps the rows kept per property.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.workWithBD;

import android.provider.BaseColumns;

public final class FeedReaderContract {

    public static final int MAX_ROWS = 20;

    /* Inner class that defines the table contents */
    public static abstract class UserColors implements BaseColumns {
        public static final String TABLE_NAME = "user_colors";
        public static final String COLUMN_PROP_TITLE = "property";
        public static final String COLUMN_DATE_TITLE = "date";
        public static final String COLUMN_COLOR_TITLE = "color";



        /**
         * Each type string begins with a space, so it can be appended directly after a column name
         * when the CREATE TABLE statement is built.
         */
        public static final String TEXT_TYPE = " TEXT";
        public static final String INTEGER_TYPE = " INTEGER";

    }
}
