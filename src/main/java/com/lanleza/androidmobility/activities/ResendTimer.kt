/*
 * Turns the car assignment dialog's positive button into a countdown label and re-enables it at
 * the end. When no dialog is open, it changes nothing visible.
 */
package com.lanleza.androidmobility.activities

import android.content.DialogInterface
import android.os.CountDownTimer

/**
 * Counts down 10 minutes, ticking every second.
 */
class ResendTimer(
    private val activity: MainActivity): CountDownTimer(600000, 1000) {

    override fun onTick(millisUntilFinished: Long) {

        // For example, 125000 ms gives 2 minutes and 5 seconds, so "Resend (2 min 5 sec)". Below
        // one minute, 45000 ms gives "Resend (45 sec)".
        val minutes = millisUntilFinished / 1000 / 60
        val seconds = (millisUntilFinished / 1000 % 60).toInt()

        val resendLabel =
            if (minutes > 0) {

                String.format("Resend (%d min %d sec)", minutes, seconds)
            } else {

                String.format("Resend (%d sec)", seconds)
            }

        activity.runOnUiThread {

            activity.carAssignmentDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.text = resendLabel
        }
    }

    override fun onFinish() {

        activity.runOnUiThread {

            activity.carAssignmentDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.text = "Resend"
            activity.carAssignmentDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = true
        }
    }
}
