package com.rentarex.client.ui.compent.items;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
