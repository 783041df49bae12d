/*
 * Shows a bundled HTML version page from the app's assets in a WebView with zoom controls and no
 * title bar.
 */
package jp.co.brarara.livytalk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class VersionInfoActivity extends Activity {
    static final String Tag = "VersionInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before any setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        trace("onCreate >>");

        // main_frame is set here, and the WebView then replaces it as the content view.
        setContentView(R.layout.main_frame);

        WebView webView = new WebView(this);
        // The page opens at 100 percent scale, and the built-in controls let the user zoom from
        // there.
        webView.setInitialScale(100);
        webView.getSettings().setBuiltInZoomControls(true);

        setContentView(webView);
        String url = "file:///android_asset/version_info/versioninfo_android.html";
        trace("URL > " + url);
        webView.loadUrl(url);
        // JavaScript is turned on after loadUrl has been called.
        webView.getSettings().setJavaScriptEnabled(true);

        trace("onCreate <<");
    }

    private void trace(String text) {
    }
}
