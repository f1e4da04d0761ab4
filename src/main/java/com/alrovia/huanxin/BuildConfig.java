package com.alrovia.huanxin;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
