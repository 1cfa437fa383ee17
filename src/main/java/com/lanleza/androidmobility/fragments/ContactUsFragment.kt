/*
 * Shows a contact-details screen: the inflated layout's text views are filled from settings looked
 * up by key in DB_Setting, four of which are joined into one address line. The logo is handed,
 * with a server image URL, to DownloadAndSetImageViewImg, and a close button asks the hosting
 * MainActivity to hide this fragment. Data only flows from settings into views; nothing is written
 * back.
 */
package com.lanleza.androidmobility.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.activities.DownloadAndSetImageViewImg
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.database.DB_Setting
import com.jetbrains.handson.mpp.mobile.lanleZaServerInfo

class ContactUsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves adding the view to the container to the fragment manager.
        return inflater.inflate(R.layout.dialog_contact_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView() returns the view from onCreateView here, since this runs after it.
        val tvSite = requireView().findViewById<TextView>(R.id.tv_site)
        val siteSetting = DB_Setting.getSetting("COMPANY_WEBSITE", "")
        // A null setting yields null text, which a TextView shows as empty.
        tvSite.text = siteSetting?.settingValue

        val tvEmail = requireView().findViewById<TextView>(R.id.tv_email)
        val emailSetting = DB_Setting.getSetting("EMAIL", "")
        tvEmail.text = emailSetting?.settingValue

        val addressSetting = DB_Setting.getSetting("ADDRESSINFO", "")
        val addressInfo = addressSetting?.settingValue

        val citySetting = DB_Setting.getSetting("CITYNAME", "")
        val cityName = citySetting?.settingValue

        val postCodeSetting = DB_Setting.getSetting("POSTALCODE", "")
        val postalCode = postCodeSetting?.settingValue

        val stateSetting = DB_Setting.getSetting("STATE", "")
        val state = stateSetting?.settingValue

        val tvAddress = requireView().findViewById<TextView>(R.id.tv_address)
        // Null parts print as "null" here, for example "12 Main St, null, CA 90210".
        tvAddress.text = "$addressInfo, $cityName, $state $postalCode"

        val tvPhone = requireView().findViewById<TextView>(R.id.tv_phone)
        val phoneSetting = DB_Setting.getSetting("PHONE", "")
        tvPhone.text = phoneSetting?.settingValue

        val iv: ImageView = requireView().findViewById(R.id.logo)
        val url = lanleZaServerInfo.customer_img
        DownloadAndSetImageViewImg(iv).execute(url)

        val closeButton = requireView().findViewById<Button>(R.id.close_button)
        // This cast throws if the host activity is not a MainActivity.
        closeButton.setOnClickListener {
            (activity as MainActivity).hideFragment(this)
        }
    }
}
