/*
 * Downloads a file from a URL into a local path behind a non-cancellable progress dialog. On
 * success it stops the MQTT and GPS services and hands the file to the system package installer.
 * start() shows the dialog, and the dialog's show listener spawns a background thread that runs
 * download(); progress and the result are posted back to the UI thread. The count of bytes already
 * written lives on the instance, so a retry from the failure dialog resumes with a byte range and
 * appends to the file.
 */
package com.lanleza.androidmobility.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lanleza.androidmobility.R;
import com.lanleza.androidmobility.dialogs.CustomProgressDialog;
import com.lanleza.androidmobility.services.GPSServiceHandler;
import com.lanleza.androidmobility.services.MqttService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class AppDownloader {
    private static final String TAG = "AppDownloader";
    /**
     * Every use calls get() and dereferences the result, so the activity has to still exist when
     * the dialog, progress, result or install steps run.
     */
    private final WeakReference<Activity> _activity;
    private final String path;
    private String surl;
    /**
     * Bytes of the file already written to path. It starts at zero and advances after each chunk
     * is written, so a failed attempt leaves it at the resume point.
     */
    private long lastOffset;
    private CustomProgressDialog mProgressDialog;

    public AppDownloader(Activity context, String url, String outputFile) {
        this.path = outputFile;
        this.surl = url;

        _activity = new WeakReference<>(context);

        // The maximum of 100 matches the whole-number percentage that download() reports.
        this.mProgressDialog = new CustomProgressDialog(_activity.get());
        this.mProgressDialog.setMessage(_activity.get().getString(R.string.donwloading_version));
        this.mProgressDialog.setIndeterminate(false);
        this.mProgressDialog.setMax(100);
        this.mProgressDialog.setCancelable(false);
        this.mProgressDialog.setProgressStyle(CustomProgressDialog.STYLE_HORIZONTAL);

        // Each show of the dialog starts a new thread, so every call to start(), including a
        // retry, runs one download.
        this.mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        download();
                    }
                }.start();
            }
        });
    }

    /**
     * Called from the download thread, so the update is posted to the UI thread; only the first
     * value is used.
     */
    private void onProgressUpdate(final Integer... progress) {
        _activity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setProgress(progress[0]);
            }
        });
    }

    /**
     * Does blocking network and file I/O, so it runs on the thread started by the dialog and not
     * on the UI thread.
     */
    public void download() {
        int count = -1;
        URLConnection conn = null;
        InputStream input = null;
        OutputStream output = null;
        Exception resultError = null;
        boolean resultOk = true;


        try {
            URL url = new URL(surl);
            conn = url.openConnection();
            conn.setReadTimeout(15000);
            // Asks for bytes from lastOffset onward; on a first attempt this is bytes=0-, the
            // whole file.
            conn.setRequestProperty("Range", "bytes=" + lastOffset + "-");

            conn.connect();
            // A server that honours the range answers 206 with only the bytes after lastOffset.
            boolean ranged = conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = conn.getContentLength() + (ranged ? (int) lastOffset : 0);

            // download the file
            input = new BufferedInputStream(conn.getInputStream());
            // Appends when earlier bytes exist so they are kept; a fresh download truncates any
            // old file at path.
            output = new FileOutputStream(path, lastOffset != 0);

            byte data[] = new byte[1024];

            long total = lastOffset;
            // If the server ignored the range and sends the file from byte 0, the bytes already on
            // disk are skipped. Example: lastOffset 4000 with a 206 reply of 6000 bytes gives
            // fileLength 10000 and nothing skipped; a 200 reply of 10000 bytes skips 4000 and
            // fileLength is 10000.
            long skipped = ranged ? lastOffset : input.skip(total);

            // skip() may skip fewer bytes than asked, so it repeats until the stream sits just
            // past the bytes on disk.
            while (lastOffset - skipped != 0) {
                skipped += input.skip(lastOffset - skipped);
            }

            Log.d(TAG, "Resuming: skipped " + skipped);

            // Progress counts total, which includes earlier bytes; e.g. total 5024 of 10000
            // reports 50.
            while ((count = input.read(data)) != -1) {
                total += count;
                double ratio = ((double) total) / ((double) fileLength);
                double percentage = 100 * ratio;

                onProgressUpdate((int) percentage);
                output.write(data, 0, count);
                // Set only after the write returns, so lastOffset counts only bytes already handed
                // to the output stream.
                lastOffset = total;

                Log.d(TAG, String.format("Downloaded total (%d%%) %d of %d", (int) percentage, lastOffset, fileLength));
            }

            Log.d(TAG, String.format("Downloaded total %d of %d", lastOffset, fileLength));

        } catch (Exception e) {
            // The error is kept for the failure dialog, which shows its message.
            resultError = e;
            resultOk = false;
            e.printStackTrace();
        } finally {
            // Output is flushed and closed so the appended bytes are on disk before a retry
            // reopens the file in append mode.
            if (output != null)
                try {
                    output.flush();
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }


        this.onPostExecute(resultOk, resultError);
    }


    private FileOutputStream resume(boolean resume) {
        FileOutputStream output = null;

        try {
            String tempFile = path + ".temp";

            // resuming: first copy the read bytes to a temp file
            if (resume) {
                FileInputStream tempIn = new FileInputStream(path);
                FileOutputStream tempOut = new FileOutputStream(tempFile);
                Log.d(TAG, String.format("Resuming: copying from %s to temp file %s", path, tempFile));
                int copied = IOUtils.copy(tempIn, tempOut);

                Log.d(TAG, String.format("Resuming: copied %d bytes to temp file ", copied));
            }
            output = new FileOutputStream(path, resume);

            // now that we fully opened the output stream (it truncated the original file if resuming)
            // we copy the temp read bytes to the opened stream to continue from there
            if (resume) {
                FileInputStream tempIn = new FileInputStream(tempFile);

                int copied = IOUtils.copy(tempIn, output);
                Log.d(TAG, String.format("Resuming: copied from temp %d bytes to output stream", copied));
                File tempFileObj = new File(tempFile);
                Log.d(TAG, "Resuming: deleted tempFile " + tempFileObj.delete());
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Entry point: showing the dialog fires its show listener, which starts the download thread.
     */
    public void start() {
        _activity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.show();
            }
        });
    }

    /**
     * From API 24 the authority string must name a provider declared for the app whose paths cover
     * this file, or getUriForFile throws IllegalArgumentException.
     */
    private void InstallPackage() {
        File toInstall = new File(path);
        Intent intent;

        // From SDK 24 on the file has to be opened through the FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(_activity.get(), "com.lanleza.iqdriverMobility.provider", toInstall);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            // Lets the installer read the content URI; setFlags replaces any other flags.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri apkUri = Uri.fromFile(toInstall);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        _activity.get().startActivity(intent);
    }

    /**
     * Called on the download thread; all UI work is posted to the UI thread, and the dialog is
     * dismissed before either outcome.
     */
    protected void onPostExecute(final boolean success, final Exception error) {
        _activity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mProgressDialog.dismiss();

                if (success) {
                    // Both services are stopped before the installer is launched on the file.
                    stopService(_activity.get(), MqttService.class);
                    GPSServiceHandler.Companion.StopService(_activity.get().getApplication());

                    InstallPackage();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(_activity.get());
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(error.getMessage());
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reuses this instance, so the next download() resumes from
                            // lastOffset instead of starting over.
                            start();
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    private void stopService(final Activity context, final Class<?> serviceClass) {
        Intent stop = new Intent(context, serviceClass);
        context.stopService(stop);
    }

}
