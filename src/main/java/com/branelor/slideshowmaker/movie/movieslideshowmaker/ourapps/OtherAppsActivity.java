/*
 * Lists every promoted app in a vertical RecyclerView through AppAdapter. Tapping a row logs a
 * show event and opens a confirmation dialog. Only the dialog's positive button logs a click event
 * and opens the store link, while the negative button just dismisses the dialog. The back control
 * finishes the screen.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.ourapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters.AppAdapter;

import java.util.ArrayList;

public class OtherAppsActivity extends AppCompatActivity {

    /**
     * Filled once in showOtherApps and handed to the adapter, which shares this same list
     * instance.
     */
    ArrayList<AnotherApp> allApps = new ArrayList<>();
    AppAdapter mAppsAdapter = null;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);
        showOtherApps();
    }

    /**
     * The analytics instance is assigned only at the end of this method. The item listener reads
     * it later, when a row is tapped, so by then it has been set.
     */
    private void showOtherApps() {
        allApps.addAll(OtherAppsList.getAllApps(this));
        RecyclerView mRecyclerViewApps = findViewById(R.id.apps_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerViewApps.setLayoutManager(linearLayoutManager);
        // Applied after the manager is attached. It only affects how the scrollbar size is
        // computed.
        linearLayoutManager.setSmoothScrollbarEnabled(true);

        mAppsAdapter = new AppAdapter(this, allApps, new AppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, final AnotherApp item) {
                // Logged when a row is tapped, before the user confirms, so the show count also
                // includes people who cancel.
                sendAdLog(item.getNameForDevelopers(), ListConstants. OUR_APPS_SHOW);
                new AlertDialog.Builder(OtherAppsActivity.this).setMessage(R.string.now_you_will_go_to_play).setPositiveButton(R.string.ef_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendAdLog(item.getNameForDevelopers(), ListConstants. OUR_APPS_CLICK);
                        openPlayStore(OtherAppsActivity.this, item.getPathOnPlay());
                    }
                }).setNegativeButton(R.string.menu_cancel, null).create().show();
            }
        });
        mRecyclerViewApps.setAdapter(mAppsAdapter);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Unlike the version in BigOurAdActivity, this one logs nothing itself; the caller logs the
     * click before calling it.
     */
    private void openPlayStore(Context context, String path) {
        Uri uri = Uri.parse(path);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Handles only the view with id btnBack, which finishes the activity; taps from any other view
     * id fall through and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack :
                finish();
                break;
        }
    }

    /**
     * Same event shape as in BigOurAdActivity; exceptions are swallowed so that analytics can
     * never break the dialog flow.
     */
    public void sendAdLog(String appName,String source){
        try {
            Bundle bundle = new Bundle();
            bundle.putString("app_name", appName);
            bundle.putString("source", source);
            firebaseAnalytics.logEvent("stat_other_apps", bundle);
        }
        catch (Exception e){

        }
    }
}
