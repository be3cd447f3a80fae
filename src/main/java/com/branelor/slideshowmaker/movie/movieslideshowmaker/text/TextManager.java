/*
 * Keeps the list of text boxes placed on the photo and routes the shared text-input panel, the
 * clipboard actions and property changes to the currently selected box. To add or edit, call
 * showInputNewText or showEditExitText first: each records a mode and opens the panel.
 * readyInputText then reads the mode to either create a container through addTextContainer or
 * rewrite the selected one. startPlay, checkTime and stopPlay wrap playback, and drawText,
 * checkTimeForDraw, clearCache and setCommonTime forward to every container in list order.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.text;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.MainActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.fonts.fontsFromAsset;

import java.util.ArrayList;

public class TextManager {
    /**
     * Insertion order matters: the vertical offset of a new box is derived from this list's size,
     * and drawing walks it front to back.
     */
    private ArrayList<ContainerTextOnPhoto> listTextContainers = new ArrayList<ContainerTextOnPhoto>();
    /**
     * Target of edits, scale and property changes; null after a delete until another box is
     * selected or created, and every forwarding method then does nothing or returns 0.
     */
    public ContainerTextOnPhoto mCurrentTextContainer =null;
    /**
     * Read only by readyInputText; any value other than INPUT_NEW_TEXT, including the initial
     * NONE, takes the edit path.
     */
    private ListConstants.TEXT_MODE mTextMode =ListConstants.TEXT_MODE.NONE;
    /**
     * Anchor for new boxes, set through setInitPosition before a box is added.
     */
    private float mInitX =0;
    private float mInitY =0;
    fontsFromAsset fonts;
    /**
     * Wall-clock millis that playback time is measured from; see startPlay.
     */
    private long mTimeStart=0;
    private boolean mIsPlay =false;
    /**
     * Display duration handed to each new box and pushed to all existing ones by setCommonTime.
     */
    private float mCommonTime = 10;


    public TextManager(Context context){
        fonts = new fontsFromAsset(context);
    }

    public void showInputNewText(MainActivity mainActivity) {
        mTextMode = ListConstants.TEXT_MODE.INPUT_NEW_TEXT;
        showEnterText(mainActivity,"");
    }

    public void showEditExitText(MainActivity mainActivity) {
        mTextMode = ListConstants.TEXT_MODE.EDIT_EXIT_TEXT;
        // The mode is switched to editing even when nothing is selected, but the panel only opens
        // if a box exists.
        if (mCurrentTextContainer !=null)
            showEnterText(mainActivity, mCurrentTextContainer.getText());
    }

    /**
     * Shows the input panel above sibling views and preloads initText: an empty string for a new
     * box, the selected box's text for an edit.
     */
    public void showEnterText(MainActivity mainActivity, String initText) {
        LinearLayout textPanel = (LinearLayout) mainActivity.findViewById(R.id.inputTextSpace);
        textPanel.setVisibility(View.VISIBLE);
        textPanel.bringToFront();
        EditText mEditText = (EditText)mainActivity.findViewById(R.id.inputText);
        mEditText.setText("");
        mEditText.append(initText);
        mEditText.requestFocus();
        showKeyboard(mainActivity);
    }


    public void showKeyboard(MainActivity mainActivity){
        InputMethodManager imm =
                (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than only showing it, so calling this
        // while the keyboard is already up can hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void hideKeyboard(MainActivity mainActivity){
        // If no view has focus, getCurrentFocus() is null; the exception is caught and the
        // keyboard is left alone.
        try {
            InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mainActivity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e){
        }
    }

    /**
     * Confirms the panel. New mode with an empty field creates nothing; edit mode writes the text
     * into the selected box even if it is empty. The panel is hidden in both cases.
     */
    public void readyInputText(MainActivity mainActivity,RelativeLayout photoResult) {
        EditText mEditText = (EditText)mainActivity.findViewById(R.id.inputText);
        Editable mText = mEditText.getText();

        if (mTextMode == ListConstants.TEXT_MODE.INPUT_NEW_TEXT) {
            if(mText.length()>0)
                addTextContainer(mainActivity,mText,photoResult);
        } else {
            if (mCurrentTextContainer!=null) {
                mCurrentTextContainer.addText(mText);
            }
        }
        hideInputText(mainActivity);
    }

    public void cancelInputText(MainActivity mainActivity) {
        hideInputText(mainActivity);
    }

    public void setInitPosition(float x,float y) {
        mInitX = x;
        mInitY = y;
    }


    /**
     * Creates a box, makes it the current one, gives it the common display time, registers it in
     * the list and adds its view to the activity, then refreshes the active highlighting.
     */
    public void addTextContainer(MainActivity mainActivity,Editable mText,RelativeLayout photoResult){
        // Stacks boxes downward: with two boxes already present the new one starts at mInitY + 2 *
        // STEP_FOR_NEW_TEXT_CONTAINER. The count is the current size, so after a delete a new box
        // can land on an existing box's row.
        float cur_init_y = mInitY +
                ListConstants.STEP_FOR_NEW_TEXT_CONTAINER*listTextContainers.size();
        ContainerTextOnPhoto mNewTextContainer =
                new ContainerTextOnPhoto(mainActivity,mInitX,cur_init_y,photoResult);
        mNewTextContainer.addText(mText);
        mCurrentTextContainer = mNewTextContainer;
        mCurrentTextContainer.setMaxTime(mCommonTime);
        listTextContainers.add(mNewTextContainer);
        mainActivity.addTextContainer(mNewTextContainer.getView());

        updateActiveTextContainer();
     }


    public void hideInputText(MainActivity mainActivity) {
        hideKeyboard(mainActivity);
        EditText mEditText = (EditText)mainActivity.findViewById(R.id.inputText);
        mEditText.clearFocus();
        LinearLayout textPanel = (LinearLayout) mainActivity.findViewById(R.id.inputTextSpace);
        textPanel.setVisibility(View.GONE);
    }

    /**
     * With a single box nothing is changed; with more, every box is cleared and only the current
     * one is marked active, so mCurrentTextContainer must be non-null here.
     */
    public void updateActiveTextContainer(){
        if (listTextContainers.size()>1){
            for (ContainerTextOnPhoto container:listTextContainers){
                container.setNoActive();
            }
            mCurrentTextContainer.setActive();
        }
    }

    /**
     * Asks for confirmation before clearing the input field; only the positive button clears it,
     * and both buttons dismiss the dialog.
     */
    public void  showDialogClearText(final MainActivity mainActivity){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
        alertDialog.setMessage(R.string.message_cleartext);
        alertDialog.setPositiveButton(R.string.menu_clear, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                clearInputText(mainActivity);
            }
        });
        alertDialog.setNegativeButton(R.string.menu_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public void clearInputText(MainActivity mainActivity) {
        EditText mEditText = (EditText)mainActivity.findViewById(R.id.inputText);

        mEditText.setText("");
        mEditText.append("");
    }


    public void editTextCopy(MainActivity mainActivity){
        try {
            ClipboardManager editTextClipboard =
                    (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the selection, or the whole field when nothing is selected, as plain text.
            ClipData clip = ClipData.newPlainText("text from movie maker", getCurrentInputText(mainActivity));
            if (editTextClipboard != null) {
                editTextClipboard.setPrimaryClip(clip);
            }
        } catch (Exception e) {
        }
    }

    public void editTextCut(MainActivity mainActivity){
        try {
            ClipboardManager editTextClipboard =
                    (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text from movie maker", cutCurrentInputText(mainActivity));
            if (editTextClipboard != null) {
                editTextClipboard.setPrimaryClip(clip);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns the selected range of the input field, falling back to the full text for an empty
     * selection. For "hello", a selection from 1 to 3 gives "el" and a bare caret gives "hello".
     */
    public String getCurrentInputText(MainActivity mainActivity) {
        EditText mEditText = (EditText)mainActivity.findViewById(R.id.inputText);
        int startSelection = mEditText.getSelectionStart();
        int endSelection = mEditText.getSelectionEnd();
        String selectedText = mEditText.getText().toString().substring(startSelection, endSelection);
        if (selectedText.length()==0) {
            selectedText   = mEditText.getText().toString();
        }
        Log.d("tag", "copy selectedText " + selectedText);
        return selectedText;
    }


    /**
     * Removes and returns the selection; with no selection the whole text is returned and the
     * field emptied. For "hello" with 1..3 selected it returns "el" and leaves "hlo".
     */
    public String cutCurrentInputText(MainActivity mainActivity) {
        EditText mEditText = (EditText) mainActivity.findViewById(R.id.inputText);
        int startSelection = mEditText.getSelectionStart();
        int endSelection = mEditText.getSelectionEnd();
        String selectedText = mEditText.getText().toString().substring(startSelection, endSelection);
        if (selectedText.length() == 0) {
            selectedText = mEditText.getText().toString();
            mEditText.setText("");
            mEditText.append("");
        } else {
            StringBuffer str = new StringBuffer(mEditText.getText().toString());
            str = str.replace(startSelection, endSelection, "");
            mEditText.setText(str.toString());
            mEditText.append("");
        }
        return selectedText;
   }

    /**
     * Pastes the first item of the primary clip. With no clip, getPrimaryClip() is null and the
     * exception is caught, so nothing is inserted; an item without text yields null and is
     * skipped.
     */
    public void editTextPast(MainActivity mainActivity){
        try {
            ClipboardManager editTextClipboard =
                    (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence mClip = "";
            ClipData.Item clip = null;

            if (editTextClipboard != null) {
                clip = editTextClipboard.getPrimaryClip().getItemAt(0);
            }
            if (clip!=null)
                mClip =clip.getText();


            if (mClip!=null) {
                insertInputText(mainActivity,mClip);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Replaces the selected range with insText. With no selection the text goes to the end of the
     * field, not at the caret: "abc" with the caret at 1 plus "X" gives "abcX", while a selection
     * of 1..2 gives "aXc".
     */
    public void insertInputText(MainActivity mainActivity,CharSequence insText) {
        EditText mEditText = (EditText)mainActivity.findViewById(R.id.inputText);
        int startSelection = mEditText.getSelectionStart();
        int endSelection = mEditText.getSelectionEnd();

        String selectedText = mEditText.getText().toString().substring(startSelection, endSelection);
        Log.d("tag", "copy selectedText " + insText);
        if (selectedText.length()==0) {
            mEditText.append(insText);
        } else {
            StringBuffer str = new StringBuffer(mEditText.getText().toString());
            str = str.replace(startSelection, endSelection, insText.toString());
            mEditText.setText(str.toString());
            mEditText.append("");
        }
    }

    public void editTextContainer(MainActivity mainActivity) {
        showEditExitText(mainActivity);
    }

    public void changeScale(float scale){
        if (mCurrentTextContainer !=null){
            mCurrentTextContainer.changeScale(scale);
        }
    }

    public void selectTextContainer(ContainerTextOnPhoto mTextContainer){
        mCurrentTextContainer =mTextContainer;
        updateActiveTextContainer();
    }

    /**
     * Removes the box's own view state through the container, drops it from the list and clears
     * the selection; the highlighting is not refreshed here.
     */
    public void deleteTextContainer(ContainerTextOnPhoto mTextContainer){

        mTextContainer.deleteThisTextContainer();
        listTextContainers.remove(mTextContainer);
        mCurrentTextContainer = null;

    }

    public ArrayList<ContainerTextOnPhoto> getListTextContainers() {
        return listTextContainers;
    }

    public void setCurrentVal(ListConstants.PROPERTIES prop,int value){
        if (mCurrentTextContainer !=null) {
            mCurrentTextContainer.setCurrentValue(prop,value);
        }
    }

    /**
     * Returns 0 when nothing is selected, which callers cannot tell apart from a real value of 0.
     */
    public int getCurrentVal(ListConstants.PROPERTIES prop){
        if (mCurrentTextContainer !=null) {
            return mCurrentTextContainer.getCurrentValue(prop);
        }
        return 0;
    }

    /**
     * Hides every box while playing. timeStart is an offset into the show: startPlay(3000)
     * followed 500 ms later by checkTime passes 3500 to each container.
     */
    public void startPlay(long timeStart) {
        mIsPlay = true;
        mTimeStart = System.currentTimeMillis()-timeStart;

        for (ContainerTextOnPhoto container :listTextContainers){
            container.setVisibility(false);
        }
    }

    public void stopPlay() {
        mIsPlay = false;
        for (ContainerTextOnPhoto container :listTextContainers){
            container.setVisibility(true);
        }
    }

    /**
     * Does nothing unless startPlay has run and stopPlay has not; each container receives the
     * elapsed show time in milliseconds.
     */
    public void checkTime() {
        if (mIsPlay){
            for (ContainerTextOnPhoto container :listTextContainers){
                container.checkTime(System.currentTimeMillis()-mTimeStart);
            }
        }
    }

    /**
     * Renders all boxes onto the given canvas for mCurrentPlayTime, each using the same image
     * matrix.
     */
    public void drawText(Canvas canvas, Matrix inImageMatrix, long mCurrentPlayTime) {

        for (ContainerTextOnPhoto container :listTextContainers){
            container.drawText(canvas,inImageMatrix,mCurrentPlayTime);
        }
    }

    // true if at least one text container has to be drawn at the given time
    public boolean checkTimeForDraw(long time) {

        // The || short-circuits, so once one container answers true the later ones are not asked.
        boolean res =false;
        for (ContainerTextOnPhoto container :listTextContainers){
            res = res || container.checkTimeForDraw(time);
        }
        return res;
    }

    /**
     * Makes every container drop its cached text layouts so that the next draw rebuilds them.
     */
    public void clearCache() {
        for (ContainerTextOnPhoto container :listTextContainers){
            container.clearCache();
        }
    }

    /**
     * Stores the time for boxes created later and also applies it to all existing boxes.
     */
    public void setCommonTime(float time){
        mCommonTime = time;
        for (ContainerTextOnPhoto container :listTextContainers){
            container.setMaxTime(mCommonTime);
        }
    }
}
