/*
 * Shows the daily horoscope notification each time the alarm scheduled by AlarmUtils.toggleAlarm
 * fires.
 */
package com.fentator.dailyhoroscope.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentator.dailyhoroscope.alarm.AlarmUtils;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		AlarmUtils.showNotification(context);
		
	}
		
}
