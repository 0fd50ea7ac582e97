package com.calnerix.watermelonraised;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
