package com.branelor.slideshowmaker.movie.movieslideshowmaker.path.parser;

import android.graphics.Path;
import android.util.Log;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;

/**
 * Turns the d attribute of an SVG path into android.graphics.Path calls. It knows the commands M,
 * L, H, V, C, S, Q, T, A and Z, upper case with absolute and lower case with relative coordinates.
 * A command letter may be left out when the command repeats (after M the repeats are L), and
 * numbers need no separator where the next one starts with a sign or a second dot: "1.5.5" is 1.5
 * and .5, "-1-2" is -1 and -2, "1e-3" is one number.
 */
public class PathParser {
    private static final String COMMANDS = "MmLlHhVvCcSsQqTtAaZz";

    private final String mData;
    private final Path mPath;
    private int mPos = 0;

    // Current point and the start of the current subpath, which Z returns to.
    private float mX = 0;
    private float mY = 0;
    private float mStartX = 0;
    private float mStartY = 0;
    // Last control point of the previous segment, reflected by S (after C/S) and T (after Q/T).
    private float mCtrlX = 0;
    private float mCtrlY = 0;
    private char mPrevCommand = ' ';

    private PathParser(String data, Path path) {
        mData = data;
        mPath = path;
    }

    /**
     * Adds the segments of data to path. As the SVG rules say for faulty data, everything before
     * the first error is kept and the rest is dropped.
     */
    public static void parse(String data, Path path) {
        PathParser parser = new PathParser(data, path);
        try {
            parser.parseAll();
        } catch (IllegalArgumentException e) {
            Log.d(ListConstants.TAG, "PathParser: " + e.getMessage());
        }
    }

    private void parseAll() {
        char command = ' ';
        skipSeparators();
        while (mPos < mData.length()) {
            char c = mData.charAt(mPos);
            if (COMMANDS.indexOf(c) >= 0) {
                command = c;
                mPos++;
            } else if (command == ' ' || command == 'Z' || command == 'z') {
                // Numbers with no command before them, or after Z, which takes none.
                throw new IllegalArgumentException("command expected at " + mPos + " in " + mData);
            }
            doCommand(command);
            // Numbers that follow repeat the command; after a moveto they are linetos.
            if (command == 'M') command = 'L';
            if (command == 'm') command = 'l';
            skipSeparators();
        }
    }

    private void doCommand(char command) {
        boolean relative = Character.isLowerCase(command);
        float baseX = relative ? mX : 0;
        float baseY = relative ? mY : 0;
        char upper = Character.toUpperCase(command);
        switch (upper) {
            case 'M':
                mX = baseX + nextFloat();
                mY = baseY + nextFloat();
                mPath.moveTo(mX, mY);
                mStartX = mX;
                mStartY = mY;
                break;
            case 'L':
                mX = baseX + nextFloat();
                mY = baseY + nextFloat();
                mPath.lineTo(mX, mY);
                break;
            case 'H':
                mX = baseX + nextFloat();
                mPath.lineTo(mX, mY);
                break;
            case 'V':
                mY = baseY + nextFloat();
                mPath.lineTo(mX, mY);
                break;
            case 'C':
            case 'S': {
                float x1;
                float y1;
                if (upper == 'C') {
                    x1 = baseX + nextFloat();
                    y1 = baseY + nextFloat();
                } else if (mPrevCommand == 'C' || mPrevCommand == 'S') {
                    x1 = 2 * mX - mCtrlX;
                    y1 = 2 * mY - mCtrlY;
                } else {
                    x1 = mX;
                    y1 = mY;
                }
                mCtrlX = baseX + nextFloat();
                mCtrlY = baseY + nextFloat();
                mX = baseX + nextFloat();
                mY = baseY + nextFloat();
                mPath.cubicTo(x1, y1, mCtrlX, mCtrlY, mX, mY);
                break;
            }
            case 'Q':
            case 'T':
                if (upper == 'Q') {
                    mCtrlX = baseX + nextFloat();
                    mCtrlY = baseY + nextFloat();
                } else if (mPrevCommand == 'Q' || mPrevCommand == 'T') {
                    mCtrlX = 2 * mX - mCtrlX;
                    mCtrlY = 2 * mY - mCtrlY;
                } else {
                    mCtrlX = mX;
                    mCtrlY = mY;
                }
                mX = baseX + nextFloat();
                mY = baseY + nextFloat();
                mPath.quadTo(mCtrlX, mCtrlY, mX, mY);
                break;
            case 'A': {
                float rx = nextFloat();
                float ry = nextFloat();
                float rotation = nextFloat();
                boolean largeArc = nextFlag();
                boolean sweep = nextFlag();
                float x = baseX + nextFloat();
                float y = baseY + nextFloat();
                arcTo(rx, ry, rotation, largeArc, sweep, x, y);
                mX = x;
                mY = y;
                break;
            }
            default: // Z
                mPath.close();
                mX = mStartX;
                mY = mStartY;
                break;
        }
        mPrevCommand = upper;
    }

    /**
     * Elliptical arc from the current point to (x, y), by the endpoint-to-centre conversion of the
     * SVG specification (appendix F.6.5), drawn as cubic Béziers of at most 90° each; a cubic with
     * control arms 4/3·tan(θ/4) stays within 0.03% of a circle over 90°.
     */
    private void arcTo(float rx, float ry, float rotation, boolean largeArc, boolean sweep, float x, float y) {
        if (mX == x && mY == y) {
            return;
        }
        double radiusX = Math.abs(rx);
        double radiusY = Math.abs(ry);
        if (radiusX == 0 || radiusY == 0) {
            mPath.lineTo(x, y);
            return;
        }
        double phi = Math.toRadians(rotation);
        double cos = Math.cos(phi);
        double sin = Math.sin(phi);

        // The start point in the ellipse's own axes, relative to the chord's midpoint.
        double dx2 = (mX - x) / 2.0;
        double dy2 = (mY - y) / 2.0;
        double x1p = cos * dx2 + sin * dy2;
        double y1p = -sin * dx2 + cos * dy2;

        // Radii too small to reach the end point are scaled up just enough.
        double lambda = (x1p * x1p) / (radiusX * radiusX) + (y1p * y1p) / (radiusY * radiusY);
        if (lambda > 1) {
            radiusX *= Math.sqrt(lambda);
            radiusY *= Math.sqrt(lambda);
        }
        double rx2 = radiusX * radiusX;
        double ry2 = radiusY * radiusY;
        double num = rx2 * ry2 - rx2 * y1p * y1p - ry2 * x1p * x1p;
        double den = rx2 * y1p * y1p + ry2 * x1p * x1p;
        double coef = Math.sqrt(Math.max(0, num / den));
        if (largeArc == sweep) {
            coef = -coef;
        }
        double cxp = coef * radiusX * y1p / radiusY;
        double cyp = -coef * radiusY * x1p / radiusX;
        double cx = cos * cxp - sin * cyp + (mX + x) / 2.0;
        double cy = sin * cxp + cos * cyp + (mY + y) / 2.0;

        double theta1 = Math.atan2((y1p - cyp) / radiusY, (x1p - cxp) / radiusX);
        double theta2 = Math.atan2((-y1p - cyp) / radiusY, (-x1p - cxp) / radiusX);
        double delta = theta2 - theta1;
        if (sweep && delta < 0) {
            delta += 2 * Math.PI;
        } else if (!sweep && delta > 0) {
            delta -= 2 * Math.PI;
        }

        int segments = Math.max(1, (int) Math.ceil(Math.abs(delta) / (Math.PI / 2) - 1e-9));
        double step = delta / segments;
        double k = 4.0 / 3.0 * Math.tan(step / 4);
        double angle = theta1;
        for (int i = 0; i < segments; i++) {
            double cosA = Math.cos(angle);
            double sinA = Math.sin(angle);
            double next = angle + step;
            double cosB = Math.cos(next);
            double sinB = Math.sin(next);
            // Control points on the unit circle, then stretched by the radii, turned by phi and
            // moved to the centre.
            double ux1 = cosA - k * sinA;
            double uy1 = sinA + k * cosA;
            double ux2 = cosB + k * sinB;
            double uy2 = sinB - k * cosB;
            float endX = (i == segments - 1) ? x : (float) (cx + radiusX * cos * cosB - radiusY * sin * sinB);
            float endY = (i == segments - 1) ? y : (float) (cy + radiusX * sin * cosB + radiusY * cos * sinB);
            mPath.cubicTo(
                    (float) (cx + radiusX * cos * ux1 - radiusY * sin * uy1),
                    (float) (cy + radiusX * sin * ux1 + radiusY * cos * uy1),
                    (float) (cx + radiusX * cos * ux2 - radiusY * sin * uy2),
                    (float) (cy + radiusX * sin * ux2 + radiusY * cos * uy2),
                    endX, endY);
            angle = next;
        }
    }

    private void skipSeparators() {
        while (mPos < mData.length()) {
            char c = mData.charAt(mPos);
            if (c == ',' || Character.isWhitespace(c)) {
                mPos++;
            } else {
                break;
            }
        }
    }

    /**
     * Reads one number: sign, digits with at most one dot, and an exponent. It ends where a
     * character can't continue it, so "-1-2" and "1.5.5" are two numbers each.
     */
    private float nextFloat() {
        skipSeparators();
        int start = mPos;
        int length = mData.length();
        if (mPos < length && (mData.charAt(mPos) == '-' || mData.charAt(mPos) == '+')) {
            mPos++;
        }
        boolean digits = false;
        boolean dot = false;
        while (mPos < length) {
            char c = mData.charAt(mPos);
            if (c >= '0' && c <= '9') {
                digits = true;
            } else if (c == '.' && !dot) {
                dot = true;
            } else {
                break;
            }
            mPos++;
        }
        if (!digits) {
            throw new IllegalArgumentException("number expected at " + start + " in " + mData);
        }
        if (mPos < length && (mData.charAt(mPos) == 'e' || mData.charAt(mPos) == 'E')) {
            int exponent = mPos + 1;
            if (exponent < length && (mData.charAt(exponent) == '-' || mData.charAt(exponent) == '+')) {
                exponent++;
            }
            if (exponent < length && Character.isDigit(mData.charAt(exponent))) {
                mPos = exponent;
                while (mPos < length && Character.isDigit(mData.charAt(mPos))) {
                    mPos++;
                }
            }
        }
        return Float.parseFloat(mData.substring(start, mPos));
    }

    /** The arc flags are one character each, so "0110" holds both flags and the next number. */
    private boolean nextFlag() {
        skipSeparators();
        if (mPos < mData.length() && (mData.charAt(mPos) == '0' || mData.charAt(mPos) == '1')) {
            return mData.charAt(mPos++) == '1';
        }
        throw new IllegalArgumentException("arc flag expected at " + mPos + " in " + mData);
    }
}
