package com.talsatra.posonline.baidu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
