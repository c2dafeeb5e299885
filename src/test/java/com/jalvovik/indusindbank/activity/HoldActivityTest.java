/*
 * Builds HoldActivity and checks its WebView: the URL it loads first, and that its WebViewClient
 * keeps a followed link inside the same WebView.
 */
package com.jalvovik.indusindbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jalvovik.indusindbank.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hold screen's WebView. */
@RunWith(RobolectricTestRunner.class)
public class HoldActivityTest {

    @Test
    public void theHoldScreenLoadsItsVideoPageAndKeepsItsLinksInside() {
        HoldActivity hold = Robolectric.buildActivity(HoldActivity.class).setup().get();
        WebView page = hold.findViewById(R.id.videoPlayer);
        assertEquals("https://www.youtube.com/watch?v=7bDLIV96LD4", shadowOf(page).getLastLoadedUrl());
        // Returning false from shouldOverrideUrlLoading lets the WebView load the link itself
        // instead of handing it to another app.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://m.youtube.com/watch?v=7bDLIV96LD4"));
    }
}
