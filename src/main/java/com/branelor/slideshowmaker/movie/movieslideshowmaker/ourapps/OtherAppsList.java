/*
 * Builds the catalogue of promoted apps, creating a fresh list on each call so callers may change
 * their copy freely. Names and store links are read from string resources of the given context, so
 * they follow its locale. The developer labels are fixed literals, so they stay the same in every
 * language.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.ourapps;

import android.content.Context;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

import java.util.ArrayList;

public class OtherAppsList {

    public static ArrayList<AnotherApp> getAllApps(Context context) {
        ArrayList<AnotherApp> allApps = new ArrayList<>();

        // Insertion order is meaningful: BigOurAdActivity promotes whichever entry is added first,
        // which is this one.
        allApps.add(new AnotherApp(context.getString(R.string.app_maker_3), R.drawable.launcher_maker3, context.getString(R.string.href_maker_3),"Maker3"));
        allApps.add(new AnotherApp(context.getString(R.string.app_maker_2), R.drawable.launcer_maker2, context.getString(R.string.href_maker_2),"Maker2"));
        allApps.add(new AnotherApp(context.getString(R.string.app_photo_collage), R.drawable.launcher_phoco, context.getString(R.string.href_photo_collage),"PhotoCollage"));
        allApps.add(new AnotherApp(context.getString(R.string.app_text_on_photo2), R.drawable.launcher_tenafo2, context.getString(R.string.href_text_on_photo2),"TextOnPhoto2"));
        return allApps;
    }
}
