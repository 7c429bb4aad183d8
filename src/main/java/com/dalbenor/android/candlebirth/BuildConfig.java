package com.dalbenor.android.candlebirth;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
