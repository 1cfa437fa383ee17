/*
 * Loads the configured transit web app in a WebView for sign-in and watches its pages for a
 * successful login. When a page on the same scheme, host and port as the configured base contains
 * LoginSuccess, its token, phone and country query values are saved to Preferences and
 * LoginActivity.doServerLogin takes over. File uploads requested by the page go out as activity
 * intents and come back through onActivityResult, linked by the uploadMessage callback in the
 * companion object. flagSuccess, also static, makes the login hand-off run once per arrival on the
 * success page.
 */
package com.lanleza.androidmobility.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import android.webkit.WebView

import androidx.fragment.app.Fragment

import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.activities.LoginActivity
import com.lanleza.androidmobility.definitions.Preferences

open class WebViewApp : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registering this instance makes getInstance return the fragment whose view was most
        // recently created.
        _instance = this
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears all web storage first, so data from earlier sessions is not carried into this
        // load.
        WebStorage.getInstance().deleteAllData()
        requireView().findViewById<WebView>(R.id.registerWebView).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.registerWebView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.registerWebView).settings.allowContentAccess = true
        requireView().findViewById<WebView>(R.id.registerWebView).settings.allowFileAccess = true
        requireView().findViewById<WebView>(R.id.registerWebView).settings.domStorageEnabled = true


        var url = Preferences.transitWebAppUrl(context)
        // Ensures a trailing slash before the query string, e.g. base x/app becomes
        // x/app/?isMobileApp=true&phone=P&country=C.
        if (url != null && !url!!.endsWith('/')) {
            url += "/"
        }

        // Phone and country are appended only when a non-empty phone is stored; otherwise only the
        // mobile flag is sent.
        if(Preferences.phone(context)?.length!! >0){
            url = String.format(
            "%s?%s&phone=%s&country=%s",
            url,
            mobileAppFlag,
            Preferences.phone(context),
            Preferences.country(context)
            )
        } else {
            url = String.format("%s?%s", url, mobileAppFlag)
        }

        requireView().findViewById<WebView>(R.id.registerWebView).loadUrl(url)
        Log.d("loginWebView", "onViewCreated: $url")

        requireView().findViewById<WebView>(R.id.registerWebView).setWebChromeClient(object: WebChromeClient() {

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // WebView expects each callback to be answered once, so a pending one is cancelled
                // with null before the new one replaces it.
                if (uploadMessage != null) {
                    uploadMessage!!.onReceiveValue(null)
                    uploadMessage = null
                }
                uploadMessage = filePathCallback
                val intent: Intent = fileChooserParams.createIntent()
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE)
                } catch (e: ActivityNotFoundException) {
                    // Returning false with the callback cleared tells WebView no chooser was
                    // opened.
                    uploadMessage = null
                    return false
                }
                return true
            }

            protected fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
                // The single-Uri callback is kept apart from uploadMessage, and the chooser is
                // limited to images.
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.setType("image/*")
                startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE
                )
            }

            protected fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.setType("image/*")
                startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE
                )
            }

            // Works like the two-argument form; acceptType and capture are not used.
            override fun openFileChooser(
                uploadMsg: ValueCallback<Uri>,
                acceptType: String?,
                capture: String?
            ) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.setType("image/*")
                startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE
                )
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Progress fires many times per page, so flagSuccess is cleared on any page
                // without LoginSuccess and set on the first match, running the hand-off once per
                // visit.
                if(!view?.url.toString().contains("LoginSuccess")) {
                    flagSuccess = false
                }

                if (view?.url.toString().contains("LoginSuccess") && !flagSuccess && isFromWebApp(view?.url)) {
                    flagSuccess = true
                    // Replaces /#/ in the base so a hash-route query becomes a real query, e.g.
                    // base h/#/ with page h/#/LoginSuccess?token=T gives h/LoginSuccess?token=T,
                    // whose token Uri can read.
                    val newUrl = view?.url?.replace(Preferences.transitWebAppUrl(this@WebViewApp.context).toString(), Preferences.transitWebAppUrl(this@WebViewApp.context).toString().replace("/#/", "/"))
                    val uri = Uri.parse(newUrl)
                    val token = uri.getQueryParameter("token")
                    if (token != null) {
                        Preferences.saveUserToken(this@WebViewApp.context, token)
                    }
                    val phone = uri.getQueryParameter("phone")
                    if (phone != null) {
                        Preferences.savePhone(this@WebViewApp.context, phone)
                    }
                    val country = uri.getQueryParameter("country")
                    if (country != null){
                        Preferences.saveCountry(this@WebViewApp.context, country)
                    }

                    (activity as LoginActivity).doServerLogin("", "")
                }
                super.onProgressChanged(view, newProgress)
            }


        })
    }

    /**
     * True only when the page's scheme and host match the configured base ignoring case and the
     * ports are equal; Uri reports -1 for an absent port, so an explicit port on one side and none
     * on the other does not match.
     */
    private fun isFromWebApp(pageUrl: String?): Boolean {
        val base = Preferences.transitWebAppUrl(context) ?: return false
        if (pageUrl == null) return false
        val expected = Uri.parse(base)
        val actual = Uri.parse(pageUrl)
        return expected.scheme != null && expected.scheme.equals(actual.scheme, ignoreCase = true) &&
            expected.host != null && expected.host.equals(actual.host, ignoreCase = true) &&
            expected.port == actual.port
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only results started by onShowFileChooser are handled here; any other request code
        // returns early.
        if (requestCode != REQUEST_SELECT_FILE) return
        if (uploadMessage == null) return
        // parseResult yields null when the picker was cancelled or returned nothing, which tells
        // WebView no file was chosen; the callback is then cleared so the next request starts
        // fresh.
        uploadMessage!!.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
        uploadMessage = null
    }

    companion object{
        private var _instance: WebViewApp? = null
        fun getInstance() : WebViewApp {
            if(_instance==null){
                _instance = WebViewApp()
            }
            return _instance!!
        }

        /**
         * Shared by all instances; set when the LoginSuccess hand-off runs and cleared by any page
         * without LoginSuccess.
         */
        private var flagSuccess = false

        /**
         * Query pair appended to the start URL in both branches of onViewCreated.
         */
        val mobileAppFlag = "isMobileApp=true"

        private var mUploadMessage: ValueCallback<Uri>? = null
        private const val FILECHOOSER_RESULTCODE = 1
        /**
         * Pending multi-file callback from onShowFileChooser; null whenever no upload is waiting.
         */
        var uploadMessage: ValueCallback<Array<Uri>>? = null
        const val REQUEST_SELECT_FILE = 111

    }
}
