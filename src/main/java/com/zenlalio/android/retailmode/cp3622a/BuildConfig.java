package com.zenlalio.android.retailmode.cp3622a;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
