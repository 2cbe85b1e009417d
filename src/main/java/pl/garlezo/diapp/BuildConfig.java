package pl.garlezo.diapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
