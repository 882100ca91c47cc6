package com.teltalia.whitelabel.api;

/**
 * SDK Constants.
 */
public final class C {

    private C() {
    }

    /**
     * Classification of device as phone.
     */
    public static final int DEVICE_PHONE = 2;

    /**
     * Classification of device as tablet.
     */
    public static final int DEVICE_TABLET = 4;

    /**
     * Classification of platform as android phone.
     */
    public static final int PLATFORM_ANDROID_PHONE = 2;

    /**
     * Classification of platform as android tablet.
     */
    public static final int PLATFORM_ANDROID_TABLET = 3;
}
