package com.s.jxjy;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
