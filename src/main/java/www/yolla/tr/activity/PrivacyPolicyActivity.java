/*
 * Shows the privacy policy page bundled in the app assets in a WebView. After each page load
 * finishes, it invokes the page's callFromActivity JavaScript function.
 */
package www.yolla.tr.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import www.yolla.tr.R;

/**
 * @aboutScreen: PrivacyPolicyActivity to show privacy policy text to user
 */

public class PrivacyPolicyActivity extends BaseActivity {

    private WebView webMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        //set toolbar title
        findviewbyToolbar(getString(R.string.privacy_policies));


        webMap = findViewById(R.id.web_sign_in_option_map);
        // JavaScript must be enabled, or the javascript: URL run in onPageFinished would do
        // nothing.
        webMap.getSettings().setJavaScriptEnabled(true);
        webMap.getSettings().setDefaultTextEncodingName("utf-8");
        webMap.getSettings().setBuiltInZoomControls(false);
        webMap.getSettings().setDisplayZoomControls(false);
        webMap.setWebChromeClient(new WebChromeClient());
        webMap.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every completed page load, not only the first one.
                webMap.loadUrl("javascript:callFromActivity(\"\")");
            }
        });
        webMap.loadUrl("file:///android_asset/privacy.html");
    }
}
