package cn.com.peltetix.htapad;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "cn.com.peltetix.htapad";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "imei";
    public static final int VERSION_CODE = 15;
    public static final String VERSION_NAME = "3.0.1.67";
}
