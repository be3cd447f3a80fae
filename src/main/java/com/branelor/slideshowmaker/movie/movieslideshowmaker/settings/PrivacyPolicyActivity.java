/*
 * Screen that puts a WebView on screen and loads the page at ListConstants.PRIVATE_POLICE_URL into
 * it; SettingsActivity opens it whenever no consent form is to be shown.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.settings;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

public class PrivacyPolicyActivity extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_private_police);
        WebView view = findViewById(R.id.webview);
        view.loadUrl(ListConstants.PRIVATE_POLICE_URL);
    }
}
