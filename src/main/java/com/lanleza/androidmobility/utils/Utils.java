package com.lanleza.androidmobility.utils;

import android.os.Build;

import com.lanleza.androidmobility.BuildConfig;

/**
 * Device description sent to the server with a login. Kotlin callers use both
 * Utils.getDeviceInformation() and the field Utils.deviceInformation.
 */
public class Utils {

    public static final String deviceInformation = getDeviceInformation();

    /**
     * For example "Google Pixel 6; Android 14 (SDK 34); app 2.45".
     */
    public static String getDeviceInformation() {
        return Build.MANUFACTURER + " " + Build.MODEL
                + "; Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
                + "; app " + BuildConfig.VERSION_NAME;
    }
}
