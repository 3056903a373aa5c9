package com.dalmevia.aquacity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
