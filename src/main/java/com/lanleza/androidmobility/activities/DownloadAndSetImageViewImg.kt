/*
 * Loads an image for an ImageView off the main thread, caching its bytes as Base64 in the
 * DB_Setting entry customer_img and its byte count in customer_img_size. doInBackground either
 * downloads and stores the image or decodes the stored copy, and onPostExecute shows the bitmap or
 * a logo.
 */
package com.lanleza.androidmobility.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Base64
import android.util.Log
import android.widget.ImageView
import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.database.DB_Setting
import com.jetbrains.handson.mpp.mobile.getLanleZaServerInfo
import java.io.InputStream
import java.net.URL

class DownloadAndSetImageViewImg(var imageView: ImageView) : AsyncTask<String, Void, Bitmap>() {
    override fun doInBackground(vararg urls: String): Bitmap? {
        val urlDisplay = urls[0]
        Log.d("ImageURl", "doInBackground: $urlDisplay")
        var bitmap: Bitmap? = null
        try {
            val setting = DB_Setting.getSetting("customer_img", "")
            val sizeSetting = DB_Setting.getSetting("customer_img_size","0")
            // A missing size setting or value gives 0; a non-numeric value throws and is caught
            // below, leaving the bitmap null.
            val settingSize = sizeSetting?.settingValue?.toInt() ?: 0
            // The cached image is downloaded again only when the server reports a different size
            if(settingSize != getLanleZaServerInfo().customer_img_size){
                val urlConnection = URL(urlDisplay).openConnection()
                val stream: InputStream = urlConnection.getInputStream()
                val bytes = stream.use { it.readBytes() }
                if (setting != null) {
                    val base64 = Base64.encodeToString(bytes, Base64.DEFAULT)
                    setting.settingValue = base64
                }
                DB_Setting.saveSetting(setting)

                // Stores the raw byte count, the value compared with the server's reported size on
                // the next run.
                sizeSetting?.settingValue = bytes.size.toString()
                DB_Setting.saveSetting(sizeSetting)

                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            } else {
                // With nothing cached, this assertion throws and the catch leaves the bitmap null.
                val base64 = setting?.settingValue!!
                val decoded: ByteArray = Base64.decode(base64, Base64.DEFAULT)
                bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    override fun onPostExecute(result: Bitmap?) {
        // A null result, from any caught failure or undecodable bytes, falls back to the bundled
        // logo.
        if(result != null) {
            imageView.setImageBitmap(result)
        } else {
            imageView.setImageResource(R.drawable.lanleza_logo)
        }
    }

}
