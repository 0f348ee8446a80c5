package com.rallanix.lib_webimageview;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
