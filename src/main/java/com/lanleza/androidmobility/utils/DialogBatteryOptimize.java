/*
 * Shows a non-cancellable dialog from the dialog_pm layout whose disable button reports to an
 * optional listener. The static lastInstance is set when the dialog is created and cleared on
 * dismiss, so getInstance() returns the created dialog or null.
 */
package com.lanleza.androidmobility.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.lanleza.androidmobility.R;

public class DialogBatteryOptimize extends Dialog {

    static DialogBatteryOptimize lastInstance;
    DialogListener _listener = null;

    public DialogBatteryOptimize(Context context) {
        super(context);
    }

    public DialogListener get_listener() {
        return _listener;
    }

    public void set_listener(DialogListener listener) {
        this._listener = listener;
    }

    public static DialogBatteryOptimize getInstance() {
        return lastInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastInstance = DialogBatteryOptimize.this;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // requestWindowFeature has to come before setContentView, since Android throws if a
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pm);
        setCancelable(false);

        // Only this button is wired, so OnAbort and OnContinue are not called from this class;
        // clicks are ignored while no listener is set.
        findViewById(R.id.btnDisablePM).setOnClickListener(v -> {
            if (_listener != null)
                _listener.OnDisablePM(DialogBatteryOptimize.this);
        });
    }

    @Override
    public void dismiss() {
        lastInstance = null;
        super.dismiss();
    }

    public interface DialogListener {
        void OnAbort(Dialog dialog);

        void OnDisablePM(Dialog dialog);

        void OnContinue(Dialog dialog);
    }
}
