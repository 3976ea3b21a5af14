package com.renmenex.simpletorch;

/**
 * Written by hand: without the Android Gradle plugin nothing generates it in this Maven build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
