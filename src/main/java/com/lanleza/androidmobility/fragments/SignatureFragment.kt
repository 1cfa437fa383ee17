/*
 * Captures a handwritten signature and turns it into a cropped PNG for a preview dialog. The
 * drawing lives in static state on SignatureBase, a path plus min/max bounds, which the save,
 * clear and cancel buttons read or reset. Trip id, trip model, signature type and reason text sit
 * in the companion object, so showSignature can set them on the shared instance from getInstance.
 * Saving crops the path to its bounds, encodes the PNG as Base64 and hands both the string and the
 * bitmap to SignaturePreviewDialog.
 */
package com.lanleza.androidmobility.fragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.dialogs.SignaturePreviewDialog
import com.lanleza.androidmobility.views.SignatureBase
import com.jetbrains.handson.mpp.mobile.Models.TripModel

import java.io.ByteArrayOutputStream

class SignatureFragment : Fragment() {

    private lateinit var saveButton: Button
    private lateinit var cancelButton: Button
    private lateinit var clearButton: Button
    /**
     * Holds the Base64 text of the last successful save; each save overwrites it, and it is only
     * passed on to the preview dialog.
     */
    private var encodedImage = ""

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {

            // Registering this instance makes getInstance return the fragment whose view was most
            // recently created, not only one that getInstance built itself.
            _instance = this
            return inflater.inflate(R.layout.signature_activity, container, false)

        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        saveButton = view.findViewById(R.id.signatureSaveButton)
        cancelButton = view.findViewById(R.id.signatureCancelButton)
        clearButton = view.findViewById(R.id.signatureClearButton)
        signBase = view.findViewById(R.id.signatureBase)

        val reason = requireView().findViewById<TextView>(R.id.signature_reason)
        // The non-null assertion needs signatureReason to be set; its start value is an empty
        // string, but a null passed to showSignature makes this line throw.
        reason.text = HtmlCompat.fromHtml(signatureReason!!,HtmlCompat.FROM_HTML_MODE_COMPACT)

        saveButton.setOnClickListener {
            val out = ByteArrayOutputStream()
            val minx = SignatureBase.minX.toInt()
            val miny = SignatureBase.minY.toInt()
            val maxx = SignatureBase.maxX.toInt()
            val maxy = SignatureBase.maxY.toInt()
            // The crop size comes straight from the shared bounds, e.g. minX 40 and maxX 340 give
            // a bitmap 300 pixels wide.
            val width = maxx - minx
            val height = maxy - miny
            try {
                // createBitmap throws when width or height is zero or negative, as after clear or
                // cancel with no new strokes (0 minus 999999), so that case lands in the catch and
                // shows the toast.
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val paint = Paint()
                paint.color = Color.parseColor("#000000")
                paint.isAntiAlias = true
                paint.isDither = true
                paint.style = Paint.Style.STROKE
                paint.strokeJoin = Paint.Join.ROUND
                paint.strokeCap = Paint.Cap.ROUND
                paint.strokeWidth = 12f
                val canvas = Canvas(bitmap)
                // Transparent white background
                canvas.drawColor(0x00FFFFFF)
                // The canvas is moved so the path's top-left bound lands at 0,0; the shared path
                // itself stays where it was drawn, so a second save crops the same strokes.
                canvas.translate(-minx.toFloat(),-miny.toFloat())
                canvas.drawPath(SignatureBase.path, paint)
                // PNG is lossless, so the quality argument 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                encodedImage =
                    Base64.encodeToString(
                        out.toByteArray(),
                        Base64.DEFAULT)
                SignaturePreviewDialog(activity!!,tripID, tripModel, signatureType, encodedImage, bitmap).show()
            } catch (e: Exception) {
                Toast.makeText(activity!!,"Signature failed", Toast.LENGTH_LONG).show()
                Log.d("SignatureFragment", "Issue while creating signature: " + e.message)
            }
        }
        cancelButton.setOnClickListener{
            // Resets the shared bounds and path the same way clear does before hiding, so the next
            // time the fragment opens the old strokes are gone.
            SignatureBase.minX = 999999f
            SignatureBase.maxX = 0f
            SignatureBase.minY = 999999f
            SignatureBase.maxY = 0f
            SignatureBase.path.reset()
            (activity as MainActivity).hideFragment(this)
        }
        clearButton.setOnClickListener{
            SignatureBase.minX = 999999f
            SignatureBase.maxX = 0f
            SignatureBase.minY = 999999f
            SignatureBase.maxY = 0f
            SignatureBase.path.reset()
            // Redraws the signature view so the emptied path disappears at once.
            signBase.invalidate()
        }
        MainActivity.adjustFontSize(activity!!)
    }

    /**
     * Stores the trip data in the companion so the next save passes it to the dialog; requireView
     * throws if this fragment has no view yet, so the call only succeeds once the view exists.
     */
    fun showSignature(trip_id:String, signature_type:String?, signReason:String?, trip:TripModel?) {
        tripID = trip_id
        tripModel = trip
        signatureType = signature_type
        signatureReason = signReason
        if (requireView().findViewById<TextView>(R.id.signature_reason)!=null) {
            val reason = requireView().findViewById<TextView>(R.id.signature_reason)
            reason.text = HtmlCompat.fromHtml(signatureReason!!,HtmlCompat.FROM_HTML_MODE_COMPACT)
        }
    }

    companion object{
        private var _instance:SignatureFragment? = null
        /**
         * Creates one instance on first use and returns the same one afterwards.
         */
        fun getInstance() : SignatureFragment {
            if(_instance==null){
                _instance = SignatureFragment()
            }
            return _instance!!
        }

        /**
         * Assigned in onViewCreated and used by clear, so reading it before the view is created
         * throws.
         */
        lateinit var signBase:SignatureBase
        private var tripModel: TripModel? = null
        private var tripID: String = ""
        private var signatureType: String? = ""
        private var signatureReason: String?=""
    }

}
