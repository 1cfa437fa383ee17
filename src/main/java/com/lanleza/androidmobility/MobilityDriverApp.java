/*
 * Runs app-wide setup once when the process starts: it gives the shared Kotlin module the build's
 * API base URL, initializes the local database and settings, and then applies the saved theme
 * choice to AppCompat's night mode.
 */
package com.lanleza.androidmobility;

import android.app.Application;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatDelegate;

import com.lanleza.androidmobility.database.DB_Setting;
import com.lanleza.androidmobility.database.DatabaseFactory;
import com.lanleza.androidmobility.definitions.Preferences;
import com.jetbrains.handson.mpp.mobile.GlobalsKt;

public class MobilityDriverApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GlobalsKt.setBaseAPIURL(BuildConfig.BaseAPIURL);
        // A VM policy built with no detections replaces any earlier one, so no VM-level StrictMode
        // checks are active.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        new DatabaseFactory(this.getApplicationContext()).forceInit();
        DB_Setting.init();

        updateDarkMode();
    }

    private void updateDarkMode() {
        DB_Setting.Companion.getSetting("DARK_MODE", "-1");
        // Theme 0 forces light and 1 forces dark; any other value leaves AppCompat's default night
        // mode unchanged.
        int currentMode = Preferences.Companion.appTheme(this.getApplicationContext());
        if (currentMode == 0) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (currentMode == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }
}
