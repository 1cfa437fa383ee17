/*
 * An AlertDialog built from a custom loading layout that holds a message line and a progress bar.
 * Its static show overloads mimic the platform progress dialog. Each overload chains to the
 * six-argument show, which passes false for indeterminate and cancelable and null for the cancel
 * listener when those are not given, then configures a new dialog and displays it. The setters
 * write straight to the bar when the layout provided one and otherwise keep the value in a field,
 * which getProgress falls back to.
 */
package com.lanleza.androidmobility.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanleza.androidmobility.R;

public class CustomProgressDialog extends AlertDialog {

    /**
     * These are the values for setProgressStyle. Only STYLE_HORIZONTAL changes behavior, in
     * onProgressChanged.
     */
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;

    public ProgressBar mProgress;
    private int mProgressStyle = STYLE_SPINNER;
    private int mMax;
    private int mProgressVal;
    private Handler mViewUpdateHandler;
    public boolean mIndeterminate;
    private boolean mHasStarted = false;
    private TextView mMessageView;

    public CustomProgressDialog(Context context) {
        super(context);
        LayoutInflater inflater = getLayoutInflater();
        // The view is inflated without a parent, and setView then attaches it to the dialog.
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.layout_loading_dialog, null);
        setView(v);
        mMessageView = v.findViewById(R.id.mMess);
        mProgress = v.findViewById(R.id.progress);
        // setMin exists only from API level 26 (O), so the call is skipped on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mProgress.setMin(0);
        }
        // Because this flag is set here, setProgress always writes to the bar after construction
        // and never to mProgressVal.
        mHasStarted = true;
    }

    public static CustomProgressDialog show(Context context, CharSequence title,
                                            CharSequence message) {
        return show(context, title, message, false);
    }

    public static CustomProgressDialog show(Context context, CharSequence title,
                                            CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    public static CustomProgressDialog show(Context context, CharSequence title,
                                            CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static CustomProgressDialog show(Context context, CharSequence title,
                                            CharSequence message, boolean indeterminate,
                                            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        // setTitle is inherited from AlertDialog, while setMessage is the override below, which
        // writes into the layout's own message view.
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();

        return dialog;
    }

    /**
     * When the layout has no bar, the flag is only kept in mIndeterminate.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (mProgress != null) {
            mProgress.setIndeterminate(indeterminate);
        } else {
            mIndeterminate = indeterminate;
        }
    }


    @Override
    public void setMessage(CharSequence message) {
        // The text goes into the custom layout's text view, and super is not called, so the
        // message appears inside the custom view.
        mMessageView.setText(message);
    }

    public void setProgress(int value) {
        if (mHasStarted) {
            mProgress.setProgress(value);
            onProgressChanged();
        } else {
            mProgressVal = value;
        }
    }

    public int getProgress() {
        return mProgress != null ? mProgress.getProgress()
                : mProgressVal;
    }

    public void setMax(int max) {
        if (mProgress != null) {
            mProgress.setMax(max);
            onProgressChanged();
        } else {
            mMax = max;
        }
    }


    public void setProgressStyle(int style) {
        mProgressStyle = style;
    }

    /**
     * This posts message 0 only for the horizontal style, and only when the handler is set and has
     * no message 0 already queued. Bursts of progress updates therefore collapse into one pending
     * message.
     */
    private void onProgressChanged() {
        if (mProgressStyle == STYLE_HORIZONTAL) {
            if (mViewUpdateHandler != null && !mViewUpdateHandler.hasMessages(0)) {
                mViewUpdateHandler.sendEmptyMessage(0);
            }
        }
    }
}
