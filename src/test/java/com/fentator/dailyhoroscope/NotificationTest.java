package com.fentator.dailyhoroscope;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.format.DateFormat;

import com.fentator.dailyhoroscope.receiver.AlarmReceiver;
import com.fentator.dailyhoroscope.receiver.BootReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily notification: alarm, notification and reboot
 */
public class NotificationTest extends AppTestCase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    private int bootReceiverState() {
        return mApp.getPackageManager().getComponentEnabledSetting(new ComponentName(mApp, BootReceiver.class));
    }

    private void waitForAlarm() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alarms().peekNextScheduledAlarm() != null;
            }
        });
    }

    /**
     * Delivers the broadcast as Android does to the manifest's enabled receivers, which Robolectric
     * leaves out here; returns how many got it
     */
    private int deliver(Intent broadcast) throws Exception {
        List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        for (ResolveInfo receiver : receivers)
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(mApp, broadcast);
        return receivers.size();
    }

    @Test
    public void theAlarmFollowsTheSignAndTheSetting() throws Exception {
        MainActivity main = launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bootReceiverState() == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            }
        });
        assertNull(alarms().peekNextScheduledAlarm());

        shadowOf(follow(main, SettingsActivity.class).getListView()).performItemClick(4);
        waitForAlarm();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());

        main = launch();
        main.findViewById(R.id.settings).performClick();
        follow(main, SettingsActivity.class).findViewById(R.id.footer_switch).performClick();
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        assertEquals(0, deliver(new Intent(Intent.ACTION_BOOT_COMPLETED)));
    }

    @Test
    public void theAlarmShowsTheNotificationThatOpensTheHoroscope() throws Exception {
        saveSign("leo");
        launch();
        waitForAlarm();

        assertEquals(1, deliver(shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent()));

        List<Notification> notifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        String today = DateFormat.getDateFormat(mApp).format(Calendar.getInstance().getTime());
        assertEquals("New daily horoscope", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your Leo horoscope for " + today, notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat, notification.getSmallIcon().getResId());
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent open = stack[1];
        assertEquals(HoroscopeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("leo", open.getStringExtra(HoroscopeActivity.EXTRA_SIGN_ID));
        assertTrue(open.getBooleanExtra(HoroscopeActivity.EXTRA_FROM_NOTIFICATION, false));
    }

    @Test
    public void aRebootSetsTheAlarmAgain() throws Exception {
        saveSign("leo");
        PendingIntent operation = alarms().peekNextScheduledAlarm().operation;
        // a reboot forgets the alarms
        ((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).cancel(operation);

        assertEquals(1, deliver(new Intent(Intent.ACTION_BOOT_COMPLETED)));

        assertEquals(operation, alarms().peekNextScheduledAlarm().operation);
    }
}
