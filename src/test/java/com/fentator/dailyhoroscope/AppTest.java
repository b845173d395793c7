/*
 * Checks the app end to end under Robolectric: what launching sets up, the home screen's header
 * and grid of signs, the about screen, and analytics sessions. It also checks sign lookup and the
 * stored settings. Each test starts from the helpers of AppTestCase, which clear the settings
 * singleton first. A test saves a sign when it needs one, launches as the launcher would, and
 * reads results through views, shadows and the FlurryAgent log tag.
 */
package com.fentator.dailyhoroscope;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.GridView;

import com.fentator.dailyhoroscope.alarm.AlarmUtils;
import com.fentator.dailyhoroscope.data.PersistenceManager;
import com.fentator.dailyhoroscope.data.Sign;
import com.fentator.dailyhoroscope.data.SignFactoy;
import com.fentator.dailyhoroscope.ui.SignAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the home screen, the about screen, analytics and the rules under them
 */
public class AppTest extends AppTestCase {

    @Test
    public void startSetsUpTheCacheAndTheAlarm() throws Exception {
        saveSign("leo");
        // Turning alarms off first, and asserting nothing is scheduled, proves that any alarm seen
        // later was set by the launch.
        AlarmUtils.toggleAlarm(mApp, false);
        final AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        launch();

        // The cache journal on disk shows the cache library was opened during start.
        assertTrue(new File(mApp.getCacheDir(), "reservoir/journal").exists());
        // The alarm may be set by background work, so the looper is polled instead of asserting at
        // once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(alarms).getNextScheduledAlarm() != null;
            }
        });
    }

    @Test
    public void homeScreenShowsTheSignAboveTheGridOfSigns() {
        saveSign("leo");
        MainActivity main = launch();

        assertEquals("Leo", text(main.findViewById(R.id.sign_container), R.id.name));
        assertEquals("Jul 23 - Aug 22", text(main.findViewById(R.id.sign_container), R.id.date));
        GridView grid = (GridView) main.findViewById(R.id.grid);
        Sign[] signs = SignFactoy.getSigns(mApp);
        // The grid has three columns here, so the header row takes positions 0 to 2 and the twelve
        // signs follow from position 3.
        assertEquals(3 + 12, grid.getCount());
        // The header and its two invisible fillers have no item and cannot be clicked.
        for (int i = 0; i < 3; i++) {
            assertNull(grid.getItemAtPosition(i));
            assertFalse(grid.getAdapter().isEnabled(i));
        }
        for (int i = 0; i < 12; i++)
            assertEquals(signs[i].id, ((Sign) grid.getItemAtPosition(3 + i)).id);
        // the header fills the first row, the cells start on the second
        assertEquals(grid.getWidth(), grid.getChildAt(0).getWidth());
        assertEquals("Aries", text(grid.getChildAt(3), R.id.name));
        // The header's bottom meeting the first cell's top shows the cells begin on the row below
        // it.
        assertEquals(grid.getChildAt(0).getBottom(), grid.getChildAt(3).getTop());
    }

    @Test
    public void gridShowsTheSignsAgainWhenItsAdapterChanges() throws Exception {
        saveSign("leo");
        MainActivity main = launch();
        GridView grid = (GridView) main.findViewById(R.id.grid);
        // The adapter is private to MainActivity, so reflection is used to reach it.
        Field adapter = MainActivity.class.getDeclaredField("mAdapter");
        adapter.setAccessible(true);

        ((SignAdapter) adapter.get(main)).sort(new Comparator<Sign>() {
            @Override
            public int compare(Sign a, Sign b) {
                // Sorting names in reverse order puts Virgo first, which lands at position 3 right
                // after the header row.
                return b.name.compareTo(a.name);
            }
        });
        // The grid sees the new order only because HeaderAdapter registers the grid's observers on
        // the wrapped adapter.
        settle();

        assertEquals("Virgo", text(grid.getChildAt(3), R.id.name));
    }

    @Test
    public void aboutOpensFromTheHeaderAndBackClosesIt() {
        saveSign("leo");
        MainActivity main = launch();

        main.findViewById(R.id.about).performClick();
        AboutActivity about = follow(main, AboutActivity.class);
        about.onBackPressed();

        assertTrue(about.isFinishing());
    }

    @Test
    public void sessionsReachAnalytics() {
        saveSign("leo");
        // The controller is kept, instead of using launch(), so the test can drive pause and stop
        // itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(analytics().contains("session start: MainActivity"));

        main.pause().stop();

        assertTrue(analytics().contains("session end: MainActivity"));
    }

    @Test
    public void signFactoryLooksSignsUp() {
        // Lookups ignore case: both spellings find the same sign, and an unknown id gives null.
        assertEquals("Sagittarius", SignFactoy.getSign(mApp, "SAGITARIUS").name);
        assertEquals(R.drawable.ic_sign_sagitarius, SignFactoy.getSign(mApp, "sagitarius").icon);
        assertNull(SignFactoy.getSign(mApp, "ophiuchus"));
        // Sagittarius is at index 8, counting Aries as 0. An unknown id gives 0 rather than a
        // negative number.
        assertEquals(8, SignFactoy.getSignPosition(mApp, "Sagitarius"));
        assertEquals(0, SignFactoy.getSignPosition(mApp, "ophiuchus"));
        assertEquals(R.drawable.ic_sign_leo, SignFactoy.getSignIcon(mApp, "leo"));
    }

    @Test
    public void persistenceManagerKeepsTheSignAndTheAlarmSetting() {
        PersistenceManager manager = PersistenceManager.getInstance(mApp);
        // A fresh manager has no sign and has alarms on by default.
        assertNull(manager.getSign());
        assertNull(manager.getSignId());
        assertTrue(manager.areAlarmsSet());

        // A sign with an empty id is refused and nothing is stored.
        assertFalse(manager.saveSign(new Sign("", "Nobody", "", 0)));
        assertNull(manager.getSignId());

        assertTrue(manager.saveSign(SignFactoy.getSign(mApp, "virgo")));
        assertEquals("Virgo", manager.getSign().name);

        manager.setAlarms(false);
        assertFalse(manager.areAlarmsSet());
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // Switching alarms off also leaves no alarm scheduled.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
