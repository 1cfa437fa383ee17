/*
 * Checks two power conditions for an activity: whether the app is exempt from battery
 * optimizations, and whether battery saver is on. When a condition blocks, a check shows a
 * non-cancelable dialog and returns false. The dialog's continue button reports true to the
 * listener, its disable button opens a system settings screen, and abort does nothing. When the
 * condition is clear, the check returns true. Both checks use the dialogs' static getInstance to
 * avoid stacking a second prompt, so calling a check again after the user comes back from settings
 * is what closes or continues an open prompt.
 */
package com.lanleza.androidmobility.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

public class Power {

    /**
     * Returns true with no listener call below API 23. When the app is already exempt, it calls
     * the listener with true and returns true. Otherwise it returns false, either because a prompt
     * is shown now or because one is already open for this activity.
     */
    public static boolean CheckDozeMode(Activity activity, IPowerOptionListener listener) {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!powerManager.isIgnoringBatteryOptimizations(activity.getApplicationContext().getPackageName())) {
                // Only a dialog owned by this same activity counts as already open; an instance
                // owned by another activity does not stop a new one from being shown.
                if (DialogBatteryOptimize.getInstance() != null && DialogBatteryOptimize.getInstance().getOwnerActivity() == activity) {
                    // Dialog is already opened and showing
                    return false;
                }
                DialogBatteryOptimize dlgBatteryOptimize = new DialogBatteryOptimize(activity);
                // OnContinue reports true even though the app is still not exempt, so the user can
                // go on without the exemption.
                dlgBatteryOptimize.set_listener(new DialogBatteryOptimize.DialogListener() {
                    @Override
                    public void OnContinue(Dialog dialog) {
                        listener.OnResult(true);
                    }

                    @Override
                    public void OnAbort(Dialog dialog) {
                    }

                    @Override
                    public void OnDisablePM(Dialog dialog) {
                        try {
                            // When the manufacturer matches isXiaomiDevice, an explicitly named
                            // vendor component is opened, with extras naming this package and its
                            // label; any other device gets the standard exemption request.
                            if (isXiaomiDevice()) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                                intent.putExtra("package_name", activity.getPackageName());
                                intent.putExtra("package_label", activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()));
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                // The package: URI names this app as the one whose exemption is
                                // requested.
                                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                            }
                        } catch (ActivityNotFoundException e) {
                            // A missing target screen is only logged; the prompt stays open and
                            // nothing is reported to the listener.
                            Log.e("LANLEZA", "OnDisablePM: ", e);
                        }
                    }
                });
                // Because the dialog is not cancelable, it closes only through its buttons or a
                // later CheckDozeMode call that finds the app exempt.
                dlgBatteryOptimize.setCancelable(false);
                dlgBatteryOptimize.show();
                return false;
            } else {
                // Back from the system screen with the app exempt, the prompt closes.
                if (DialogBatteryOptimize.getInstance() != null)
                    DialogBatteryOptimize.getInstance().dismiss();
                listener.OnResult(true);
            }
        }
        return true;
    }

    private static boolean isXiaomiDevice() {
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }

    /**
     * Returns true below API 22 or when power save is off, and false while a prompt is shown or
     * already open. The listener is only called here from the dialog's OnContinue callback.
     */
    public static boolean CheckPowerSaving(Activity activity, boolean cancelWhenDone, IPowerOptionListener listener) {
        /** Detecting & Activating Battery Saver Mode requires API 22 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && PowerSaveCompat.Instance.isPowerSaveMode(activity)) {
            // Unlike the doze check, any existing instance blocks a new dialog, whatever activity
            // owns it.
            if (DialogBatterySaving.getInstance() != null) {
                // Dialog is already opened and showing
                return false;
            }

            DialogBatterySaving dlgBatterySaving = new DialogBatterySaving(activity);
            dlgBatterySaving.set_listener(new DialogBatterySaving.DialogListener() {
                @Override
                public void OnContinue(Dialog dialog) {
                    listener.OnResult(true);
                }

                @Override
                public void OnAbort(Dialog dialog) {
                }

                @SuppressLint("NewApi")
                @Override
                public void OnDisablePM(Dialog dialog) {
                    try {
                        Intent intent;
                        // On devices flagged by isHuaweiOrXiaomi, the power usage summary screen
                        // is opened instead of the battery saver settings.
                        if (PowerSaveCompat.Instance.isHuaweiOrXiaomi()) {
                            //Avoid opening Battery Saver mode cause Xiaomi and huawei have different path
                            intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                        } else {
                            intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                        }
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("LANLEZA", "OnDisablePM: ", e);
                        // If the chosen screen cannot be found, it falls back to the top-level
                        // system settings screen.
                        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                }
            });

            dlgBatterySaving.setCancelable(false);
            dlgBatterySaving.show();
            return false;
        } else {
            // Once power saving is off, an open saving dialog is continued only when the caller
            // passed cancelWhenDone.
            if (cancelWhenDone && DialogBatterySaving.getInstance() != null) {
                DialogBatterySaving.getInstance().Continue();
            }
        }
        return true;
    }

    public interface IPowerOptionListener {
        void OnResult(boolean allowed);
    }

}
