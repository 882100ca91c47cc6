package com.teltalia.whitelabel.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Device and application facts for the signed request settings.
 */
public final class util {

    private util() {
    }

    /**
     * @return The device's Android id, or "" when it has none.
     */
    public static String getClientId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /**
     * @return {@link C#DEVICE_TABLET} when the smallest screen width is 600dp or more, else {@link C#DEVICE_PHONE}.
     */
    public static int getDeviceType(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? C.DEVICE_TABLET : C.DEVICE_PHONE;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * @return The application's version name, or "" when it has none.
     */
    public static String getApplicationVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static long getSystemTimeInSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
