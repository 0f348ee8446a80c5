package org.achartengine;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
