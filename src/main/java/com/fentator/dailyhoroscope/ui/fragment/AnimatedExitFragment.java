package com.fentator.dailyhoroscope.ui.fragment;

import android.support.v4.app.Fragment;

import com.fentator.dailyhoroscope.HoroscopeActivity;

abstract public class AnimatedExitFragment extends Fragment {
	
	/**
	 * The primary way we have of communicating with the activity without constructing a whole
	 * interface is through a listener. We hold on to a reference of this listener and call its
	 * methods as we see fit.
	 */
	abstract public void setExitAnimationListener(HoroscopeActivity.OnExitAnimationListener listener);
	
	/**
	 * Call this to animate views and fragments exiting the screen.
	 * 
	 * This may call the listener in an asynchronous fashion so be sure to pass in a proper listener.
	 */
	abstract public void animateExit();
	
	/**
	 * Returns whether an exit animation is currently occurring.
	 */
	abstract public boolean isAnimating();

}
