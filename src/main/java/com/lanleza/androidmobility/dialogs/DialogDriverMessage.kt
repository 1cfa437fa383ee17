/*
 * A title-less dialog for writing and sending a message about a trip to a passenger, with a live
 * count against 255 characters. Tapping Send opens a CommDialogRetry whose OnPerformRequest calls
 * DriverAPI.sendPassengerMessage. The response handler reports the outcome with toasts on the UI
 * thread and calls callback.OnComplete only on success, then dismisses both the progress dialog
 * and this one. Cancel, and cancelling the retry dialog, dismiss this dialog and report OnCancel.
 * The progressBar field keeps the newest retry dialog so that a repeat tap on Send can close the
 * previous one first.
 */
package com.lanleza.androidmobility.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.activities.MainActivity
import com.jetbrains.handson.mpp.mobile.http.DriverAPI

class DialogDriverMessage(
    private val activity: Activity,
    var tripID: Int?,
    var passengerID: Int?,
    var message: String,
    var callback: IOnActionResult) : Dialog(activity) {

    /**
     * OnComplete fires only after a successful send; OnCancel fires from the Cancel button or from
     * the retry dialog's cancel path.
     */
    interface IOnActionResult {

        fun OnComplete()
        fun OnCancel()
    }

    /**
     * Null until the first Send tap; afterwards holds the retry dialog created by the latest tap.
     */
    private var progressBar: CommDialogRetry? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.message_create)


        val et_message = findViewById<EditText>(R.id.et_message)
        val txtView_charLimit = findViewById<TextView>(R.id.txtView_charLimit)
        val btn_cancel = findViewById<Button>(R.id.btn_cancel)
        val btn_send = findViewById<Button>(com.lanleza.iqdriverMobility.R.id.btn_send)

        // The watcher is attached after this prefill, so the counter label only changes once the
        // user edits the text.
        et_message.setText(message)
        et_message.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // At 254 characters the label reads "254 / 255" in grey; from 255 up it turns red,
                // e.g. "260 / 255". The watcher only recolours and never trims the text.
                val charCount = s!!.length
                if(charCount >= 255){
                    txtView_charLimit.setTextColor(Color.parseColor("#FF0000"))
                }else{
                    txtView_charLimit.setTextColor(Color.parseColor("#9C9C9C"))
                }
                txtView_charLimit.text = "${charCount} / 255"
            }
        })

        btn_send.setOnClickListener {
            // Closes a retry dialog left over from an earlier tap before it is replaced.
            if ( progressBar!= null) {
                progressBar?.dismiss()


            }
                progressBar = CommDialogRetry(
                    activity,
                    R.string.sending_message,
                    R.string.please_wait,
                    R.string.comm_error_retry,
                    object : CommDialogRetry.ICommDialogRetry {
                        // The text is read from the field when the request runs, and all UI work
                        // in the response handler is posted with runOnUiThread.
                        override fun OnPerformRequest() {
                            DriverAPI().sendPassengerMessage(
                                tripID,
                                passengerID,
                                et_message.text.toString()
                            ) { res ->
                                if (res != null && res.code == 10 && res.result != null) {
                                    // Reached only when the response is non-null, its code is 10
                                    // and its result is non-null.
                                    activity.runOnUiThread {
                                        Toast.makeText(
                                            activity,
                                            "Message sent successfully.",
                                            Toast.LENGTH_LONG
                                        ).show()
                                        if (callback != null) {
                                            callback.OnComplete()
                                        }
                                    }
                                } else {
                                    // Failures are tested in order: status CONNECTION_FAILURE
                                    // first, then code 20 with the server's description, and
                                    // anything else, including a null response, falls to the last
                                    // branch.
                                    if (res != null && res.status == "CONNECTION_FAILURE") {
                                        Log.d(
                                            "DialogDriverMessage",
                                            "CONNECTIVITY ISSUE"
                                        )
                                        activity.runOnUiThread {
                                            Toast.makeText(
                                                activity,
                                                "Connectivity issue.",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    } else if (res != null && res.code == 20) {
                                        // The description is read before posting, so the toast
                                        // shows the value from this response.
                                        val errorDescription = res.description
                                        activity.runOnUiThread {
                                            Toast.makeText(
                                                activity,
                                                "Error: ${errorDescription}",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    } else {
                                        activity.runOnUiThread {
                                            // For the remaining failures the connectivity check
                                            // decides between the two generic messages.
                                            if (!MainActivity.instance.isInternetAvailable(activity)) {
                                                Toast.makeText(
                                                    context,
                                                    "No internet connection detected.",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            } else {
                                                Toast.makeText(
                                                    context,
                                                    "Something went wrong",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            }
                                        }
                                    }
                                }

                                // Runs after every outcome, so this dialog closes whether or not
                                // the message was sent.
                                if(progressBar != null){
                                    progressBar?.dismiss()
                                }
                                dismiss()
                            }
                        }

                        // Dismisses this dialog first, then reports the cancellation to the caller
                        // on the UI thread.
                        override fun OnCancelRetry() {
                            dismiss()
                            activity.runOnUiThread {
                                if (callback != null) {
                                    callback.OnCancel()
                                }
                            }
                        }
                    })

                // Assigned just above, so the non-null assertion holds here.
                progressBar!!.show()


        }

        // Closing without sending reports OnCancel, the same signal used when the retry dialog is
        // cancelled.
        btn_cancel.setOnClickListener {
            dismiss()
            activity.runOnUiThread {
                if(callback != null){
                    callback.OnCancel()
                }
            }
        }

    }
}
