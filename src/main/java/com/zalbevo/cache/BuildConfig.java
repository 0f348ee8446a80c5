package com.zalbevo.cache;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
