/*
 * Shows the earnings page of the web app inside a WebView. onCreateView builds the page address
 * from the stored base url and keeps every navigation on that address. While a page loads, a
 * loading layout replaces the WebView. The back key runs a script that clicks the page's own back
 * button instead of leaving the screen.
 */
package com.lanleza.androidmobility.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.lanleza.androidmobility.R;
import com.lanleza.androidmobility.definitions.Preferences;

public class FinancialsFragment extends Fragment {

    private static final String TAG = "FinancialsFragment";

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     *
     * @return A new instance of fragment FinancialsFragment.
     */
    public static FinancialsFragment newInstance() {
        FinancialsFragment fragment = new FinancialsFragment();

        return fragment;
    }

    public FinancialsFragment() {
        // Required empty public constructor
    }

    Boolean isLogout=false;
    WebView webView;
    /**
     * The back key handler loads this javascript: url, which clicks the element with id
     * topBackButton inside the loaded page.
     */
    String js="javascript:document.getElementById(\"topBackButton\").click();";
    View view;
    String url;
    String server;

    String mobileAppFlag= "HideAppBar=True";
    LinearLayout loadingLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_financial, container, false);
        webView= view.findViewById(R.id.financialsWebView);
        loadingLayout= view.findViewById(R.id.financialsLoadingLayout);
        Bundle bundle = getActivity().getIntent().getExtras();
        if(bundle!=null){
            // The extras return 0 for a missing LogOut key, so only an explicit 1 sets isLogout.
            Integer logOut=bundle.getInt("LogOut");
            if(logOut==1){
                isLogout=true;
            }
        }

        WebSettings settings = webView.getSettings();
        // JavaScript has to be on, or the javascript: url used for the back key would not run.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSaveFormData(true);

        server = Preferences.Companion.transitWebAppUrl(getContext());
        // The base url is the format pattern and the other two values are its arguments. A base
        // without format specifiers is returned as it was, with the arguments ignored.
        server = String.format(server,"%s?%s",mobileAppFlag);

        // For a base B with no format specifiers, the final address is B followed by
        // Earnings?HideAppBar=True.
        url = server+"Earnings";
        url += "?"+mobileAppFlag;
        Log.d(TAG, "onCreateView: url: "+url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A server redirect (such as to the login page) is followed. Any link reloads the
                // fixed earnings url instead, and true cancels the original navigation.
                if (request.isRedirect()) return false;
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingLayout.setVisibility(View.INVISIBLE);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The WebView is hidden and the loading layout shown for each page start, and
                // onPageFinished reverses this, so the two never show together.
                view.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(url);
        webView.canGoBack();
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on its press, which keeps the press away from the activity. Any
                // other key returns false and is handled normally.
                if(event.getAction()== KeyEvent.ACTION_DOWN){
                    switch(keyCode)
                    {
                        case KeyEvent.KEYCODE_BACK:
                            webView.loadUrl(js);
                            return true;
                    }

                }
                return false;
            }
        });
        return view;
    }

}
