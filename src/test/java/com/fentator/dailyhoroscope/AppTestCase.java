package com.fentator.dailyhoroscope;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.fentator.dailyhoroscope.data.PersistenceManager;
import com.fentator.dailyhoroscope.data.SignFactoy;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the app as its launcher starts it, the activities it starts, and the
 * web service's replacement (stubs/HoroscopeService.java) running on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The requests the web service's replacement has answered */
    static final List<String> sRequests = new CopyOnWriteArrayList<String>();
    /**
     * Kept across restarts of the server so the URL property stays valid.
     */
    private static int sPort;
    private static Process sServer;

    protected Application mApp;

    @Before
    public void setUpApp() throws Exception {
        // The server starts once per JVM; it is started again only after stopServer.
        if (sServer == null)
            startServer();
        // the app's settings singleton must not outlive the test's Application
        Field instance = PersistenceManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Clears the cached instance so the next getInstance binds to this test's Application.
        instance.set(null, null);
        mApp = RuntimeEnvironment.getApplication();
        // the framework (DateUtils.isToday) reads Robolectric's clock, the app the real one
        SystemClock.setCurrentTimeMillis(new Date().getTime());
    }

    static void startServer() throws Exception {
        if (sPort == 0) {
            // Port 0 asks for a free port; the socket is closed so the server process can bind it.
            ServerSocket socket = new ServerSocket(0);
            sPort = socket.getLocalPort();
            socket.close();
            // The sign id is appended after the trailing "sign=", as fromService in HoroscopeTest
            // does.
            System.setProperty("dailyhoroscope.api_url", "http://127.0.0.1:" + sPort
                    + "/api/?method=getDailyHoroscope&p=mt&k=YOUR_API_KEY&sign=");
        }
        // Runs the stub as a single source file on the JVM running the tests; its stderr is merged
        // into the output read below.
        sServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/HoroscopeService.java", String.valueOf(sPort)).redirectErrorStream(true).start();
        final Process server = sServer;
        final CountDownLatch listening = new CountDownLatch(1);
        new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
                    for (String line; (line = out.readLine()) != null; ) {
                        // Only request lines are recorded; any output line releases the latch, so
                        // the stub must print a line once it listens or await never returns.
                        if (line.startsWith("GET"))
                            sRequests.add(line);
                        listening.countDown();
                    }
                } catch (Exception ignored) {
                }
            }
        }.start();
        listening.await();
        // Destroys the stub when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.destroy();
            }
        });
    }

    static void stopServer() throws Exception {
        sServer.destroy();
        // Waits for the process to end so its port is free before the next startServer.
        sServer.waitFor();
    }

    void saveSign(String id) {
        PersistenceManager.getInstance(mApp).saveSign(SignFactoy.getSign(mApp, id));
    }

    /** Starts MainActivity as the launcher does */
    MainActivity launch() {
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        settle();
        return main;
    }

    /** Starts the activity that {@code from} asked for, as Android would */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent; a different class fails the test.
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return activity;
    }

    /** Hands the result of the finished {@code child} back to {@code parent} */
    void returnTo(Activity parent, Activity child) {
        // Passes the child's own intent so the parent sees the request code it started it with.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        settle();
    }

    /** Runs the main looper, and so the animations, for two seconds */
    static void settle() {
        // 20 rounds of 100 ms give two seconds of looper time.
        for (int i = 0; i < 20; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds, giving background work real time */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // About 1500 rounds of 100 ms looper time plus 20 ms real sleep, roughly 30 s of real
        // time, before failing.
        for (int i = 0; !condition.call(); i++) {
            if (i > 1500)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> analytics() {
        List<String> logs = new ArrayList<String>();
        // FlurryAgent's messages are read back from the log under its tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
            logs.add(item.msg);
        return logs;
    }
}
