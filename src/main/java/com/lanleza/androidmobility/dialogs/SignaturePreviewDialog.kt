/*
 * Shows a captured signature bitmap and offers two choices: confirm, which uploads the encoded
 * image and hands off to MainActivity, or repeat, which clears the shared drawing state on
 * SignatureBase and redraws the fragment's signature view. Both buttons dismiss the dialog. The
 * upload callback shows a toast on success and otherwise schedules another attempt, so uploads
 * keep going after the dialog is gone.
 */
package com.lanleza.androidmobility.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.text.format.DateUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.fragments.SignatureFragment
import com.lanleza.androidmobility.views.SignatureBase
import com.jetbrains.handson.mpp.mobile.Models.TripModel
import com.jetbrains.handson.mpp.mobile.http.DataModels.Trip.SignatureResponse
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult
import com.jetbrains.handson.mpp.mobile.http.TripAPI
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SignaturePreviewDialog(
        private val activity: Activity,
        private val tripID: String?,
        private val tripModel: TripModel?,
        private val signatureType: String?,
        private val encodedImage: String,
        private val bitmap: Bitmap
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.signature_preview_layout)
        findViewById<ImageView>(R.id.signature_preview).setImageBitmap(bitmap)
        findViewById<ImageView>(R.id.signature_preview).invalidate()

        findViewById<Button>(R.id.btn_ok).setOnClickListener {
            saveSignature()
        }
        // Repeat resets the shared bounds and path on SignatureBase, then invalidates
        // SignatureFragment.signBase so the emptied canvas is redrawn before the dialog closes.
        findViewById<Button>(R.id.btn_repeat).setOnClickListener {
            SignatureBase.minX = 999999f
            SignatureBase.maxX = 0.0f
            SignatureBase.minY = 999999f
            SignatureBase.maxY = 0.0f
            SignatureBase.path.reset()
            SignatureFragment.signBase.invalidate()
            dismiss()
        }
    }

    /**
     * The upload starts first, while this dialog still holds encodedImage and signatureType. The
     * same bounds and path reset as the repeat button follows, but here the drawing view is not
     * invalidated.
     */
    private fun saveSignature() {
        upload()

        dismiss()
        SignatureBase.minX = 999999f
        SignatureBase.maxX = 0.0f
        SignatureBase.minY = 999999f
        SignatureBase.maxY = 0.0f
        SignatureBase.path.reset()

        MainActivity.instance.saveSignature(tripModel, this.signatureType)
    }

    /**
     * Uploads the signature, again every minute until the server takes it.
     */
    private fun upload() {
        val api = TripAPI()

        // signatureType must be non-null, or the !! throws. Success needs a non-null result with
        // code 10 and a non-null payload. Anything else, including a null result, goes to a retry
        // branch.
        api.saveSignature(tripID.toString(), this.signatureType!!, !MainActivity.IS_SIGNED_IN, encodedImage) { result: BaseResult<SignatureResponse>? ->
            if (result != null && result.code == 10 && result.result != null) {
                activity.runOnUiThread {
                    Toast.makeText(activity, "Signature uploaded successfully.", Toast.LENGTH_LONG).show()
                }
            } else {
                // Retry the upload after a minute
                if (result != null && result.status == "CONNECTION_FAILURE") {
                    // The coroutine runs in GlobalScope, so dismissing the dialog does not cancel
                    // it. After the one-minute delay, upload() runs again on the UI thread.
                    GlobalScope.launch {
                        delay(DateUtils.MINUTE_IN_MILLIS)
                        activity.runOnUiThread {
                            upload()
                        }
                    }
                } else {
                    GlobalScope.launch {
                        delay(DateUtils.MINUTE_IN_MILLIS)
                        activity.runOnUiThread {
                            upload()
                        }
                    }
                }
            }
        }
    }
}
