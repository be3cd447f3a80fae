/*
 * Shows a help dialog for one action key at most until the user turns it off, using two integer
 * flags in the activity's private preferences: a global disable flag and a per-action flag stored
 * under the action string itself. ShowHint checks the global flag, then the action's flag, and
 * only then builds the dialog. Its three buttons either just close it, set the global flag, or set
 * the flag for this action. Because getPreferences is private to the given activity, flags written
 * from one activity are not seen when another activity asks.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.hint;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;

import androidx.appcompat.app.AlertDialog;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

public class MessageHint {

    public static void ShowHint(Activity activity, String action){

        // isHelpEnabled returns true while the global flag is still 0, so returning here means
        // help was turned off.
        if (!isHelpEnabled(activity))
            return;

        // A value of 0, including a missing key, means this action's hint has not been dismissed
        // for good.
        if (!needShowFromPref(activity,action))
            return;

        showSimpleHint(activity, action);

    }


    private static void showSimpleHint(final Activity activity, final String action){

        int messageId = 0;

        // Action must be non-null, since it is dereferenced here and later used as a preference
        // key.
        if (action.equals(ListConstants.FIRST_CROP_HELP))
            messageId = R.string.help_first_crop;
        else if (action.equals(ListConstants.MAIN_HELP))
            messageId = R.string.help_main;
        else if (action.equals(ListConstants.TRANSITION_HELP))
            messageId = R.string.help_transition;
        else if (action.equals(ListConstants.MUSIC_HELP))
            messageId = R.string.help_music;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setMessage(messageId);

        // A null listener still lets the button close the dialog, as AlertDialog buttons dismiss
        // by default.
        adb.setPositiveButton(R.string.help_ok, null);
        adb.setNegativeButton(R.string.help_disable_help, new DialogInterface.OnClickListener(){
            @Override public void onClick(DialogInterface dialog, int which) {
                setDisableHelp(activity);
                dialog.dismiss();
            }
        });

        adb.setNeutralButton(R.string.help_never_show_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                neverShowAgain(activity, action);
                dialog.dismiss();
            }
        });

        Display display = activity.getWindowManager().getDefaultDisplay();
        AlertDialog dialog = adb.create();
        dialog.show();

      Point point= new Point();
      display.getSize(point);

      // Sizes come from getSize in pixels and getDimension in pixels. For example, a 1080x1920
      // display and an ad height of 150 px give 864 wide and 1920 - 450 = 1470 high.
      int heightWithoutAdd = (int) (point.y - 3 * activity.getResources().getDimension(R.dimen.ad_height));
      int widthWithPadding = (int) (point.x * 0.8);

      // This runs after show(), so it resizes the window that show() has just created.
      dialog.getWindow().setLayout(widthWithPadding,heightWithoutAdd);

    }


    private static void setDisableHelp(Activity activity) {

        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // apply() updates the in-memory preferences at once and writes to disk later, so the next
        // isHelpEnabled call already sees the 1.
        editor.putInt(ListConstants.DISABLE_HELP , 1);
        editor.apply();

    }

    private static boolean isHelpEnabled(Activity activity) {

        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);

        // Any non-zero value counts as disabled.
        long stored_data = sharedPref.getInt(ListConstants.DISABLE_HELP, 0);

        if (stored_data == 0){
            return true;
        }
        else
            return false;
    }

    private static void neverShowAgain(Activity activity,String action){

        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The action string is the key, so it shares one namespace with the DISABLE_HELP key in
        // the same preferences.
        editor.putInt(action,1);
        editor.apply();

    }

    private static boolean needShowFromPref(Activity activity, String action){

        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);

        long stored_data = sharedPref.getInt(action, 0);

        if (stored_data == 0){
            return true;
        }
        else
            return false;
    }

}
