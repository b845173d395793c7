/*
 * Schedules or cancels a once-a-day broadcast to AlarmReceiver and builds the notification that
 * broadcast shows. ensureAlarmSet reads the stored sign and alarm preference from
 * PersistenceManager and passes the on/off decision to toggleAlarm. toggleAlarm also enables or
 * disables BootReceiver, so that component's state always follows the alarm. ALARM_ID is shared:
 * it is the alarm's request code, the notification's request code and the notification id.
 */
package com.fentator.dailyhoroscope.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.fentator.dailyhoroscope.HoroscopeActivity;
import com.fentator.dailyhoroscope.R;
import com.fentator.dailyhoroscope.data.PersistenceManager;
import com.fentator.dailyhoroscope.receiver.AlarmReceiver;
import com.fentator.dailyhoroscope.receiver.BootReceiver;

import java.util.Calendar;
import java.util.Date;

public class AlarmUtils {
	
	private static final String TAG = AlarmUtils.class.getSimpleName();
	
	/**
	 * Every call builds the PendingIntent with this request code and the same intent, so a later
	 * call matches the earlier one and can replace or cancel it.
	 */
	private final static int ALARM_ID = 11214;		// Need any identifying int for this alarm
	
	public static void ensureAlarmSet(Context context) {
		PersistenceManager pm = PersistenceManager.getInstance(context);

		// The alarm is on only when a non-empty sign id is stored and the preference allows it;
		// the preference defaults to true.
		final boolean alarmSet = !TextUtils.isEmpty(pm.getSignId()) && pm.areAlarmsSet();
		AlarmUtils.toggleAlarm(context, alarmSet);
	}

	public static void toggleAlarm(Context context, boolean on) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so scheduling again replaces the
		// earlier alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Ensure boot receiver set appropriately
		toggleBootReceiver(context, on);

		if (on) {
			
			Calendar calendar = Calendar.getInstance();
			// For a call at 09:00 on day 5, the first trigger is day 6 at 10:45. Seconds and
			// milliseconds keep their current values because they are not reset.
			calendar.add(Calendar.DAY_OF_YEAR, 1);		//Start with tomorrow
			calendar.set(Calendar.HOUR_OF_DAY, 10);
			calendar.set(Calendar.MINUTE, 45);
			
			// RTC does not wake a sleeping device, and inexact repeating lets the system shift
			// each daily delivery.
			am.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, pi);
			
		} else {
			am.cancel(pi);
		}
	}

	/**
	 * Enables the boot receiver when b is true and disables it otherwise; DONT_KILL_APP keeps the
	 * running process alive through the change.
	 */
	public static void toggleBootReceiver(Context context, boolean b) {		
		ComponentName rec = new ComponentName(context, BootReceiver.class);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(rec,
				b ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}	
	
	/**
	 * Builds the notification text from the stored sign's name and today's date in the device's
	 * date format. Tapping it opens HoroscopeActivity on top of its parent stack.
	 */
	public static void showNotification(Context context) {

		final String title = context
				.getString(R.string.new_daily_horoscope);
		
		Date date = Calendar.getInstance().getTime();
		String dateText = DateFormat.getDateFormat(context).format(date);
		String sign = PersistenceManager.getInstance(context).getSign().name;
		String contentText = context.getString(R.string.your_horoscope_date_template, sign, dateText);
		String signId = PersistenceManager.getInstance(context).getSignId();
		
		Intent resultIntent = HoroscopeActivity.getLaunchIntent(context, signId, true);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(HoroscopeActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		
		int notificationId = ALARM_ID;		// Request code same as notification ID
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent, so the launch intent's extras come
		// from this call.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_stat)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
			.setContentTitle(title)
			.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
			.setTicker(title)
			.setContentText(contentText)
			.setContentIntent(resultPendingIntent)
			.setAutoCancel(true);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Because the id is fixed, each day's notification replaces the previous one instead of
		// stacking.
		notificationManager.notify(notificationId, builder.build());

	}
}
