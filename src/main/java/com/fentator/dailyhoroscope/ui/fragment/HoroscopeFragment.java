/*
 * Shows one horoscope as a staged animation and runs the matching exit animation when asked. The
 * Horoscope comes in through the arguments Bundle, which newInstance fills and onCreate reads
 * back. onViewCreated looks up the views, and onActivityCreated fills in the text and starts the
 * meter sliding down. When that slide ends, the meter listener swings the arrow and brings the
 * text, share and credit views up from below. animateExit reverses this: the meter slides up and
 * the other views slide down, and an exit listener, if one is set, is told when the meter's exit
 * ends.
 */
package com.fentator.dailyhoroscope.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentator.dailyhoroscope.HoroscopeActivity;
import com.fentator.dailyhoroscope.R;
import com.fentator.dailyhoroscope.data.Horoscope;
import com.fentator.dailyhoroscope.data.PersistenceManager;

public class HoroscopeFragment extends AnimatedExitFragment {

    private static final String TAG = HoroscopeFragment.class.getSimpleName();

    /**
     * Bundle key shared by newInstance, which writes the Horoscope, and onCreate, which reads it
     * back.
     */
    private static final String ARG_HOROSCOPE = "arg_horoscope";

    /**
     * Tension 1.1 makes each slide go slightly past its end and settle back. One instance is
     * shared by every slide-in.
     */
    private static final OvershootInterpolator sOvershootInterpolator = new OvershootInterpolator(1.1f);

    private ViewGroup mContainerView;

    private FrameLayout mMeterView;
    private ImageView mSunburstView;
    private ImageView mArrowView;

    private TextView mDateView;
    private TextView mThemeView;
    /**
     * This can be null when the inflated layout has no horoscope_container. Each place that
     * animates it falls back to mHoroscopeView in that case.
     */
    private ViewGroup mHoroscopeContainerView;
    private TextView mHoroscopeView;

    private ViewGroup mShareButton;
    private TextView mCreditView;
    private ImageView mPoweredView;

    /**
     * One Animation instance is shared by every view that slides out on exit. isAnimating reads
     * its state for all of them.
     */
    private Animation mDownAnim;

    private Horoscope mHoroscope;

    private HoroscopeActivity.OnExitAnimationListener mExitAnimationListener;

    /**
     * Returns a new instance of HoroscopeFragment that displays the given
     * Horoscope. This Horoscope must not be null.
     * @param horoscope The horoscope to display.
     */
    public static HoroscopeFragment newInstance(Horoscope horoscope){
        HoroscopeFragment fragment = new HoroscopeFragment();

        // The Horoscope goes in the arguments, not a field, so the framework can restore it when
        // it recreates the fragment.
        Bundle args = new Bundle();
        args.putParcelable(ARG_HOROSCOPE, horoscope);
        fragment.setArguments(args);

        return fragment;
    }

    public HoroscopeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails early if the fragment was created without newInstance, since every later step
        // reads mHoroscope.
        if (getArguments() == null){
            throw new IllegalArgumentException("There was no Horoscope object found in the Fragment's arguments");
        }

        mHoroscope = getArguments().getParcelable(ARG_HOROSCOPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_horoscope, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContainerView = (ViewGroup) view.findViewById(R.id.content);

        mMeterView = (FrameLayout) view.findViewById(R.id.meter);
        mSunburstView = (ImageView) view.findViewById(R.id.sunburst);

        Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        // setAnimation attaches the rotation without starting it at once. It begins when the view
        // next draws.
        mSunburstView.setAnimation(rotate);

        mArrowView = (ImageView) view.findViewById(R.id.arrow);
        mDateView = (TextView) view.findViewById(R.id.date);
        mThemeView = (TextView) view.findViewById(R.id.theme);
        mHoroscopeContainerView = (ViewGroup) view.findViewById(R.id.horoscope_container);
        mHoroscopeView = (TextView) view.findViewById(R.id.horoscope);
        mShareButton = (ViewGroup) view.findViewById(R.id.share_button);
        mCreditView = (TextView) view.findViewById(R.id.credit);
        mPoweredView = (ImageView) view.findViewById(R.id.powered);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String savedSignId = PersistenceManager.getInstance(getActivity()).getSignId();
        // equalsIgnoreCase returns false for a null saved id, so a user with no saved sign gets
        // the generic date template. For example, a saved "leo" with sign_name "Leo" selects the
        // "your horoscope" template.
        final boolean isUserSign = mHoroscope.sign_name.equalsIgnoreCase(savedSignId);

        mDateView.setText(getString(isUserSign ? R.string.your_horoscope_date_template : R.string.horoscope_date_template, mHoroscope.sign_name, mHoroscope.display_date));
        mThemeView.setText(mHoroscope.keyword);
        mHoroscopeView.setText(mHoroscope.interp);

        // Animate all the Views
        Animation meterAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down);
        meterAnim.setInterpolator(sOvershootInterpolator);
        // The listener starts the arrow and text animations only after the meter finishes sliding
        // in, so they play in order.
        meterAnim.setAnimationListener(mMeterAnimationListener);
        mMeterView.setAnimation(meterAnim);

        Animation upAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        upAnim.setInterpolator(sOvershootInterpolator);

        mDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
    }

    @Override
    public void animateExit() {
        // Only the meter's exit carries the listener. It pins every view off-screen and notifies
        // the exit listener.
        Animation upAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up);
        upAnim.setAnimationListener(mUpAnimationListener);
        mMeterView.startAnimation(upAnim);

        mDateView.startAnimation(mDownAnim);
        mThemeView.startAnimation(mDownAnim);
        // Falls back to the single horoscope TextView when the layout has no container.
        if (mHoroscopeContainerView != null){
            mHoroscopeContainerView.startAnimation(mDownAnim);
        } else {
            mHoroscopeView.startAnimation(mDownAnim);
        }
        mShareButton.startAnimation(mDownAnim);
        mCreditView.startAnimation(mDownAnim);
        mPoweredView.startAnimation(mDownAnim);
    }

    @Override
    public void setExitAnimationListener(HoroscopeActivity.OnExitAnimationListener listener) {
        mExitAnimationListener = listener;
    }

    @Override
    public boolean isAnimating() {
        // True only between the start and end of the shared slide-out. Before animateExit runs it
        // has not started, so this returns false.
        return mDownAnim.hasStarted() && !mDownAnim.hasEnded();
    }

    private void animateArrow(){
        final int rating = mHoroscope.rating;

        // Each rating step is 30 degrees. Rating 3 gives 90, and the arrow settles at -90 degrees,
        // which is counterclockwise.
        final int rotation = 30 * rating;

        // The arrow waits 100 ms, then bounces over 1000 ms. The last rotation call sets the final
        // angle, -rotation.
        mArrowView.animate().setStartDelay(100).setDuration(1000).setInterpolator(new BounceInterpolator())
                .rotation(180).rotation(-rotation).start();
    }

    private final SimpleAnimationListener mMeterAnimationListener =
            new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animateArrow();
                    animateViews();
                }

                // The slides are staggered by start offsets: the date at 0 ms, the theme at 50 ms,
                // and the rest at 100 ms. Each runs for 500 ms with overshoot.
                private void animateViews(){

                    Animation dateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
                    dateAnim.setDuration(500);
                    dateAnim.setInterpolator(sOvershootInterpolator);
                    // Only the date animation has this listener, because it starts first. Its
                    // start reveals all the text views together.
                    dateAnim.setAnimationListener(mAlphaAnimationListener);
                    mDateView.startAnimation(dateAnim);

                    Animation themeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
                    themeAnim.setDuration(500);
                    themeAnim.setInterpolator(sOvershootInterpolator);
                    themeAnim.setStartOffset(50);
                    mThemeView.startAnimation(themeAnim);

                    Animation horoscopeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
                    horoscopeAnim.setDuration(500);
                    horoscopeAnim.setInterpolator(sOvershootInterpolator);
                    horoscopeAnim.setStartOffset(100);

                    if (mHoroscopeContainerView != null){
                        mHoroscopeContainerView.startAnimation(horoscopeAnim);
                    } else {
                        mHoroscopeView.startAnimation(horoscopeAnim);
                    }

                    // The share button, credit and logo share the horoscope's animation instance,
                    // so all of them move as one.
                    mShareButton.startAnimation(horoscopeAnim);
                    mCreditView.startAnimation(horoscopeAnim);
                    mPoweredView.startAnimation(horoscopeAnim);
                }
            };

    private final SimpleAnimationListener mAlphaAnimationListener =
            new SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Making the views visible only when the first slide starts keeps them from
                    // showing in place before they animate in.
                    mDateView.setVisibility(View.VISIBLE);
                    mThemeView.setVisibility(View.VISIBLE);
                    if (mHoroscopeContainerView != null){
                        mHoroscopeContainerView.setVisibility(View.VISIBLE);
                    } else {
                        mHoroscopeView.setVisibility(View.VISIBLE);
                    }

                    mShareButton.setVisibility(View.VISIBLE);
                    mCreditView.setVisibility(View.VISIBLE);
                    mPoweredView.setVisibility(View.VISIBLE);
                }
            };

    private final SimpleAnimationListener mUpAnimationListener =
            new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // View animations move only the drawing, not the view itself. Without these
                    // setY calls, each view would jump back to its place once its animation ended.
                    // The meter is moved up by its own height, which puts it just above the top.
                    mMeterView.setY(-mMeterView.getHeight());

                    // The container's height is below the bottom edge, so each lower view is
                    // placed just off-screen.
                    final int height = mContainerView.getHeight();
                    mDateView.setY(height);
                    mThemeView.setY(height);
                    if (mHoroscopeContainerView != null){
                        mHoroscopeContainerView.setY(height);
                    } else {
                        mHoroscopeView.setY(height);
                    }
                    mShareButton.setY(height);
                    mCreditView.setY(height);
                    mPoweredView.setY(height);

                    if (mExitAnimationListener != null){
                        mExitAnimationListener.onAnimationEnd();
                    }
                }
            };

    /**
     * No-op base class so the anonymous listeners above can override only the callbacks they use.
     */
    private static class SimpleAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
