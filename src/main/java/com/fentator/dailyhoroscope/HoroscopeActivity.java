package com.fentator.dailyhoroscope;

import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.ShareCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirGetCallback;
import com.anupcowkur.reservoir.ReservoirPutCallback;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentator.dailyhoroscope.data.Astro;
import com.fentator.dailyhoroscope.data.Horoscope;
import com.fentator.dailyhoroscope.data.Response;
import com.fentator.dailyhoroscope.ui.fragment.AnimatedExitFragment;
import com.fentator.dailyhoroscope.ui.fragment.AstroFragment;
import com.fentator.dailyhoroscope.ui.fragment.HoroscopeFragment;
import com.viewpagerindicator.CirclePageIndicator;

import org.apache.http.Header;

/**
 * This Activity shows the daily horoscope for a specific sign, as well as other details about it
 * <p/>
 * It uses 2 fragments. One for the horoscope itself and another for the details about the sign.
 * If it's possible, the horoscope is read from ({@link com.anupcowkur.reservoir.Reservoir}) cache
 * if not, a new one is loaded using {@link com.loopj.android.http.AsyncHttpClient}
 */

public class HoroscopeActivity extends FragmentActivity {

    /**
     * Extra string added to the Intent launching this {@link android.app.Activity}. Used to identify the
     * sign which is launched.
     */
    public static final String EXTRA_SIGN_ID = "extra_id";

    /**
     * Boolean extra. When it is true and Up does not need a new task, Up starts MainActivity with
     * NEW_TASK and CLEAR_TOP instead of just finishing.
     */
    public static final String EXTRA_FROM_NOTIFICATION = "extra_from_notif";

    private static final String TAG = "HoroscopeActivity";

    /**
     * Base URL for loading a horoscope using web service; the system property
     * dailyhoroscope.api_url replaces it
     */
    private static final String API_URL = System.getProperty("dailyhoroscope.api_url",
            "https://ws.daily-signs.example/api/?method=getDailyHoroscope&p=mt&k=YOUR_API_KEY&sign=");

    /**
     * Saved-state keys. onCreate reloads when STATE_HOROSCOPE is missing or null, so STATE_ASTRO
     * is only read alongside a saved horoscope.
     */
    private static final String STATE_HOROSCOPE = "state_horoscope";
    private static final String STATE_ASTRO = "state_astro";

    private String mSignId;

    private ViewPager mPager;
    private PageAdapter mAdapter;
    private CirclePageIndicator mPagerIndicator;

    private View mErrorContainer;
    private ProgressBar mProgress;

    private AsyncHttpClient mHttpClient;

    private Horoscope mHoroscope;
    private Astro mAstro;

    private View mUpButton;
    private View mBgTileView;

    /**
     * Get a launch {@link android.content.Intent} for this {@link android.app.Activity}
     *
     * @param id      ID of the sign to show. See {@link #EXTRA_SIGN_ID}
     */
    public static Intent getLaunchIntent(Context context, String id, boolean fromNotif) {
        Intent i = new Intent(context, HoroscopeActivity.class);
        i.putExtra(EXTRA_SIGN_ID, id);
        i.putExtra(EXTRA_FROM_NOTIFICATION, fromNotif);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before loading, because the cache and HTTP callbacks call fillViews and
        // toggleErrorScreen on them.
        initViews();
        initHttpClient();

        // Throws if the Intent carries no sign id, so creation stops before any load is started.
        getIdFromIntent();

        if (savedInstanceState == null || savedInstanceState.getParcelable(STATE_HOROSCOPE) == null) {
            loadHoroscope();
        } else {
            mHoroscope = savedInstanceState.getParcelable(STATE_HOROSCOPE);
            mAstro = savedInstanceState.getParcelable(STATE_ASTRO);
            fillViews();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both may still be null if the activity is saved before a load finishes; onCreate then
        // loads again.
        outState.putParcelable(STATE_HOROSCOPE, mHoroscope);
        outState.putParcelable(STATE_ASTRO, mAstro);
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
    public void onBackPressed() {
        if (mAdapter != null) {
            // instantiateItem returns the fragment already held by the FragmentManager for this
            // page. mAdapter stays null until fillViews, so Back during loading skips the
            // animation.
            AnimatedExitFragment fragment = (AnimatedExitFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
            if (fragment != null) {
                mBgTileView.animate().alpha(0);
                fragment.setExitAnimationListener(getExitAnimationListener());
                fragment.animateExit();
            } else {
                super.onBackPressed();
            }

        } else {
            super.onBackPressed();
        }
    }


    private OnExitAnimationListener getExitAnimationListener() {
        return new OnExitAnimationListener() {
            @Override
            public void onAnimationEnd() {
                // Calls the framework Back directly, so this override is not re-entered and the
                // exit animation is not started again.
                HoroscopeActivity.super.onBackPressed();
            }
        };
    }

    @Override
    public void finish() {
        // Returns the launch Intent, so MainActivity's REQUEST_HOROSCOPE branch finds
        // EXTRA_SIGN_ID and runs its resume transition.
        setResult(RESULT_OK, getIntent());
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    public void onUpButtonClick(final View view) {
        // Always animates page 0, whatever page is showing. The up button only becomes visible in
        // fillViews, so mAdapter is set by then.
        HoroscopeFragment f = (HoroscopeFragment) mAdapter.instantiateItem(mPager, 0);
        if (f != null) {
            view.setVisibility(View.GONE);
            mBgTileView.setVisibility(View.GONE);
            f.setExitAnimationListener(new OnExitAnimationListener() {
                @Override
                public void onAnimationEnd() {
                    Intent upIntent = NavUtils.getParentActivityIntent(HoroscopeActivity.this);
                    // If the parent is not in this task, a synthetic back stack is built for it.
                    if (NavUtils.shouldUpRecreateTask(HoroscopeActivity.this, upIntent)) {
                        TaskStackBuilder.create(HoroscopeActivity.this)
                                .addNextIntentWithParentStack(upIntent)
                                .startActivities();

                    } else if (getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
                        Intent i = new Intent(HoroscopeActivity.this, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        overridePendingTransition(0, android.R.anim.fade_out);

                    } else {
                        finish();
                    }


                }
            });
            f.animateExit();
        }
    }

    public void onShareClick(View view) {

        // Reads mHoroscope, so this depends on a horoscope having been loaded.
        String title = getString(R.string.my_horoscope_date_template, mHoroscope.display_date);
        String content = getString(R.string.share_horoscope_template, mHoroscope.display_date, mHoroscope.interp);

        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setChooserTitle(R.string.share_horoscope)
                .setSubject(title)
                .setText(content);

        builder.startChooser();

        new TrackTask().execute(true);
    }

    public void onRetryClick(View view) {
        // Clears the error and shows progress, then goes to the network directly, skipping the
        // cache.
        toggleErrorScreen(false);
        getHoroscope();
    }

    public void onAuthorClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tarot-partner.example/go3/app-author")));
    }

    public void onTarotClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tarot-partner.example/go3/app-tarot-card")));
    }

    private void initHttpClient() {
        mHttpClient = new AsyncHttpClient();
        // Up to 2 retries, 3000 ms apart. The next line sets a 15000 ms request timeout.
        mHttpClient.setMaxRetriesAndTimeout(2, 3000);
        mHttpClient.setTimeout(1000 * 15);
    }

    private void initViews() {
        setContentView(R.layout.activity_horoscope);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mPagerIndicator.setOnPageChangeListener(getPageListener());

        mProgress = (ProgressBar) findViewById(R.id.progress);
        mErrorContainer = findViewById(R.id.error_container);
        mUpButton = findViewById(R.id.btn_up);
        mBgTileView = findViewById(R.id.bg_tile);

        // Widening by 1.5 about the centre pivot adds a quarter width on each side. That covers
        // the largest shift in PageTransformer (a fifth of the page width) when page and tile are
        // equally wide.
        mBgTileView.setScaleX(1.5f);

        fixBackgroundRepeat();
    }


    private void fillViews() {
        mAdapter = new PageAdapter();
        // Once mAdapter is set, Back and Up run the fragment exit animations.
        mPager.setAdapter(mAdapter);
        mPager.setPageTransformer(false, new PageTransformer());
        mPagerIndicator.setViewPager(mPager);

        mPagerIndicator.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.INVISIBLE);
        mBgTileView.setVisibility(View.VISIBLE);
        mUpButton.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the bitmap background of the tile view repeat in both directions
     */
    public void fixBackgroundRepeat() {
        Drawable bg = mBgTileView.getBackground();
        if (bg != null) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate(); // make sure that we aren't sharing state anymore
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }


    private void getIdFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            mSignId = extras.getString(EXTRA_SIGN_ID);

        // Null and empty ids are both rejected.
        if (TextUtils.isEmpty(mSignId))
            throw new IllegalArgumentException("There was no sign id ('" + EXTRA_SIGN_ID + "') provided in the Intent Bundle");

    }

    private void loadHoroscope() {
        // The cache is keyed by sign id. An entry whose time is not today is ignored, and a read
        // failure also falls back to the network.
        Reservoir.getAsync(mSignId, Response.class, new ReservoirGetCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (DateUtils.isToday(response.time)) {
                    mHoroscope = response.daily_horoscope;
                    mAstro = response.astro_details;
                    fillViews();
                } else {
                    getHoroscope();
                }
            }

            @Override
            public void onFailure(Exception e) {
                getHoroscope();
            }
        });
    }

    private void getHoroscope() {
        // The sign id is appended as the last query value.
        String url = API_URL + mSignId;
        mHttpClient.get(url, new ResponseHandler());
    }

    private void toggleErrorScreen(boolean showError) {
        mErrorContainer.setVisibility(showError ? View.VISIBLE : View.GONE);
        // Progress and error are never shown together. The tile shows with the error and is hidden
        // while loading.
        mProgress.setVisibility(showError ? View.GONE : View.VISIBLE);

        mBgTileView.setVisibility(showError ? View.VISIBLE : View.INVISIBLE);
    }

    private ViewPager.SimpleOnPageChangeListener getPageListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                new TrackTask().execute(false);
                super.onPageSelected(page);
            }
        };
    }

    private class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are built; getCount of 2 keeps any other position from being
            // requested.
            AnimatedExitFragment f = null;
            switch (position) {
                case 0:
                    // Fragments take the field values when first created. FragmentPagerAdapter
                    // reuses them afterwards, so later field changes do not reach existing pages.
                    f = HoroscopeFragment.newInstance(mHoroscope);
                    break;
                case 1:
                    f = AstroFragment.newInstance(mAstro);
                    break;
            }

            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private class ResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(String response) {
            // parseResponse sets mHoroscope and mAstro as a side effect, before fillViews reads
            // them. A null result (for example an empty body) skips both display and caching.
            Response res = parseResponse(response);
            if (res != null) {
                fillViews();
                // Stored under mAstro.id but read back by mSignId, so later cache hits need the
                // two ids to be equal.
                Reservoir.putAsync(mAstro.id, res, getPutReservoirCallback());
            }
        }

        private Response parseResponse(String json) {
            Gson gson = new Gson();
            Response res = gson.fromJson(json, Response.class);
            if (res != null) {
                mHoroscope = res.daily_horoscope;
                mAstro = res.astro_details;
            }

            return res;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Reached after the retries are used up; the error screen offers onRetryClick.
            toggleErrorScreen(true);
        }

        private ReservoirPutCallback getPutReservoirCallback() {
            // Cache write results are ignored; a failed write only means the next launch fetches
            // again.
            return new ReservoirPutCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(Exception e) {

                }
            };
        }
    }

    private class PageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View v, float position) {


            // position is -1..1 relative to the centre. With position -0.5 on a 1080 px page:
            // alpha 0.5, tile shift -108 px.
            if (position < 0) {
                //fade the page out and move the background tile along with it
                v.setAlpha(1 + position);
                mBgTileView.setTranslationX(v.getWidth() * position / 5);


            } else if (position >= 0) {
                // Pages to the right fade as they move away: at 0.25, alpha is 0.75.
                v.setAlpha(1 - position);
            }
        }
    }

    private class TrackTask extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected Void doInBackground(Boolean... share) {
            // Expects exactly one argument: true logs "Share", false logs "SwitchTab".
            if (share[0])
                FlurryAgent.logEvent("Share");
            else
                FlurryAgent.logEvent("SwitchTab");
            return null;
        }
    }

    /**
     * Called by a fragment when its exit animation finishes, to perform the navigation deferred
     * until then.
     */
    public interface OnExitAnimationListener {
        public void onAnimationEnd();
    }
}
