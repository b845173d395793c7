/*
 * Walks through the app's main paths as a user would: the first run, where no sign is saved and
 * the launch sends the user to settings, and opening a horoscope from the grid or the header. It
 * also covers changing the sign and notifications in settings and going back up. Each step reads
 * the intent one activity started and starts it with follow(). Each result is handed back to
 * MainActivity with returnTo(), so the activities interact in the order Android would run them.
 */
package com.fentator.dailyhoroscope;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;

import com.fentator.dailyhoroscope.data.PersistenceManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First run, opening a horoscope from the home screen and the settings, from the launcher
 */
public class FlowTest extends AppTestCase {

    @Test
    public void firstRunChoosesASignThenOpensItsHoroscope() {
        // No sign is saved, so launching goes straight to settings.
        MainActivity main = launch();
        SettingsActivity settings = follow(main, SettingsActivity.class);
        // On the first run, settings hides its action bar.
        assertFalse(settings.getActionBar().isShowing());

        // Item 2 is the third sign, Gemini, and choosing it finishes settings.
        shadowOf(settings.getListView()).performItemClick(2);

        assertTrue(settings.isFinishing());
        // The first-run flag in the result tells MainActivity to open the chosen sign's horoscope
        // next.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra(SettingsActivity.EXTRA_FIRST_RUN, false));
        returnTo(main, settings);
        assertEquals("Gemini", text(main.findViewById(R.id.sign_container), R.id.name));
        HoroscopeActivity horoscope = follow(main, HoroscopeActivity.class);
        assertEquals("gemini", horoscope.getIntent().getStringExtra(HoroscopeActivity.EXTRA_SIGN_ID));
    }

    @Test
    public void backingOutOfTheFirstSettingsClosesTheApp() {
        MainActivity main = launch();
        SettingsActivity settings = follow(main, SettingsActivity.class);

        // Backing out without choosing a sign leaves the app with nothing to show, so MainActivity
        // finishes too.
        settings.onBackPressed();
        returnTo(main, settings);

        assertTrue(main.isFinishing());
    }

    @Test
    public void signsOpenTheirHoroscopeWithTheRevealAndComeBack() {
        saveSign("leo");
        MainActivity main = launch();
        GridView grid = (GridView) main.findViewById(R.id.grid);

        // the third sign of the grid, after the header row
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        // Running the looper lets the tap's queued work, the reveal included, complete before the
        // started intent is read.
        settle();
        HoroscopeActivity horoscope = follow(main, HoroscopeActivity.class);
        assertEquals("gemini", horoscope.getIntent().getStringExtra(HoroscopeActivity.EXTRA_SIGN_ID));
        // The tap is logged with the id of the sign chosen.
        assertTrue(analytics().contains("event: SelectSign {sign=gemini}"));

        horoscope.finish();
        returnTo(main, horoscope);
        // Coming back hides the reveal circle and enables the grid again.
        assertEquals(View.GONE, main.findViewById(R.id.transition_circle).getVisibility());
        assertTrue(grid.isEnabled());

        // The header's sign container opens the saved sign rather than a grid cell.
        main.findViewById(R.id.sign_container).performClick();
        settle();
        assertEquals("leo", follow(main, HoroscopeActivity.class).getIntent().getStringExtra(HoroscopeActivity.EXTRA_SIGN_ID));
    }

    @Test
    public void settingsChangeTheSignAndTheNotifications() {
        saveSign("leo");
        MainActivity main = launch();
        main.findViewById(R.id.settings).performClick();
        SettingsActivity settings = follow(main, SettingsActivity.class);
        ListView list = settings.getListView();
        assertTrue(settings.getActionBar().isShowing());
        // Masking keeps only the up flag, so other display options do not matter.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, settings.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Position 4 is Leo's row in this list; position 5 below is Virgo's.
        assertEquals(4, list.getCheckedItemPosition());

        // the footer row toggles the notifications
        Switch notifications = (Switch) settings.findViewById(R.id.footer_switch);
        // Position 12 is the footer row. It flips the switch and turns alarms off but keeps
        // settings open.
        shadowOf(list).performItemClick(12);
        assertFalse(notifications.isChecked());
        assertFalse(PersistenceManager.getInstance(mApp).areAlarmsSet());
        assertFalse(settings.isFinishing());

        shadowOf(list).performItemClick(5);
        // The default passed is true, so false proves the extra was set to false: this is not the
        // first run.
        assertFalse(shadowOf(settings).getResultIntent().getBooleanExtra(SettingsActivity.EXTRA_FIRST_RUN, true));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        returnTo(main, settings);
        assertEquals("Virgo", text(main.findViewById(R.id.sign_container), R.id.name));
        // Outside the first run, changing the sign does not open a horoscope.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(analytics().contains("event: ToggleNotifications {notifications=false}"));

        main.findViewById(R.id.settings).performClick();
        settings = follow(main, SettingsActivity.class);
        // up goes to the parent the manifest names (Robolectric has no navigateUpTo of its own)
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        // The parent intent comes from the manifest's parent declaration.
        Intent up = NavUtils.getParentActivityIntent(settings);
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
    }
}
