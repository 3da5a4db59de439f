package cn.lannorex.inspect;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
