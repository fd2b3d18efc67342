package com.solvovia.toothbrush;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
