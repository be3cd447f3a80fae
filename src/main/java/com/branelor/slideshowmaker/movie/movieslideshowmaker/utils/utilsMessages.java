package com.branelor.slideshowmaker.movie.movieslideshowmaker.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.google.android.material.snackbar.Snackbar;

/**
 * Messages for the user: a dialog with OK, a dialog with OK and Cancel, and a snackbar.
 */
public class utilsMessages {

    /**
     * Shows the message in a dialog with one OK button, which only closes it.
     */
    public static void alert(Context context, String message) {
        Log.d(ListConstants.TAG, "alert: " + message);
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    /**
     * Shows the message in a long snackbar. The snackbar finds the screen's container from the
     * given view, so any view of the screen will do.
     */
    public static void showSnackMessage(View view, String message) {
        Log.d(ListConstants.TAG, "snack: " + message);
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Shows the message with OK and Cancel. Only OK runs the listener; Cancel just closes the
     * dialog.
     */
    public static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }
}
