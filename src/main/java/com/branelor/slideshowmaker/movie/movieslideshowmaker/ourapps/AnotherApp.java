/*
 * Holds one promoted app: its display name, a preview drawable resource id, a store link and a
 * fixed label used in analytics events. Fields are set only by the constructor and read through
 * getters.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.ourapps;

public class AnotherApp {

    private String mName;
    /**
     * Drawable resource id, passed straight to ImageView.setImageResource by the ad screens.
     */
    private int mIdPreview;
    private String mPathOnPlay;
    /**
     * Constant, locale-independent label logged as "app_name" so events from different languages
     * group together.
     */
    private String mNameForDevelopers;

    public AnotherApp(String name, int id, String path, String nameForDev) {
        this.mName = name;
        this.mIdPreview = id;
        this.mPathOnPlay = path;
        this.mNameForDevelopers = nameForDev;
    }

    public String getName() {
        return mName;
    }

    public int getIdPreview() {
        return mIdPreview;
    }

    public String getPathOnPlay() {
        return mPathOnPlay;
    }

    public String getNameForDevelopers() {
        return mNameForDevelopers;
    }
}
