package com.branelor.slideshowmaker.movie.movieslideshowmaker.path;

import android.content.Context;
import android.graphics.Path;
import android.util.Log;
import android.util.Xml;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.path.parser.PathInfo;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.path.parser.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the shapes of the shape transitions from SVG files in res/raw.
 */
public class SvgUtil {
    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*([-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?)");

    /**
     * Reads the raw SVG file rawResId: every path d attribute goes into one Path, and the size comes
     * from the svg element's width and height, or from the viewBox's where they are missing. The
     * path keeps the file's own units, so a file gives its size either way (the files here have
     * no viewBox other than "0 0 width height"). A faulty file gives what was read before the
     * fault.
     */
    public static PathInfo readSvg(Context context, int rawResId) {
        Path path = new Path();
        float width = 0;
        float height = 0;
        float[] viewBox = null;

        InputStream in = context.getResources().openRawResource(rawResId);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("svg".equals(parser.getName())) {
                        width = parseLength(parser.getAttributeValue(null, "width"));
                        height = parseLength(parser.getAttributeValue(null, "height"));
                        viewBox = parseViewBox(parser.getAttributeValue(null, "viewBox"));
                    } else if ("path".equals(parser.getName())) {
                        String d = parser.getAttributeValue(null, "d");
                        if (d != null) {
                            PathParser.parse(d, path);
                        }
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.d(ListConstants.TAG, "SvgUtil.readSvg: " + e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.d(ListConstants.TAG, "SvgUtil.readSvg close: " + e.getMessage());
            }
        }

        if (viewBox != null) {
            if (width <= 0) width = viewBox[2];
            if (height <= 0) height = viewBox[3];
        }
        return new PathInfo(path, width, height);
    }

    /**
     * The number a length starts with ("120", "120px"); a percentage or a missing value gives 0,
     * so the viewBox is used instead.
     */
    private static float parseLength(String value) {
        if (value == null || value.trim().endsWith("%")) {
            return 0;
        }
        Matcher matcher = LEADING_NUMBER.matcher(value);
        return matcher.find() ? Float.parseFloat(matcher.group(1)) : 0;
    }

    /** The four numbers of a viewBox, or null if it is missing, faulty or empty. */
    private static float[] parseViewBox(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.trim().split("[\\s,]+");
        if (parts.length != 4) {
            return null;
        }
        try {
            float[] box = new float[4];
            for (int i = 0; i < 4; i++) {
                box[i] = Float.parseFloat(parts[i]);
            }
            return (box[2] > 0 && box[3] > 0) ? box : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
