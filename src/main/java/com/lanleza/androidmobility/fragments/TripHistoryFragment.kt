/*
 * Shows the server's trip report page in a WebView, authenticated by the logged-in token and told
 * which theme to render. The theme value comes from Preferences and is resolved against the system
 * night flag when it is set to follow it. The WebViewClient keeps every navigation inside the view
 * and swaps it with a loading layout while each page loads.
 */
package com.lanleza.androidmobility.fragments

import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment

import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.definitions.Preferences
import com.jetbrains.handson.mpp.mobile.lanleZaServerInfo
import com.jetbrains.handson.mpp.mobile.loggedInInfo

class TripHistoryFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.trip_history, container, false)
        val tripHistoryWeb: WebView = view.findViewById(R.id.trip_history_webview)

        tripHistoryWeb.settings.javaScriptEnabled = true
        tripHistoryWeb.settings.loadWithOverviewMode = true
        tripHistoryWeb.settings.useWideViewPort = true
        tripHistoryWeb.settings.setSupportZoom(true)
        tripHistoryWeb.settings.setBuiltInZoomControls(true)
        tripHistoryWeb.settings.setDisplayZoomControls(false)
        tripHistoryWeb.isFocusable = false
        tripHistoryWeb.isFocusableInTouchMode = false
        tripHistoryWeb.settings.domStorageEnabled = true

        // Throws if no token is held, so this fragment must only be opened after login.
        val token = loggedInInfo.token!!

        var appTheme: Int?
        appTheme = Preferences.appTheme(this.context)
        AppCompatDelegate.getDefaultNightMode()
        // A stored -1 is replaced by 0 or 1 from the current system night flag; any other value,
        // or -1 while the flag is undefined, is sent unchanged.
        if(appTheme!=null && appTheme==-1) {
            when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> {
                    // Night mode is not active, we're using the light theme
                    appTheme = 0
                }
                Configuration.UI_MODE_NIGHT_YES -> {
                    // Night mode is active, we're using dark theme
                    appTheme = 1
                }
            }
        }

        // Drops the last path segment of the API url, e.g. a/b/api becomes a/b/TripReport with the
        // query; a url without any slash is kept whole.
        val url = lanleZaServerInfo.api_url.substringBeforeLast('/') + "/TripReport?token=$token&nightmode=$appTheme"
        tripHistoryWeb.setWebViewClient(object : WebViewClient() {
            // Loading the link here and returning true keeps all navigation inside this WebView
            // instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url.toString())
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The page stays hidden behind the loading layout until onPageFinished swaps them
                // back. Once the fragment's view is gone (back pressed while loading), there is
                // no layout to swap.
                view?.visibility = View.INVISIBLE
                this@TripHistoryFragment.view?.findViewById<LinearLayout>(R.id.trip_history_LoadingLayout)?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Reverses the swap made in onPageStarted.
                this@TripHistoryFragment.view?.findViewById<LinearLayout>(R.id.trip_history_LoadingLayout)?.visibility = View.INVISIBLE
                view?.visibility = View.VISIBLE
            }
        })
        tripHistoryWeb.loadUrl(url)

        val tripHistoryBackBtn: View = view.findViewById(R.id.trip_history_back)
        tripHistoryBackBtn.setOnClickListener {
            // Delegates to the activity's back handling rather than removing the fragment itself.
            activity?.onBackPressed()
        }
        return view
    }
}
