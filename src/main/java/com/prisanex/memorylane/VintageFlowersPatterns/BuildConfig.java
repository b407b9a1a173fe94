package com.prisanex.memorylane.VintageFlowersPatterns;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
