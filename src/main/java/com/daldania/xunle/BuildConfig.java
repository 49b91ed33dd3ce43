package com.daldania.xunle;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
