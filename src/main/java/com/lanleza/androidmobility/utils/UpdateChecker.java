/*
 * Compares the installed app version with a remote latest version and, if the remote one is newer,
 * shows a non-cancelable dialog offering a download. deviceVersion reads the installed
 * versionName, falling back to BuildConfig, and reduces it to a major.minor float. checkForUpdate
 * scales both values by 1000 and rounds them to ints before comparing. Its download button hands
 * the URL and a fixed path to AppDownloader and starts it.
 */
package com.lanleza.androidmobility.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.text.HtmlCompat;

import com.lanleza.androidmobility.BuildConfig;
import com.lanleza.androidmobility.R;

public class UpdateChecker {

    /**
     * A versionName that does not start with a digit is left unchanged by the regex, so
     * Float.parseFloat throws NumberFormatException.
     */
    public static float deviceVersion(Context context) {
        String package_name = context.getPackageName();
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(
                    package_name, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (version == null) {
            version = BuildConfig.VERSION_NAME;                   //user's version
        } // if
        // Only the leading major.minor counts: "2.45.1" and "2.45-beta" read as 2.45.
        return Float.parseFloat(version.replaceFirst("^(\\d+(\\.\\d+)?).*$", "$1"));
    }

    public static void checkForUpdate(Activity activity,
                                      String latest_url,
                                      double latest_version,
                                      String release_notes) {
        // Versions compare as decimals, not per part. Device "2.45" gives 2450 and latest 2.5
        // gives 2500, so a prompt appears. A latest of 2.4504 rounds to 2450, which equals the
        // device value, so no prompt appears.
        int device_ver = Math.round(1000 * deviceVersion(activity));
        int lat_ver = (int) Math.round(1000 * latest_version);                               //latest versions;

        if (lat_ver > device_ver) {
            //ASK USER FOR DOWNLOAD
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.new_version_available_ttl);

            // The string resource receives the version, the button label and the release notes,
            // and the result is rendered as compact HTML.
            String msg = activity.getString(R.string.new_version_available_msg,
                    String.valueOf(latest_version),
                    activity.getString(R.string.download_and_install),
                    release_notes);

            builder.setMessage(HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_COMPACT));

            builder.setCancelable(false);
            // A null listener means Cancel only closes the dialog.
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.download_and_install,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog_interface, int i) {
                            dialog_interface.dismiss();

                            // The target file sits in a download folder under the external storage
                            // root, under the same name on every run.
                            String saved_location = Environment.getExternalStorageDirectory() +
                                    "/download/latest_version.apk";

                            AppDownloader app_downloader =
                                    new AppDownloader(activity, latest_url, saved_location);
                            app_downloader.start();
                        }
                    });

            builder.create().show();
        }
    }
}
