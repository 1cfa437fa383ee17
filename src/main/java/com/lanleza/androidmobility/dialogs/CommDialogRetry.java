/*
 * Shows a progress dialog that starts a request as soon as it is created and lets the user retry
 * or give up when the request fails. onCreate wires the buttons, shows the first message and calls
 * OnPerformRequest. The caller reports a failure through requestFailed, which swaps the progress
 * bar for the action buttons and shows the retry prompt. Retry returns the dialog to the progress
 * state and calls OnPerformRequest again, so the listener gets one call per attempt.
 */
package com.lanleza.androidmobility.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.lanleza.androidmobility.databinding.DialogProgressRetryBinding;

public class CommDialogRetry extends Dialog {

    public interface ICommDialogRetry{
        void OnPerformRequest();
        void OnCancelRetry();
    }

    /**
     * These are string resource ids. A value of 0 hides the matching text view instead of filling
     * it.
     */
    private int title,message,retryPrompt;
    private ICommDialogRetry listener;
    private DialogProgressRetryBinding bind = null;


    public CommDialogRetry(@NonNull Context context,int title,int message, int retryPrompt,ICommDialogRetry listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.retryPrompt = retryPrompt;
        // Back presses and outside touches cannot close the dialog, so the two buttons are the
        // only way out of the failure state.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bind = DialogProgressRetryBinding.inflate(getLayoutInflater());
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This call must come before setContentView, because a window feature cannot be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(bind.getRoot());
        bind.actionButtons.setVisibility(View.GONE);

        bind.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only notifies the listener. Nothing here dismisses the dialog.
                listener.OnCancelRetry();
            }
        });

        bind.btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind.pbProgressBar.setVisibility(View.VISIBLE);
                bind.actionButtons.setVisibility(View.GONE);
                setMessages(false);
                listener.OnPerformRequest();
            }
        });

        setMessages(false);
        listener.OnPerformRequest();
    }

    /**
     * isRetry picks the description text: the initial message when false and the retry prompt when
     * true. A hidden title is never shown again, which is consistent because title is fixed at
     * construction.
     */
    private void setMessages(boolean isRetry){
        if (title != 0){
            bind.pbTitle.setText(title);
        }else {
            bind.pbTitle.setVisibility(View.GONE);
        }
        if (!isRetry){
            if (message != 0){
                bind.pbDescription.setText(message);
                bind.pbDescription.setVisibility(View.VISIBLE);
            }else {
                bind.pbDescription.setVisibility(View.GONE);
            }
        }else {
            if (retryPrompt != 0){
                bind.pbDescription.setText(retryPrompt);
                bind.pbDescription.setVisibility(View.VISIBLE);
            }else {
                bind.pbDescription.setVisibility(View.GONE);
            }
        }

    }

    /**
     * This method reads bind, which stays null until onCreate has run, so it must only be called
     * after the dialog is shown.
     */
    public void requestFailed(){
        setMessages(true);
        bind.pbProgressBar.setVisibility(View.GONE);
        bind.actionButtons.setVisibility(View.VISIBLE);
    }
}
