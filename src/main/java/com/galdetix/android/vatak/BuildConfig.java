package com.galdetix.android.vatak;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.galdetix.android.vatak";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "civ";
    public static final int VERSION_CODE = 1624007621;
    public static final String VERSION_NAME = "1.0 (451a11fb) - [4.3.0]";
}
