/*
 * Displays a layout whose WebView loads the page at a URL held in ListConstants once the activity
 * is created.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.settings;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

public class PrivatePoliceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViewById, since the WebView is looked up in this inflated layout.
        setContentView(R.layout.activity_private_police);

        WebView webView=(WebView)findViewById(R.id.webview);
        webView.loadUrl(ListConstants.PRIVATE_POLICE_URL);
    }

}
