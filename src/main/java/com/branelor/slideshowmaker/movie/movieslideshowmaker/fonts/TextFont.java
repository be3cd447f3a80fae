/*
 * Describes a font by file name and optional path, and loads its Typeface from the app's assets
 * under the folder named by fontsFromAsset.fontsPath.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.fonts;

import android.content.Context;
import android.graphics.Typeface;

public class TextFont {
    private String mName;
    private String mPath;

    public String getPath() {
        return mPath;
    }

    public TextFont(String name, String path) {
        mName = name;
        mPath = path;
    }

    public TextFont(String name) {
        mName = name;
        mPath = null;
    }


    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Builds the asset path from the static fontsPath and mName without using mPath, so "a.ttf"
     * opens "fonts/a.ttf"; any exception, such as a missing asset, yields null, which callers must
     * check for.
     */
    public Typeface getTypeFace(Context context){
        try{
                return Typeface.createFromAsset(context.getAssets(), fontsFromAsset.fontsPath +"/"+mName);
        } catch (Exception e){
            return null;
        }
    }
    
    
    
}
