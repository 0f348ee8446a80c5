package com.example.lib_segments;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
