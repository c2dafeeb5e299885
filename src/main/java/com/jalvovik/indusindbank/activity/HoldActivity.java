/*
 * Holding screen that loads a fixed video page into a WebView with JavaScript turned off. Its
 * WebViewClient keeps link navigation inside the view. Every time the screen resumes, it runs the
 * same root check as the other screens.
 */
package com.jalvovik.indusindbank.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.utility.RootUtil;
import com.jalvovik.indusindbank.utility.Util;

public class HoldActivity extends AppCompatActivity {
    private WebView promotional_videovw;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hold);
        promotional_videovw = findViewById(R.id.videoPlayer);

        promotional_videovw.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // let the WebView load the URL itself
                return false;
            }
        });
        // JavaScript is turned off before the page loads, so scripts on the page do not run in
        // this view.
        promotional_videovw.getSettings().setJavaScriptEnabled(false);

        promotional_videovw.loadUrl("https://www.youtube.com/watch?v=7bDLIV96LD4" );
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*
         * check if the device is rooted or not
         */
        if (!RootUtil.isDeviceNotRooted())
        {
            Util.showAlertDialogAndExitApp(this,"This device is rooted. You can't use this app.");

        }
    }

    /**
     * Replaces the page with inline HTML that embeds an iframe and turns JavaScript off. It then
     * installs loadWebView, so later link taps load inside this same view.
     */
    private void playPromotionalVideo() {
        promotional_videovw.getSettings().setJavaScriptEnabled(false);
        String video= "<html><body>Video From YouTube<br><iframe width=\"420\" height=\"315\" src=\"https://www.youtube.com/watch?v=i_ww4bJmvu4&feature=youtu.be\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
        promotional_videovw.loadData(video, "text/html", "utf-8");
        promotional_videovw.setWebViewClient(new loadWebView());
    }

    /**
     * Loads each requested URL itself and returns true so the WebView treats the navigation as
     * handled.
     */
    private class loadWebView extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
