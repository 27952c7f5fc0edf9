/*
 * Holds fixed build constants: identifiers, flavor and build-type names, a debug flag of false,
 * version code 1 and version name 1.0.
 */
package app.util;

public final class BuildConfig2 {
    @Deprecated
    public static final String APPLICATION_ID = "com.example.ai";
    public static final boolean DEBUG = false;
    public static final String COMPLETE_FLAVOR_PART = "complete";
    public static final String GLOBAL_FLAVOR_PART = "global";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "completeGlobal";
    public static final String LIBRARY_PACKAGE_NAME = "com.example.ai";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
