/*
 * Full-screen promotion for a single app, always the first entry returned by
 * OtherAppsList.getAllApps. onCreate inflates the layout, then creates the analytics instance,
 * then fills the views. That instance must exist before the views are filled, because showing the
 * ad logs an event at once. A show event is logged when the ad appears and a click event each time
 * the user heads to the store, both under "stat_other_apps". Two close controls end the activity.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.ourapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

public class BigOurAdActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before showOurBigAd runs, so the show event below can use it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_our_ad_layout);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        showOurBigAd();
    }

    /**
     * Logs one "stat_other_apps" event with the app label and the show or click source. Any
     * exception is swallowed so that a logging failure never blocks displaying the ad or opening
     * the store.
     */
    private void sendAdLog(String appName, String source) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("app_name", appName);
            bundle.putString("source", source);
            mFirebaseAnalytics.logEvent("stat_other_apps", bundle);
        } catch (Exception e) {
        }
    }

    private void showOurBigAd() {
        // A new list is built on every call, and index 0 is the first app added in
        // OtherAppsList.getAllApps, so reordering that list changes which app this screen
        // promotes.
        final AnotherApp currentApp = OtherAppsList.getAllApps(this).get(0);

        sendAdLog(currentApp.getNameForDevelopers(), ListConstants.BIG_AD_SHOW);

        ImageView mPreviewView = findViewById(R.id.appPreviewView);
        TextView mTextView = findViewById(R.id.appTitle);
        ImageView mGoToPlayImage = findViewById(R.id.buttonGoToPlay);
        LinearLayout mLinearButtonCloseAd = findViewById(R.id.btnCloseAd);
        AppCompatImageButton mButtonCrossCloseAd = findViewById(R.id.buttonCrossCloseAd);

        mPreviewView.setImageResource(currentApp.getIdPreview());
        mTextView.setText(currentApp.getName());

        // The preview, title and store button all lead to the same store action, so the whole card
        // acts as one link.
        mPreviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore(BigOurAdActivity.this, currentApp);
            }
        });
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore(BigOurAdActivity.this, currentApp);
            }
        });
        mGoToPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore(BigOurAdActivity.this, currentApp);
            }
        });
        // Both close controls only finish the activity, and no close event is logged.
        mLinearButtonCloseAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mButtonCrossCloseAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Logs the click before launching, so the click is counted even when no app can handle the
     * link.
     */
    private void openPlayStore(Context context, AnotherApp another) {
        sendAdLog(another.getNameForDevelopers(), ListConstants.BIG_AD_CLICK);
        Uri uri = Uri.parse(another.getPathOnPlay());
        try {
            // ACTION_VIEW with the stored link lets the system choose the handler, such as a store
            // app or a browser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the URI, so the user sees a short toast instead
            // of a crash.
            Toast.makeText(context, "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT).show();
        }
    }
}
