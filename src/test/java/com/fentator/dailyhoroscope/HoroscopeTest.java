/*
 * Exercises the horoscope screen through the path a user takes: open() taps a grid cell on a
 * launched MainActivity and starts the intent it produced. It then polls until the pager has an
 * adapter or the error screen shows. Responses come from the stub service started by AppTestCase,
 * and sRequests records each request it answers. The tests can therefore count fetches per sign
 * and compare views with what the stub returns. They cover caching, stale cache entries, failure
 * and retry, sharing, paging, leaving the screen, and the credit links.
 */
package com.fentator.dailyhoroscope;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirPutCallback;
import com.fentator.dailyhoroscope.data.Astro;
import com.fentator.dailyhoroscope.data.Horoscope;
import com.fentator.dailyhoroscope.data.Response;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The horoscope screen as MainActivity opens it, with the web service's replacement
 */
public class HoroscopeTest extends AppTestCase {

    /**
     * The header row takes the first 3 positions and Leo is sign index 4, so Leo's cell is at
     * position 7.
     */
    private static final int LEO = 3 + 4;

    /**
     * MainActivity is launched by the first open() of a test and reused by later calls.
     */
    private MainActivity mMain;

    /** Taps the grid cell at the position and waits until the horoscope or the error shows */
    private ActivityController<HoroscopeActivity> open(int position) throws Exception {
        if (mMain == null) {
            saveSign("leo");
            mMain = launch();
        }
        GridView grid = (GridView) mMain.findViewById(R.id.grid);
        // The id passed is the position, matching HeaderAdapter, which uses the position as the
        // item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        settle();
        Intent next = shadowOf(mMain).getNextStartedActivity();
        // The activity is built from the exact intent MainActivity started, extras included.
        final ActivityController<HoroscopeActivity> controller = Robolectric.buildActivity(HoroscopeActivity.class, next).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either outcome ends the wait, so a test can check which one it got.
                return loaded(controller.get()) || controller.get().findViewById(R.id.error_container).isShown();
            }
        });
        settle();
        return controller;
    }

    private static boolean loaded(HoroscopeActivity horoscope) {
        return ((ViewPager) horoscope.findViewById(R.id.pager)).getAdapter() != null;
    }

    private static View page(HoroscopeActivity horoscope, int page) {
        // Fragments from a FragmentPagerAdapter are tagged with the pager's view id and the page
        // index.
        return horoscope.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
    }

    private static int requests(String sign) {
        int count = 0;
        for (String request : sRequests)
            count += request.contains("sign=" + sign + " ") ? 1 : 0;
        return count;
    }

    private static Response fromService(String sign) throws Exception {
        // This fetch also goes through the stub and adds to sRequests, so tests call it only after
        // counting requests.
        Reader in = new InputStreamReader(new URL(System.getProperty("dailyhoroscope.api_url") + sign).openStream(), "UTF-8");
        Response response = new Gson().fromJson(in, Response.class);
        in.close();
        return response;
    }

    @Test
    public void dailyHoroscopeIsFetchedShownKeptAndCached() throws Exception {
        // The stub runs for the whole test run, so counts are taken relative to this starting
        // value.
        int before = requests("leo");
        ActivityController<HoroscopeActivity> controller = open(LEO);
        assertEquals(before + 1, requests("leo"));
        // Recreating the activity, then reopening it after back, must both be served without a
        // second request.
        controller.recreate();
        settle();
        HoroscopeActivity horoscope = controller.get();
        horoscope.onBackPressed();
        settle();
        returnTo(mMain, horoscope);
        open(LEO);
        assertEquals(before + 1, requests("leo"));

        Horoscope expected = fromService("leo").daily_horoscope;
        View day = page(horoscope, 0);
        assertEquals("Your Leo horoscope for " + expected.display_date, text(day, R.id.date));
        assertEquals(expected.keyword, text(day, R.id.theme));
        assertEquals(expected.interp, text(day, R.id.horoscope));
        // Each point of rating turns the arrow 30 degrees anticlockwise: a rating of 3 gives -90.
        assertEquals(-30f * expected.rating, day.findViewById(R.id.arrow).getRotation(), 0.01);
        assertTrue(day.findViewById(R.id.horoscope).isShown());
        View sign = page(horoscope, 1);
        assertEquals("Leo", text(sign, R.id.name));
        // The sign page spells the months out in full, unlike the grid's short dates.
        assertEquals("July 23 - August 22", text(sign, R.id.date));
        assertEquals("Generous, Warm, Creative", text(sign, R.id.positive));
        assertEquals("Arrogant, Inflexible", text(sign, R.id.negative));
        assertEquals("Element: Fire, Ruler: Sun", text(sign, R.id.extras));
        assertTrue(horoscope.findViewById(R.id.indicator).isShown());
    }

    @Test
    public void aHoroscopeCachedOnAnEarlierDayIsFetchedAgain() throws Exception {
        Response old = new Response();
        // Moving the stored time back one day makes the cached entry belong to an earlier day.
        old.time -= DateUtils.DAY_IN_MILLIS;
        old.daily_horoscope = new Horoscope();
        old.astro_details = new Astro();
        final boolean[] cached = new boolean[1];
        // The entry is cached under the sign id, and the flag lets the test wait for the
        // asynchronous write to finish.
        Reservoir.putAsync("aries", old, new ReservoirPutCallback() {
            @Override
            public void onSuccess() {
                cached[0] = true;
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cached[0];
            }
        });
        int before = requests("aries");
        // A fresh Response has no astro details, and its toString shows that.
        assertTrue(new Response().toString().contains("astro_details=null"));

        // Position 3 is the first cell after the header row: Aries.
        HoroscopeActivity horoscope = open(3).get();

        // The stale entry causes one new fetch, and the served text replaces the cached empty
        // horoscope.
        assertEquals(before + 1, requests("aries"));
        assertEquals(fromService("aries").daily_horoscope.interp, text(page(horoscope, 0), R.id.horoscope));
    }

    @Test
    public void anotherSignHasItsOwnDateLineAndMayHaveNoExtras() throws Exception {
        // Three header positions plus index 8 reach Sagittarius.
        HoroscopeActivity horoscope = open(3 + 8).get();

        // This sign's date line begins with the sign itself, whereas Leo's begins with Your.
        assertTrue(text(page(horoscope, 0), R.id.date).startsWith("Sagitarius horoscope for "));
        assertEquals("Sagittarius", text(page(horoscope, 1), R.id.name));
        // With no extras for this sign, that line is hidden rather than left empty.
        assertEquals(View.GONE, page(horoscope, 1).findViewById(R.id.extras).getVisibility());
    }

    @Test
    public void aFailedRequestShowsTheErrorScreenAndRetryAsksAgain() throws Exception {
        // With the stub stopped, the request fails. The finally block restarts it so later tests
        // still have a service.
        stopServer();
        final HoroscopeActivity horoscope;
        try {
            ActivityController<HoroscopeActivity> controller = open(LEO);
            assertTrue(controller.get().findViewById(R.id.error_container).isShown());
            // turned on the error screen, it asks again
            horoscope = controller.recreate().get();
            // The recreated activity asks again and reaches the error screen again.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return horoscope.findViewById(R.id.error_container).isShown();
                }
            });
            // The pager never gets an adapter after a failure.
            assertNull(((ViewPager) horoscope.findViewById(R.id.pager)).getAdapter());
        } finally {
            // The port is already set, so the restarted stub answers at the same address.
            // startServer returns once the stub prints its first line.
            startServer();
        }

        // the Retry button
        ((ViewGroup) horoscope.findViewById(R.id.error_container)).getChildAt(1).performClick();
        // Retry shows the progress view at once, before the answer arrives.
        assertTrue(horoscope.findViewById(R.id.progress).isShown());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded(horoscope);
            }
        });
        assertEquals(View.GONE, horoscope.findViewById(R.id.error_container).getVisibility());
    }

    @Test
    public void shareStartsAChooserWithTheHoroscope() throws Exception {
        HoroscopeActivity horoscope = open(LEO).get();

        page(horoscope, 0).findViewById(R.id.share_button).performClick();

        // The chooser carries the share intent in its EXTRA_INTENT extra.
        Intent chooser = shadowOf(horoscope).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Horoscope expected = fromService("leo").daily_horoscope;
        assertEquals("text/plain", share.getType());
        assertEquals("My horoscope for " + expected.display_date, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My horoscope for " + expected.display_date + ": " + expected.interp, share.getStringExtra(Intent.EXTRA_TEXT));
        // The share event may be logged from background work, so the log is polled.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return analytics().contains("event: Share");
            }
        });
    }

    @Test
    public void movingToTheSecondPageIsLoggedAndShownByTheIndicator() throws Exception {
        HoroscopeActivity horoscope = open(LEO).get();

        ((ViewPager) horoscope.findViewById(R.id.pager)).setCurrentItem(1, false);
        settle();

        // The indicator's current page is private, so ReflectionHelpers reads it.
        assertEquals(1, (int) ReflectionHelpers.getField(horoscope.findViewById(R.id.indicator), "mCurrentPage"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return analytics().contains("event: SwitchTab");
            }
        });
    }

    @Test
    public void backAndUpLeaveThroughTheExitAnimation() throws Exception {
        HoroscopeActivity horoscope = open(LEO).get();
        horoscope.onBackPressed();
        // Back starts the exit animation first; the activity finishes only once the looper has run
        // it.
        assertFalse(horoscope.isFinishing());
        settle();
        assertTrue(horoscope.isFinishing());
        // The result names the sign so MainActivity can undo its reveal.
        assertEquals(Activity.RESULT_OK, shadowOf(horoscope).getResultCode());
        assertEquals("leo", shadowOf(horoscope).getResultIntent().getStringExtra(HoroscopeActivity.EXTRA_SIGN_ID));
        returnTo(mMain, horoscope);
        // Handing the result back hides the reveal circle.
        assertEquals(View.GONE, mMain.findViewById(R.id.transition_circle).getVisibility());

        horoscope = open(LEO).get();
        horoscope.findViewById(R.id.btn_up).performClick();
        settle();
        assertTrue(horoscope.isFinishing());
        // Opened from MainActivity, up just finishes and starts nothing.
        assertNull(shadowOf(horoscope).getNextStartedActivity());

        // from the notification, up starts MainActivity
        horoscope = Robolectric.buildActivity(HoroscopeActivity.class, HoroscopeActivity.getLaunchIntent(mApp, "leo", true)).setup().get();
        // The launch intent built with true stands for one from the notification, where no
        // MainActivity sits below.
        settle();
        horoscope.findViewById(R.id.btn_up).performClick();
        settle();
        Intent up = shadowOf(horoscope).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // The flags must be exactly these two and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags());
    }

    @Test
    public void partnerLinksOpenTheirPages() throws Exception {
        HoroscopeActivity horoscope = open(LEO).get();

        // Each credit link opens its own page with a view intent.
        page(horoscope, 0).findViewById(R.id.credit).performClick();
        Intent author = shadowOf(horoscope).getNextStartedActivity();
        page(horoscope, 0).findViewById(R.id.powered).performClick();
        Intent tarot = shadowOf(horoscope).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, author.getAction());
        assertEquals("http://www.tarot-partner.example/go3/app-author", author.getDataString());
        assertEquals(Intent.ACTION_VIEW, tarot.getAction());
        assertEquals("http://www.tarot-partner.example/go3/app-tarot-card", tarot.getDataString());
    }
}
