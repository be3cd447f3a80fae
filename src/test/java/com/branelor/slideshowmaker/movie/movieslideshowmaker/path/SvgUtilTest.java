package com.branelor.slideshowmaker.movie.movieslideshowmaker.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.path.parser.PathInfo;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.path.parser.PathParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shapes of the shape transitions: the raw SVG files as FrameGenerator reads them, and the path data rules. */
@RunWith(RobolectricTestRunner.class)
public class SvgUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Bounds of the parsed data; Path bounds take in the control points, so they show them too. */
    private static RectF bounds(String d) {
        Path path = new Path();
        PathParser.parse(d, path);
        RectF r = new RectF();
        path.computeBounds(r, true);
        return r;
    }

    private static void assertRect(float l, float t, float r, float b, RectF rect) {
        assertEquals(new RectF(l, t, r, b).toString(), l, rect.left, 0.01f);
        assertEquals(new RectF(l, t, r, b).toString(), t, rect.top, 0.01f);
        assertEquals(new RectF(l, t, r, b).toString(), r, rect.right, 0.01f);
        assertEquals(new RectF(l, t, r, b).toString(), b, rect.bottom, 0.01f);
    }

    @Test
    public void everyRawShapeHasItsSizeAndFillsItsBox() {
        int[] ids = {R.raw.emoji_u1f48b, R.raw.snow1, R.raw.snow2, R.raw.love_3, R.raw.love_4,
                R.raw.form_rose, R.raw.rabbit, R.raw.egg, R.raw.tree, R.raw.loveanim1,
                R.raw.loveanim2, R.raw.loveanim3, R.raw.loveanim4, R.raw.loveanim5};
        for (int id : ids) {
            PathInfo info = SvgUtil.readSvg(context, id);
            String name = context.getResources().getResourceEntryName(id);
            // The picture-sized shape FrameGenerator makes: stretched from the file's size to 400×300.
            Path shape = new Path();
            Matrix m = new Matrix();
            m.setScale(400 / info.getWidth(), 300 / info.getHeight());
            info.transform(m, shape);
            RectF r = new RectF();
            shape.computeBounds(r, true);
            assertTrue(name + " " + r, r.left >= 0 && r.top >= 0 && r.right <= 400.01f && r.bottom <= 300.01f);
            assertTrue(name + " " + r, r.width() > 260 && r.height() > 200);
        }
        // egg.svg: width="80" height="100" and a curve touching all four sides.
        PathInfo egg = SvgUtil.readSvg(context, R.raw.egg);
        assertEquals(80, egg.getWidth(), 0);
        assertEquals(100, egg.getHeight(), 0);
        Path eggPath = new Path();
        egg.transform(new Matrix(), eggPath);
        RectF r = new RectF();
        eggPath.computeBounds(r, true);
        assertRect(0, 0, 80, 100, r);
        // loveanim1.svg has only viewBox="0 0 100 100".
        PathInfo anim = SvgUtil.readSvg(context, R.raw.loveanim1);
        assertEquals(100, anim.getWidth(), 0);
        assertEquals(100, anim.getHeight(), 0);
    }

    @Test
    public void absoluteRelativeRepeatedCommandsAndCompactNumbers() {
        assertRect(1, 2, 3, 4, bounds("M1 2L3 4"));
        // After m the pairs are relative linetos: (15,10), (15,15); then h/v from there.
        assertRect(-5, -5, 15, 15, bounds("m10 10 5 0 0 5h-20v-20"));
        // 1.5.5 is 1.5 and .5, -1-2 is -1 and -2, exponents with and without sign.
        assertRect(-1, -2, 10, 20, bounds("M0,0L1.5.5-1-2 1e1 2E+1"));
        // Z goes back to the subpath start (10,10), so the relative l starts there.
        assertRect(10, 5, 20, 20, bounds("M10 10L20 10 20 20Zl5-5"));
    }

    @Test
    public void smoothCurvesReflectTheLastControlPoint() {
        // s after C: first control point is (10,0) mirrored from (10,10), i.e. (10,-10).
        assertRect(0, -10, 20, 10, bounds("M0 0C0 0 10 10 10 0s10 0 10 0"));
        // T after Q: control point (15,-10) mirrored from (5,10).
        assertRect(0, -10, 20, 10, bounds("M0 0Q5 10 10 0T20 0"));
        // S and T after a line start their curve at the current point.
        assertRect(0, 0, 30, 0, bounds("M0 0L10 0S20 0 20 0T30 0"));
    }

    @Test
    public void arcsEndAtTheirEndPointOnTheFlaggedSide() {
        // Half circle of radius 10 from (0,0) to (20,0): sweep 1 goes over the top, and l starts
        // at the arc's end.
        assertRect(0, -10, 20, 5, bounds("M0 0A10 10 0 0 1 20 0l0 5"));
        // Sweep 0 goes under; compact flags "0020" are 0, 0 and 20.
        assertRect(0, 0, 20, 10, bounds("M0 0a10 10 0 0020 0"));
        // Radii too small for the end point are scaled up to reach it.
        assertRect(0, 0, 20, 10, bounds("M0 0A1 1 0 0 0 20 0"));
        // Radius 10 across a chord of 10: the large arc bulges 18.7 below the chord, the small
        // one 1.3 (bounds take in the control points, a little beyond the curve).
        assertTrue(bounds("M0 0A10 10 0 1 0 10 0").bottom > 18.6f);
        assertTrue(bounds("M0 0A10 10 0 0 0 10 0").bottom < 2f);
    }
}
