/*
 * Fills the trip information layout from one TripModel. It builds the pickup time, addresses and
 * drop time as HTML, then shows notes, remarks, customer and insurance phones and the two LOS
 * fields, with "(not set)" for empty values. Call buttons start disabled when their number is
 * empty. A tap on an enabled call button checks the CALL_PHONE permission. It starts an
 * ACTION_CALL intent when the permission is granted; otherwise it shows a toast and requests the
 * permission through MainActivity.CurrentActiveActivity.
 */
package com.lanleza.androidmobility.dialogs

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.text.HtmlCompat

import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.activities.MainActivity
import com.jetbrains.handson.mpp.mobile.unixToDateString
import com.jetbrains.handson.mpp.mobile.Models.TripModel

/**
 * This dialog will show details on a trip.
 */
class DialogTripInformation(context: Context, private val trip: TripModel) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_trip_information)

        // Both timestamps use the app's date format followed by " HH:mm". The body reads: pickup
        // time, bold From and To lines joined by <br/>, then the drop time.
        var details = unixToDateString(trip.pickDatetime,
            MainActivity.DATE_FORMAT + " HH:mm", true)
        details += "<br/>From: <b>${trip.pickAddress}</b><br/>To: <b>${trip.dropAddress}</b><br/>"
        var dropTime = unixToDateString(trip.dropDatetime,
            MainActivity.DATE_FORMAT + " HH:mm", true)
        details += dropTime
        findViewById<TextView>(R.id.tripDetails_body).text = HtmlCompat.fromHtml(details, HtmlCompat.FROM_HTML_MODE_COMPACT)

        // An empty string shows "(not set)" rather than leaving the field blank.
        findViewById<TextView>(R.id.driverNotes_body).text = if (trip.driverNotes.length == 0) "(not set)" else trip.driverNotes
        findViewById<TextView>(R.id.tripRemark_body).text = if (trip.tripComments.length == 0) "(not set)" else trip.tripComments

        // Customer details
        val customerDetail = trip.clientName + if (trip.clientPhone.length > 0)"\nPhone: (" + trip.clientPhone + ")" else ""
        // With name N and phone 555-0100 the text is "N" followed by a new line and "Phone:
        // (555-0100)"; with an empty phone only the name is shown.
        findViewById<TextView>(R.id.customerDetails_body).text = customerDetail

        // PU Phone
        findViewById<TextView>(R.id.insPhone_body).text =
            if (trip.insurancePhone.length == 0) "(not set)" else trip.insurancePhone

        // These fields are nullable, so both null and empty values fall back to "(not set)".
        findViewById<TextView>(R.id.losClient_body).text =
            if (trip.clientLOS != null && trip.clientLOS!!.length > 0) trip.clientLOS else "(not set)"
        findViewById<TextView>(R.id.losInsurance_body).text =
            if (trip.insuranceLOS != null && trip.insuranceLOS!!.length > 0) trip.insuranceLOS else "(not set)"

        // Disabling the button keeps its listener from building a "tel:" URI with no number.
        if (trip.clientPhone == "") findViewById<Button>(R.id.btnCallCustomer).isEnabled = false;
        if (trip.insurancePhone == "") findViewById<Button>(R.id.btnCallPuPhone).isEnabled = false;

        findViewById<Button>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        // When the permission is missing, the intent built here is dropped. If
        // CurrentActiveActivity is null, nothing at all happens. Otherwise a toast appears and the
        // permission is requested with REQUEST_PERMISSIONS_REQUEST_CODE. This listener does not
        // place the call after the grant, so the user has to tap again.
        findViewById<Button>(R.id.btnCallCustomer).setOnClickListener {
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:" + trip.clientPhone)

            if (androidx.core.app.ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CALL_PHONE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if(MainActivity.CurrentActiveActivity != null) {

                    MainActivity.CurrentActiveActivity!!.runOnUiThread {
                        Toast.makeText(
                            MainActivity.CurrentActiveActivity!!,
                            "Missing permission to make a call.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    ActivityCompat.requestPermissions(
                        MainActivity.CurrentActiveActivity!!, arrayOf(Manifest.permission.CALL_PHONE),
                        MainActivity.REQUEST_PERMISSIONS_REQUEST_CODE
                    )
                }
            } else {
                // ACTION_CALL dials at once without a dialer confirmation, which is why CALL_PHONE
                // is checked first.
                context.startActivity(intent)
            }
        }

        // Follows the same permission flow as the customer button, using the insurance phone
        // number.
        findViewById<Button>(R.id.btnCallPuPhone).setOnClickListener {
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:" + trip.insurancePhone)

            if (androidx.core.app.ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CALL_PHONE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if(MainActivity.CurrentActiveActivity != null) {

                    MainActivity.CurrentActiveActivity!!.runOnUiThread {
                        Toast.makeText(
                            MainActivity.CurrentActiveActivity!!,
                            "Missing permission to make a call.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    ActivityCompat.requestPermissions(
                        MainActivity.CurrentActiveActivity!!, arrayOf(Manifest.permission.CALL_PHONE),
                        MainActivity.REQUEST_PERMISSIONS_REQUEST_CODE
                    )
                }
            } else {
                context.startActivity(intent)
            }
        }
    }
}
