package com.pelrarel.theme;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
