/*
 * Collects the font files listed in the fonts_array string resource that also exist under the
 * fonts asset folder and end in ttf or otf. The constructor fills the fonts list once through
 * getFilesFonts. getPathbyId then maps a list index back to an asset path, and the static helpers
 * do the existence, extension and de-duplication checks.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.fonts;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class fontsFromAsset {
    private ArrayList<TextFont> fonts = new ArrayList<>();
    private Context context;
    /**
     * Public, static and mutable, and also read by TextFont.getTypeFace, so a change here alters
     * the asset paths both classes build.
     */
    public static String fontsPath = "fonts";

    private AssetManager mgr;

    public fontsFromAsset(Context mcontext) {
        this.context = mcontext;
        mgr = mcontext.getAssets();
        // Passes in the empty list created at the field declaration; getFilesFonts adds to that
        // same list and returns it.
        fonts = getFilesFonts(mcontext, fonts);
    }

    /**
     * Only indices below fonts.size() map to a path, giving for example "fonts/a.ttf"; larger
     * indices return an empty string.
     */
    public String getPathbyId(int fontId) {
        if (fontId < fonts.size()) {
            return fontsPath + "/" + fonts.get(fontId).getName();
        } else return "";
    }

    public ArrayList<TextFont> getListOfFonts() {
        return fonts;
    }

    /**
     * Appends to and returns the caller's own list, skipping names that fail the asset or
     * extension check and names already present under a case-insensitive compare; for example,
     * after "a.ttf" is added, "A.ttf" is skipped.
     */
    public static ArrayList<TextFont> getFilesFonts(Context context, ArrayList<TextFont> tempFonts) {

        String results[] = context.getResources().getStringArray(R.array.fonts_array);
        if (results != null) {
            for (String item : results) {
                if (assetExists(item, context) && fileIsFont(item)) {
                    boolean exist = false;
                    for (TextFont font : tempFonts) {
                        if (font.getName().compareToIgnoreCase(item) == 0) exist = true;
                    }
                    if (!exist) {
                        tempFonts.add(new TextFont(item, null));
                    }
                }
            }
        }
        return tempFonts;
    }

    public static boolean assetExists(String fName, Context context) {

        try {
            // Existence is tested by opening the asset and closing it at once; any IOException,
            // including FileNotFoundException, is logged and reported as false.
            context.getAssets().open(fontsPath + "/" + fName).close();
            return true;

        } catch (FileNotFoundException e) {
            Log.w("IOUtilities", "assetExists failed: " + e.toString());
        } catch (IOException e) {
            Log.w("IOUtilities", "assetExists failed: " + e.toString());
        }
        return false;
    }

    /**
     * Compares the text after the last dot case-sensitively, so "x.ttf" passes, "x.TTF" fails, and
     * a bare "ttf" with no dot also passes because split then returns the whole string.
     */
    public static boolean fileIsFont(String item) {
        String[] splits = item.split("\\.");
        String format = splits[splits.length - 1];

        if (format.equals("ttf") || format.equals("otf")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps only the text before the first dot, so "my.font.ttf" becomes "my".
     */
    public static String getNameWithoutExtension(String name) {
        String[] splits = name.split("\\.");
        return splits[0];
    }
}
