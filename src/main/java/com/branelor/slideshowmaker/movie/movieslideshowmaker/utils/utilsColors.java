package com.branelor.slideshowmaker.movie.movieslideshowmaker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.workWithBD.FeedReaderContract;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.workWithBD.FeedReaderDbHelper;

import java.util.ArrayList;

/**
 * Helpers for the colour palette. Recently used colours are kept per property in the user_colors
 * table, and a fixed grid of base colours follows them.
 */
public class utilsColors {




    /**
     * Result order is: EMPTY_COLOR for the background property, then stored colours newest
     * first, then the 125 base colours starting from white. The list is rebuilt on every call.
     */
    public static ArrayList<Integer> getColors(Context context, ListConstants.PROPERTIES prop) {

        // базовый набор цветов добавим в список в конце
        boolean order = false;


        return getBaseColors(order, getUserColors(context, prop));

    }

    public static ArrayList<Integer> getUserColors(Context context, ListConstants.PROPERTIES prop) {

        ArrayList<Integer> colorsListFromDb = new ArrayList<>();


        // для цвета фона первым идёт специальное значение 100
        if (prop == ListConstants.PROPERTIES.BCK_COLOR) {
            // Added before the query, so it stays first whatever the table holds.
            colorsListFromDb.add(ListConstants.EMPTY_COLOR);
        }

        SQLiteDatabase db = FeedReaderDbHelper.getInstance(context).getReadableDatabase(); // Gets the data repository in read mode

        // How you want the results sorted in the resulting Cursor
        String sortOrder = FeedReaderContract.UserColors.COLUMN_DATE_TITLE + " DESC";

        Cursor cursor = db.query(
                FeedReaderContract.UserColors.TABLE_NAME,  // The table to query
                null,                      // The array of columns to return (pass null to get all)
                FeedReaderContract.UserColors.COLUMN_PROP_TITLE + " = ? ", // The columns for the WHERE clause
                new String[]{prop.toString()},            // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );

        // moveToFirst is false on an empty result, which leaves only the optional EMPTY_COLOR in the list.
        if (cursor.moveToFirst()) {
            // Определяем номера столбцов по имени в выборке
            int colorColIndex = cursor.getColumnIndex(FeedReaderContract.UserColors.COLUMN_COLOR_TITLE);
            do {
                colorsListFromDb.add(cursor.getInt(colorColIndex));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return colorsListFromDb;
    }


    /**
     * Keeps at most MAX_ROWS rows per property. Reusing a colour only refreshes its date, which
     * moves it to the front of getUserColors without adding a row. The property string must equal
     * the prop.toString() that getUserColors queries with, or saved colours are never read back.
     */
    public static void writeColorToDB(Context context, int color, String property) {
        // алгоритм:
        // если число записей меньше 20,
        // - то проверяем существует ли такая запись
        //   - если существует, то обновляем время создания
        //   - если не существует, тогда создаем запись
        // если число записей больше или равно 20,
        // - то проверяем существует ли такая запись
        //   - если существует, то обновляем время создания
        //   - если не существует, находим самую старую запись и переписываем
        int existRecord = existInDB(context,color,property);
        if(existRecord >= 0){ // запись уже существует
            updateDateTime(context,existRecord); // обновляем время создания
        }else{ // если записи в БД нет
             // The count is taken only when the colour is new, so an existing colour never causes
             // a row to be replaced.
             int countRows = getCount(context,property);

            if(countRows < FeedReaderContract.MAX_ROWS){ // число записей меньше 20
                // тогда добавляем новую запись
                createNewRow(context, color, property);

            }else{ // число записей больше ИЛИ равно 20
                // обновляем запись по самой старой дате
                updateOldestRow(context, color, property);
            }

        }
    }

    /**
     * Overwrites the colour and date of the row with the oldest date for this property. The row
     * keeps its id and property. Returns true only if a row was changed, and any exception leaves
     * the result false.
     */
    private static boolean updateOldestRow(Context context, int color, String property) {

        boolean res = false;

        try {
            SQLiteDatabase db = FeedReaderDbHelper.getInstance(context).getWritableDatabase(); // Gets the data repository in write mode


            // How you want the results sorted in the resulting Cursor
            String sortOrder = FeedReaderContract.UserColors.COLUMN_DATE_TITLE + " ASC";

            Cursor cursor = db.query(
                    FeedReaderContract.UserColors.TABLE_NAME,  // The table to query
                    null,                      // The array of columns to return (pass null to get all)
                    FeedReaderContract.UserColors.COLUMN_PROP_TITLE + " = ? ", // The columns for the WHERE clause
                    new String[]{property},            // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    sortOrder               // The sort order
            );

            int oldestRowId = -1;
            if (cursor.moveToFirst()) {
                // Определяем номера столбцов по имени в выборке
                int idColIndex = cursor.getColumnIndex(FeedReaderContract.UserColors._ID);
                do {
                    oldestRowId = cursor.getInt(idColIndex);
                    // ASC order makes the first row the oldest, so one read is enough.
                    break; // нам нужен только первый

                } while (cursor.moveToNext());
            }
            cursor.close();


            // No row for this property means there is nothing to replace.
            if (oldestRowId >= 0) {

                // New values for the color and date columns
                ContentValues values = new ContentValues();

                values.put(FeedReaderContract.UserColors.COLUMN_COLOR_TITLE, color);
                values.put(FeedReaderContract.UserColors.COLUMN_DATE_TITLE, getTimeStampInSeconds());

                // Which row to update, based on the id
                String selection = FeedReaderContract.UserColors._ID + " = ?";

                String[] selectionArgs = {String.valueOf(oldestRowId)};


                int count = db.update(
                        FeedReaderContract.UserColors.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);

                res = count > 0;

                Log.d("ContentValues", "db updateOldestRow " + oldestRowId);
            }
        }catch (Exception e){

        }
        return res;
    }

    private static long createNewRow(Context context, int color, String property) {

        SQLiteDatabase db = FeedReaderDbHelper.getInstance(context).getWritableDatabase(); // Gets the data repository in write mode




        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();

        values.put(FeedReaderContract.UserColors.COLUMN_PROP_TITLE, property);
        values.put(FeedReaderContract.UserColors.COLUMN_DATE_TITLE, utilsColors.getTimeStampInSeconds());
        values.put(FeedReaderContract.UserColors.COLUMN_COLOR_TITLE, color);

        // Insert the new row, returning the primary key value of the new row
        long newRowId;
        newRowId = db.insert(
                FeedReaderContract.UserColors.TABLE_NAME,
                null,
                values);


        Log.d("ContentValues", "db createNewRow " + newRowId);
        return newRowId;
    }

    /**
     * Whole seconds since the epoch, with the remainder dropped. For example, 12_345 ms gives 12.
     */
    public static long getTimeStampInSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * @param context
     * @param color
     * @return id записи в таблице если существует запись или -1
     */
    private static int existInDB(Context context, int color, String property) {
        // Both colour and property must match. The colour is passed as text and compared against
        // the integer column. If several rows match, the id of the last row read is returned.
        SQLiteDatabase db = FeedReaderDbHelper.getInstance(context).getWritableDatabase(); // Gets the data repository in write mode


        Cursor cursor = db.query(
                FeedReaderContract.UserColors.TABLE_NAME,  // The table to query
                null,                      // The array of columns to return (pass null to get all)
                FeedReaderContract.UserColors.COLUMN_COLOR_TITLE + " = ? AND " +
                        FeedReaderContract.UserColors.COLUMN_PROP_TITLE + " = ? ", // The columns for the WHERE clause
                new String[]{String.valueOf(color), property},            // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        int res = -1;
        if (cursor.moveToFirst()) {
            // Определяем номера столбцов по имени в выборке
            int idColIndex = cursor.getColumnIndex(FeedReaderContract.UserColors._ID);
            do {
                res = cursor.getInt(idColIndex);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return res;
    }


    /**
     * Вернем значение количества записей для определенного свойства
     *
     * @param context
     * @param property
     */
    private static int getCount(Context context, String property) {
        // Counts by fetching all matching rows. The number feeds the MAX_ROWS check in
        // writeColorToDB.
        SQLiteDatabase db = FeedReaderDbHelper.getInstance(context).getWritableDatabase(); // Gets the data repository in write mode

        Cursor cursor = db.query(
                FeedReaderContract.UserColors.TABLE_NAME,  // The table to query
                null,                      // The array of columns to return (pass null to get all)
                FeedReaderContract.UserColors.COLUMN_PROP_TITLE + " = ? ", // The columns for the WHERE clause
                new String[]{property},            // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        int numRows = cursor.getCount();

        cursor.close();

        return numRows;
    }


    /**
     * Обновляет дату и время в самой записи
     *
     * @param context
     * @param row_id
     */
    private static boolean updateDateTime(Context context, int row_id) {
        // Only the date changes; colour and property stay as they are. Returns false if no row has
        // this id.
        SQLiteDatabase db = FeedReaderDbHelper.getInstance(context).getWritableDatabase(); // Gets the data repository in write mode

        // New value for one column
        ContentValues values = new ContentValues();

        values.put(FeedReaderContract.UserColors.COLUMN_DATE_TITLE, utilsColors.getTimeStampInSeconds());

        // Which row to update, based on the id
        String selection = FeedReaderContract.UserColors._ID + " = ?";
        String[] selectionArgs = {String.valueOf(row_id)};

        int count = db.update(
                FeedReaderContract.UserColors.TABLE_NAME,
                values,
                selection,
                selectionArgs);

        return count > 0;
    }



    // добавляет в список цвета RGB с шагом 63 по каждому каналу
    public static ArrayList<Integer> getBaseColors(boolean order, ArrayList<Integer> baseList) {

        // Base colours are appended to the given list and it is returned, so the caller's list
        // changes too.

        if (order) {  // order = ascending
            // Step 63 gives channel values 0, 63, 126, 189 and 252, so 5 × 5 × 5 = 125 colours.
            // 255 itself is never reached.
            for (int R = 0; R < 256; R = R + 63) {
                for (int G = 0; G < 256; G = G + 63) {
                    for (int B = 0; B < 256; B = B + 63) {
                        baseList.add(Color.rgb(R, G, B));
                    }
                }
            }
        } else {  // order = descending
            // Descending steps give 255, 192, 129, 66 and 3, again 125 colours, starting from
            // white. A channel value of 0 is never produced.
            for (int R = 255; R >= 0; R = R - 63) {
                for (int G = 255; G >= 0; G = G - 63) {
                    for (int B = 255; B >= 0; B = B - 63) {
                        baseList.add(Color.rgb(R, G, B));
                    }
                }
            }
        }

        return baseList;
    }



}
