/*
 * Shows the pending contracts page of the web app inside a WebView. onCreateView builds the page
 * address from the stored base url and keeps every navigation on that address. While a page loads,
 * a loading layout takes the WebView's place. The back key is mapped to a click on the page's own
 * back button through JavaScript.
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

public class ContractsFragment extends Fragment {

    private static final String TAG = "ContractsFragment";

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ContractsFragment.
     */
    public static ContractsFragment newInstance() {
        ContractsFragment fragment = new ContractsFragment();
        return fragment;
    }

    public ContractsFragment() {
        // Required empty public constructor
    }

    Boolean isLogout=false;
    WebView webView;
    /**
     * The back key handler loads this javascript: url, which clicks the page element whose id is
     * topBackButton.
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
        view= inflater.inflate(R.layout.fragment_contracts, container, false);
        webView= view.findViewById(R.id.contractsWebView);
        loadingLayout= view.findViewById(R.id.contractsLoadingLayout);
        Bundle bundle = getActivity().getIntent().getExtras();
        if(bundle!=null){
            // getInt returns 0 when the key is absent, so isLogout becomes true only for an
            // explicit value of 1.
            Integer logOut=bundle.getInt("LogOut");
            if(logOut==1){
                isLogout=true;
            }
        }

        WebSettings settings = webView.getSettings();
        // JavaScript must be enabled for the javascript: url that the back key loads.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSaveFormData(true);
        settings.setBuiltInZoomControls(true);

        server = Preferences.Companion.transitWebAppUrl(getContext());
        // The stored url acts as the format pattern. Its first %s would take the literal "%s?%s"
        // and a second %s the flag. A url with no format specifiers comes back unchanged, and the
        // extra arguments are ignored.
        server = String.format(server,"%s?%s",mobileAppFlag);

        // With a base B that holds no format specifiers, url becomes B followed by
        // PendingContracts?HideAppBar=True.
        url = server+"PendingContracts";
        url += "?"+mobileAppFlag;
        Log.d(TAG, "onCreateView: url: "+url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A server redirect (such as to the login page) is followed. Every other navigation
                // reloads the fixed url, and returning true cancels the requested one, so links
                // cannot leave this page.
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
                // The loading layout and the WebView swap visibility at each page start and
                // finish, so only one of them shows at a time.
                view.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(url);
        webView.canGoBack();
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the press of the back key is consumed. Returning true stops that press from
                // reaching the activity, and every other key goes on to the WebView's default
                // handling.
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
