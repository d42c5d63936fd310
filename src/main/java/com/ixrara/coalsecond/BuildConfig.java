package com.ixrara.coalsecond;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
