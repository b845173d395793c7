/*
 * Shows one Astro record and can animate itself off screen. onCreate reads the Astro from the
 * arguments, onViewCreated finds the views, and onActivityCreated fills them and loads the shared
 * down animation. animateExit slides the header views up and the body down, and the up animation's
 * end tells the activity's listener. animateExit and isAnimating rely on state set in
 * onActivityCreated, so they only work after it has run.
 */
package com.fentator.dailyhoroscope.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fentator.dailyhoroscope.HoroscopeActivity;
import com.fentator.dailyhoroscope.R;
import com.fentator.dailyhoroscope.data.Astro;
import com.fentator.dailyhoroscope.data.SignFactoy;
import com.fentator.dailyhoroscope.ui.widget.FilteredImageView;

import java.util.List;

public class AstroFragment extends AnimatedExitFragment {
	
	private static final String ARG_ASTRO = "arg_astro";
	
	private HoroscopeActivity.OnExitAnimationListener mExitAnimationListener;
	
	// Referenced so the data can be set and animateExit() can animate them.
	private TextView mName;
	private TextView mDate;
	private FilteredImageView mIcon;
	private TextView mDescription;
	private TextView mPositive;
	private TextView mNegative;
	private TextView mExtras;	
	
	private Animation mDownAnim;

	private Astro mAstro;

	/**
	 * Puts the Astro in the arguments so it is restored with the fragment; onCreate throws if
	 * there is no arguments Bundle at all.
	 */
	public static AstroFragment newInstance(Astro a) {
		AstroFragment fragment = new AstroFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_ASTRO, a);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() == null) {
			throw new IllegalArgumentException("There was no Astro object found in the Fragment's arguments");
		}
		
		// Read once here; the views are filled from this object later, in onActivityCreated.
		mAstro = getArguments().getParcelable(ARG_ASTRO);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_astro, container, false);

		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);		
		
		mName = (TextView) view.findViewById(R.id.name);
		mDate = (TextView) view.findViewById(R.id.date);
		mIcon = (FilteredImageView) view.findViewById(R.id.icon);
		mDescription = (TextView) view.findViewById(R.id.description);
		mPositive = (TextView) view.findViewById(R.id.positive);
		mNegative = (TextView) view.findViewById(R.id.negative);
		mExtras = (TextView) view.findViewById(R.id.extras);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// First set data.
		mName.setText(mAstro.name);
		mDate.setText(mAstro.date_range);
		// The icon is found by drawable name from the Astro id and then tinted white through
		// setFilterColor.
		mIcon.setImageResource(SignFactoy.getSignIcon(getActivity(), mAstro.id));
		mIcon.setFilterColor(Color.WHITE);
		mIcon.clearState();
		mDescription.setText(mAstro.description);
		mPositive.setText(buildCommaList(mAstro.positives));
		mNegative.setText(buildCommaList(mAstro.negatives));
		// An empty extras list hides the view completely instead of leaving a blank row.
		String extras = buildCommaList(mAstro.extras);
		if (TextUtils.isEmpty(extras)) {
			mExtras.setVisibility(View.GONE);
		}
		else {
			mExtras.setText(extras);
		}
		
		// Shared by the views that slide out downwards.
		mDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
		
	}
	
	/**
	 * Appends a separator after every item, then cuts the last two characters. For example, [a, b]
	 * builds "a, b, " and returns "a, b". An empty list returns "".
	 */
	private static String buildCommaList(List<String> list) {
		StringBuilder builder = new StringBuilder();
		for (String s : list) {
			builder.append(s);
			builder.append(", ");
		}
		return (builder.length() > 0) ? builder.substring(0, builder.length() - 2) : "";
	}

	@Override
	public void setExitAnimationListener(HoroscopeActivity.OnExitAnimationListener listener) {
		mExitAnimationListener = listener;
	}
	
	/**
	 * Only the upward animation gets this listener, so the activity is told the exit has finished
	 * when the header slide ends.
	 */
	private final Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			// Ignored
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (mExitAnimationListener != null) {
				mExitAnimationListener.onAnimationEnd();
			}
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// No use
		}
	};
	
	@Override
	public void animateExit() {
		// A fresh up animation is loaded on each call and one instance drives all three header
		// views, while mDownAnim is reused from onActivityCreated.
		Animation upAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up);
		upAnim.setAnimationListener(mAnimationListener);
		mName.startAnimation(upAnim);
		mDate.startAnimation(upAnim);
		mIcon.startAnimation(upAnim);
		
		mDescription.startAnimation(mDownAnim);
		// The content container is looked up by id at call time because no field holds it, so the
		// fragment's view must still exist.
		getView().findViewById(R.id.content).startAnimation(mDownAnim);
	}
	
	@Override
	public boolean isAnimating() {
		// True only between the start and the end of the down animation; it is false before
		// animateExit runs, and mDownAnim stays null until onActivityCreated.
		return mDownAnim.hasStarted() && !mDownAnim.hasEnded();
	}

}
