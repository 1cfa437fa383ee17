/*
 * Shows a non-cancellable prompt and, on Take photo, opens the camera; the camera's result code
 * and data become this activity's result, and the activity finishes.
 */
package com.lanleza.androidmobility.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * Takes a photo from the customer (the taximeter, or the disability card or wheelchair of a
 * handicap trip) with the camera, and answers whether one was taken.
 */
class ActivityTakeFromCustomer : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the prompt isn't shown again; a pending camera result still arrives in
        // onActivityResult.
        if (savedInstanceState != null) return
        val customerID = intent.getIntExtra(CUSTOMER_ID_KEY, -1)
        // When no message extra is given, a default names the customer ID, which is -1 if that
        // extra is missing too.
        val message = intent.getStringExtra(MESSAGE_KEY)
            ?: "Take a photo of the disability card or wheelchair of customer $customerID."
        AlertDialog.Builder(this).setMessage(message).setCancelable(false)
            .setPositiveButton("Take photo") { _, _ -> takePhoto() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
            .show()
    }

    private fun takePhoto() {
        try {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO)
        } catch (e: ActivityNotFoundException) {
            // No camera app installed ends the activity as cancelled.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes through whatever the camera returned, RESULT_OK when a photo was taken, whatever
        // the request code.
        setResult(resultCode, data)
        finish()
    }

    companion object {
        const val MESSAGE_KEY = "message"
        const val CUSTOMER_ID_KEY = "customer_id"
        private const val REQUEST_PHOTO = 1
    }
}
