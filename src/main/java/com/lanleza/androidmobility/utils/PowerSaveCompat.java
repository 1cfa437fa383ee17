package com.lanleza.androidmobility.utils;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Battery saver checks used by Power.CheckPowerSaving. Java callers reach it through the static
 * field Instance.
 */
public class PowerSaveCompat {

    public static final PowerSaveCompat Instance = new PowerSaveCompat();

    private PowerSaveCompat() {
    }

    /**
     * True while the system battery saver is on; false when there is no PowerManager.
     */
    public boolean isPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    /**
     * Huawei and Xiaomi keep the battery saver switch elsewhere, so the caller opens the power
     * usage screen for them instead.
     */
    public boolean isHuaweiOrXiaomi() {
        return Build.MANUFACTURER.equalsIgnoreCase("Huawei") || Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }
}
