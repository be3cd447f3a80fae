/*
 * Checks that PrivatePoliceActivity, once opened under Robolectric, has its WebView load the same
 * ListConstants.PRIVATE_POLICE_URL as the other privacy screen.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The twin privacy screen shows the same page. */
@RunWith(RobolectricTestRunner.class)
public class PrivatePoliceActivityTest {

    @Test
    public void loadsPrivacyUrl() {
        // Full lifecycle through resume, so the page load made on opening is in place before the
        // shadow is read.
        PrivatePoliceActivity activity = Robolectric.buildActivity(PrivatePoliceActivity.class).setup().get();

        WebView webView = activity.findViewById(R.id.webview);
        // Compares with the shadow's record of the last URL handed to this web view; a redirect
        // made inside the page is not what this value holds.
        assertEquals(ListConstants.PRIVATE_POLICE_URL, shadowOf(webView).getLastLoadedUrl());
    }
}
