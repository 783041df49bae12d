package jp.co.brarara.callcontroller;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "jp.co.brarara.callcontroller";
    public static final String BUILD_TYPE = "debug";
}
