package app.util;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.example.toolkit";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "2.0";
    public static final String BUILD_HOST = "x@x-TM1701";
    public static final String GIT_COMMIT = "54e661c";
    public static final String BUILD_TIME = "2020-06-01_10-20-58";
    @Deprecated
    public static final String APPLICATION_ID = "com.example.toolkit";
}
