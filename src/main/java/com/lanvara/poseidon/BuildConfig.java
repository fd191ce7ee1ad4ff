package com.lanvara.poseidon;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
