package com.fentator.dailyhoroscope;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
