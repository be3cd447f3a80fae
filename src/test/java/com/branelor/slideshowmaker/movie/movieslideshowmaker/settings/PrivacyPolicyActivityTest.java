/*
 * Opens PrivacyPolicyActivity under Robolectric and checks, through the WebView shadow, that the
 * screen's web view was asked to load ListConstants.PRIVATE_POLICE_URL.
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

/** The privacy screen shows the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void loadsPrivacyUrl() {
        // setup() runs create, start and resume, so a page load started while the screen opens has
        // already been recorded.
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();

        WebView webView = activity.findViewById(R.id.webview);
        // The shadow keeps only the most recent URL passed to the web view, so a later load would
        // replace this one.
        assertEquals(ListConstants.PRIVATE_POLICE_URL, shadowOf(webView).getLastLoadedUrl());
    }
}
