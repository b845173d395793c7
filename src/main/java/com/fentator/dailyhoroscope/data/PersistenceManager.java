/*
 * Stores the chosen sign id and the alarm on/off flag in the default SharedPreferences. It does
 * this through one process-wide instance and one shared editor. Changing either value also calls
 * AlarmUtils.toggleAlarm, so the scheduled alarm follows the stored settings.
 */
package com.fentator.dailyhoroscope.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fentator.dailyhoroscope.alarm.AlarmUtils;

public class PersistenceManager {

	private static final String TAG = PersistenceManager.class.getSimpleName();
	private static final String SAVE_SIGN_ID = "save_sign_id";
	private static final String SETTINGS_ALARM = "settings_alarm";
	
	/**
	 * Created on the first getInstance call; the Context passed then is kept for every later use.
	 */
	private static PersistenceManager sInstance = null;
	
	final private Context mContext;
    final private SharedPreferences mPrefs;
    final private SharedPreferences.Editor mEditor;
	
	public static PersistenceManager getInstance(Context context) {
	
		if (sInstance == null)
			sInstance = new PersistenceManager(context);
		
		return sInstance;
		
	}
	
	private PersistenceManager(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mEditor = mPrefs.edit();
		
	}
	
	public String getSignId() {
		// Returns null when no sign has been saved yet.
		return mPrefs.getString(SAVE_SIGN_ID, null);
	}
	
	public Sign getSign() {
		String signId = mPrefs.getString(SAVE_SIGN_ID, null);
		// A missing or empty id yields null without a lookup.
		return !TextUtils.isEmpty(signId) ? SignFactoy.getSign(mContext, signId) : null;
	}
	
	public boolean saveSign(Sign s) {

		// Nothing is stored and false is returned when the sign has an empty id.
		if (TextUtils.isEmpty(s.id)) {
			return false;
		}
		else {
			// Uses the currently stored alarm flag, which defaults to true.
			AlarmUtils.toggleAlarm(mContext, areAlarmsSet());
			mEditor.putString(SAVE_SIGN_ID, s.id);
			return commit();
		}
	}
	
	public boolean areAlarmsSet() {
		return mPrefs.getBoolean(SETTINGS_ALARM, true);
	}
	
	public boolean setAlarms(boolean on) {
		mEditor.putBoolean(SETTINGS_ALARM, on);
		// Only toggle the alarm when a sign ID is selected; it can't be set
		//	without one.
		if (getSignId() != null) {
			AlarmUtils.toggleAlarm(mContext, on);
		}
		return commit();
	}
		
	
	/**
	 * Synchronous commit of the shared editor; the return value reports whether the write reached
	 * storage.
	 */
	private synchronized boolean commit() {
		return mEditor.commit();
	}
	
}
