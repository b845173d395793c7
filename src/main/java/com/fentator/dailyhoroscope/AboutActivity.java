/*
 * Displays the about screen and keeps an analytics session open from onStart to onStop. It closes
 * on the action bar's home item, and every finish slides the screen out downwards.
 */
package com.fentator.dailyhoroscope;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;

/**
 * Shows what the app is and who made it; it slides in from below and out downwards
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        // Items other than home are reported as unhandled, so the framework may still act on them.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // An enter animation of 0 gives the screen underneath no animation of its own while this
        // one slides down.
        overridePendingTransition(0, R.anim.slide_out_down);
    }
}
