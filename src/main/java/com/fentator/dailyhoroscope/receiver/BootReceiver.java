package com.fentator.dailyhoroscope.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentator.dailyhoroscope.alarm.AlarmUtils;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
				
		// This receiver is only enabled while the alarm is on.
		AlarmUtils.toggleAlarm(context, true);
		
	}
}
