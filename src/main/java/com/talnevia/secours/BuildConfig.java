package com.talnevia.secours;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
