package com.rallarex.android.gulala;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
