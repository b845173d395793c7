package com.fentator.dailyhoroscope;

import android.app.Application;

import com.anupcowkur.reservoir.Reservoir;

/**
 * This is a subclass of {@link android.app.Application} that initializes Reservoir
 * using predefined cache size
 */
public class DailyHoroscopeApp extends Application {

    public static final boolean DEBUG = BuildConfig.DEBUG;

    /**
     * Size of the local cache in bytes
     */
    private static final int CACHE_SIZE = 1024 * 100;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            Reservoir.init(this, CACHE_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
