package com.alrovia.huanxin3;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
