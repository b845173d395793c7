package com.fentator.dailyhoroscope;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentator.dailyhoroscope.alarm.AlarmUtils;
import com.fentator.dailyhoroscope.data.PersistenceManager;
import com.fentator.dailyhoroscope.data.Sign;
import com.fentator.dailyhoroscope.data.SignFactoy;
import com.fentator.dailyhoroscope.ui.SignAdapter;
import com.fentator.dailyhoroscope.ui.widget.FilteredImageView;
import com.fentator.dailyhoroscope.ui.widget.HeaderGridView;
import com.fentator.dailyhoroscope.ui.widget.SpotlightImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * This Activity is the first that the user sees when he launches the app.
 * <p/>
 * It display a {@link com.fentator.dailyhoroscope.ui.widget.HeaderGridView} with the user's
 * sign as the header and the other signs are shown below
 * <p/>
 * Clicking one of the signs (header or in the grid) will start {@link com.fentator.dailyhoroscope.HoroscopeActivity}
 * and will run an {@link android.view.animation.AccelerateInterpolator}-based reveal {@link android.animation.Animator}
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Request codes used by onActivityResult to tell the settings result from the horoscope
     * result.
     */
    private static final int REQUEST_SETTINGS = 0;
    private static final int REQUEST_HOROSCOPE = 1;

    private View mHeaderView;
    private HeaderGridView mGridView;
    private SignAdapter mAdapter;
    private FilteredImageView mHeaderSignIconView;
    private Sign mSign;

    private View mTransitionCircle;
    private SpotlightImageView mTransitionIcon;

    private ViewGroup mContainerView;
    private View mHeaderSignContainerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        initViews();

        // With no saved sign, settings opens first and the grid stays empty until it returns a
        // sign.
        mSign = PersistenceManager.getInstance(getApplicationContext()).getSign();
        if (mSign == null)
            launchSettings();
        else
            fillViews();

        // Checks the alarm on every creation, off the main thread.
        new AlarmTask().execute();

    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onItemClick(AdapterView<?> pGridView, View pView, int pPos, long pId) {
        Sign sign = (Sign) pGridView.getItemAtPosition(pPos);
        runExitAnimation(pView.findViewById(R.id.icon), sign);
        new TrackTask().execute(sign);

    }

    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            // Only the header's sign container is registered with this listener; grid cells go
            // through onItemClick.
            case R.id.sign_container:
                runExitAnimation(pView.findViewById(R.id.icon), mSign);
                new TrackTask().execute(mSign);
                break;
        }
    }

    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);

        switch (pRequestCode) {
            case REQUEST_SETTINGS:
                mSign = PersistenceManager.getInstance(getApplicationContext()).getSign();
                // Refills only on OK with a sign. With no sign after settings there is nothing to
                // show, so the activity finishes.
                if (pResultCode == RESULT_OK && mSign != null) {
                    fillViews();

                    //on first run open the horoscope of the chosen sign right away
                    if (pData.getBooleanExtra(SettingsActivity.EXTRA_FIRST_RUN, false)) {
                        //delay running the horoscope transition by the long animation time
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launchHoroscope(mSign);
                            }
                        }, getResources().getInteger(android.R.integer.config_longAnimTime));
                    }
                } else if (mSign == null) {
                    finish();
                }
                // TrackTask logs nothing for a null sign.
                new TrackTask().execute(mSign);
                break;
            case REQUEST_HOROSCOPE:
                // HoroscopeActivity always sets its launch Intent as the result in finish, so
                // pData is present on this path.
                String id = pData.getStringExtra(HoroscopeActivity.EXTRA_SIGN_ID);
                if (id != null)
                    runResumeTransition();


                break;

        }


    }

    private void initViews() {

        mContainerView = (ViewGroup) findViewById(R.id.container);
        mTransitionCircle = findViewById(R.id.transition_circle);
        mTransitionIcon = (SpotlightImageView) findViewById(R.id.transition_icon);

        mGridView = (HeaderGridView) findViewById(R.id.grid);
        mGridView.setOnItemClickListener(this);

        // Inflated with the grid's layout params but not attached; addHeaderView adds it below.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.item_grid_header, mGridView, false);
        mHeaderSignContainerView = mHeaderView.findViewById(R.id.sign_container);
        mHeaderSignIconView = (FilteredImageView) mHeaderView.findViewById(R.id.icon);


        //for use with the resume transition
        //we need the view's size and location so everything can be animated from there
        //in order to get this, we have to wait for the view to be laid out first
        mHeaderSignIconView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                String action = getIntent().getAction();
                // A launcher start (ACTION_MAIN) shows no resume animation. Any other action plays
                // the reveal in reverse from the header icon.
                if (action == null || !Intent.ACTION_MAIN.equals(action)) {
                    //get the transition icon ready
                    float scale = setupTransition(mHeaderSignIconView, false);
                    Bitmap bm = getBitmapFromView(mHeaderSignIconView);
                    mTransitionIcon.setBitmap(bm);
                    mTransitionCircle.setScaleX(scale);
                    mTransitionCircle.setScaleY(scale);

                    //run the animation
                    runResumeTransition();
                }
                //remove the listener so it doesn't keep reporting
                mHeaderSignIconView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        mGridView.addHeaderView(mHeaderView);
    }

    private void fillViews() {
        mHeaderSignContainerView.setOnClickListener(this);
        mHeaderSignIconView.setImageResource(mSign.icon);

        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        TextView userSignNameView = (TextView) mHeaderView.findViewById(R.id.name);
        userSignNameView.setText(mSign.name);
        userSignNameView.setAnimation(fadeIn);

        TextView userSignDatesView = (TextView) mHeaderView.findViewById(R.id.date);
        userSignDatesView.setText(mSign.dates);
        userSignDatesView.setAnimation(fadeIn);

        Sign[] allSigns = SignFactoy.getSigns(getApplicationContext());
        mAdapter = new SignAdapter(this, R.layout.item_grid_sign, allSigns);
        mGridView.setAdapter(mAdapter);
    }

    public void onSettingsClick(View view) {
        launchSettings();
    }

    public void onAboutClick(View view) {
        startActivity(new Intent(this, AboutActivity.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.fake_fade);
    }

    /**
     * Launches {@link com.fentator.dailyhoroscope.HoroscopeActivity} for a specific {@link com.fentator.dailyhoroscope.data.Sign}
     */
    private void launchHoroscope(Sign sign) {
        Intent i = HoroscopeActivity.getLaunchIntent(this,sign.id, false);
        startActivityForResult(i, REQUEST_HOROSCOPE);
        // No window animation, because the circle reveal already covers the screen.
        overridePendingTransition(0, 0);
    }

    /**
     * Launches {@link com.fentator.dailyhoroscope.SettingsActivity}
     */
    private void launchSettings() {
        startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
        overridePendingTransition(R.anim.slide_in_up, R.anim.fake_fade);
    }


    /**
     * This method prepares the transition icon and circle so they can animate between
     * the clicked sign in {@link android.widget.GridView} and {@link com.fentator.dailyhoroscope.HoroscopeActivity}
     *
     * @param pView        the view containing the icon of the {@link com.fentator.dailyhoroscope.data.Sign}
     * @param addStatusBar whether the status bar height is subtracted from the vertical location
     *                     of the icon
     * @return the scale value between the icon and the transition circle
     */
    private float setupTransition(final View pView, final boolean addStatusBar) {
        // The circle must grow past the container from any icon position. For example, 1080x1920 ×
        // 2.5 gives 4800; with a 120 px icon the scale is 40.
        float height = mContainerView.getHeight() * 2.5f;
        float width = mContainerView.getWidth() * 2.5f;

        ImageView icon = (ImageView) pView.findViewById(R.id.icon);
        // Needs the icon laid out with a nonzero width.
        float scale = Math.max(height, width) / icon.getWidth();


        //this values are used by the transition reveal circle
        //to set it at the same position as the passed view
        //and to calculate its translation

        int statusBarHeight = addStatusBar ? getStatusBarHeight(getResources()) : 0;
        int[] loc = new int[2];
        icon.getLocationInWindow(loc);

        mTransitionCircle.setX(loc[0]);
        mTransitionCircle.setY(loc[1] - statusBarHeight);
        mTransitionCircle.setVisibility(View.VISIBLE);

        mTransitionIcon.setX(loc[0]);
        mTransitionIcon.setY(loc[1] - statusBarHeight);
        mTransitionIcon.setVisibility(View.VISIBLE);

        return scale;
    }

    private void runResumeTransition() {
        // Shrinks the circle from the scale left by setupTransition or by the exit animation back
        // to 1, then hides both transition views.
        mTransitionIcon.reverse();
        mTransitionCircle.animate()
                .scaleX(1)
                .scaleY(1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTransitionCircle.setVisibility(View.GONE);
                        mTransitionIcon.setVisibility(View.INVISIBLE);
                    }
                });
    }


    private void runExitAnimation(final View pView, final Sign sign) {

        float scale = setupTransition(pView, true);

        mTransitionCircle.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(750)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onAnimationStart(Animator pAnim) {
                        // Disabling clicks stops a second tap from starting another transition.
                        // Both are re-enabled just before launching.
                        mGridView.setEnabled(false);
                        mHeaderSignContainerView.setEnabled(false);

                        // Snapshot of the clicked icon, drawn over the growing circle.
                        Bitmap bm = getBitmapFromView(pView);
                        if (bm != null) {
                            mTransitionIcon.setBitmap(bm);
                            mTransitionIcon.start();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mGridView.setEnabled(true);
                        mHeaderSignContainerView.setEnabled(true);
                        // Launched only after the circle covers the screen; launchHoroscope turns
                        // off the window animation.
                        launchHoroscope(sign);

                    }
                })
                .start();
    }


    /**
     * @param v the view to draw
     * @return a {@link android.graphics.Bitmap} which is a as snapshot of the {@link android.view.View} {@code v}
     */
    private Bitmap getBitmapFromView(View v) {
        // The bitmap matches the view's size, so the view must already be laid out with nonzero
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }


    public static int getStatusBarHeight(Resources res) {
        int result = 0;

        // Looks up the platform dimension by name and returns 0 if it is absent.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * {@link android.os.AsyncTask} that makes sure the horoscope alarm is set
     */
    private class AlarmTask extends AsyncTask<Sign, Void, Void> {

        @Override
        protected Void doInBackground(Sign... pSigns) {
            AlarmUtils.ensureAlarmSet(getApplicationContext());
            return null;
        }
    }

    private class TrackTask extends AsyncTask<Sign, Void, Void> {

        @Override
        protected Void doInBackground(Sign... pSigns) {
            // Expects exactly one argument. A null sign (settings left without one) logs nothing.
            Sign sign = pSigns[0];
            if (sign == null)
                return null;
            Map<String, String> params = new HashMap<String,String>();
            params.put("sign", sign.name.toLowerCase());
            FlurryAgent.logEvent("SelectSign", params);
            return null;
        }
    }

}
