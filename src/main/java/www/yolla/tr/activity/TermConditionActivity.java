/*
 * Displays the terms and conditions from a bundled HTML asset in a WebView with JavaScript enabled
 * and zoom controls hidden. Once each page finishes loading, it calls the page's callFromActivity
 * script function.
 */
package www.yolla.tr.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import www.yolla.tr.R;

public class TermConditionActivity extends BaseActivity {
    private WebView webMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trem_condition);
        findviewbyToolbar(getString(R.string.terms_conditions));

        webMap=findViewById(R.id.web_sign_in_option_map);
        webMap.getSettings().setJavaScriptEnabled(true);
        webMap.getSettings().setDefaultTextEncodingName("utf-8");
        webMap.getSettings().setBuiltInZoomControls(false);
        webMap.getSettings().setDisplayZoomControls(false);
        webMap.setWebChromeClient(new WebChromeClient());


        webMap.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after each finished load, so the page's scripts already exist; the call
                // depends on JavaScript being enabled above.
                webMap.loadUrl("javascript:callFromActivity(\"\")");
            }

        });

        webMap.loadUrl("file:///android_asset/terms.html");

    }
}
