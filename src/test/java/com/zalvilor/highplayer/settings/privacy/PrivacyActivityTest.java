/*
 * Builds PrivacyActivity twice, first with Robolectric's default active network and then with
 * none, and checks which URL its WebView loaded and whether the error tips show. In both cases the
 * WebView is read as the first child of the web_layout frame.
 */
package com.zalvilor.highplayer.settings.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvilor.videoplayer.you.media.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 8 job 4: the policy page for the device's language, and the no-network state. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Test
    public void loadsThePolicyPageOrShowsNoNetwork() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        WebView page = (WebView) ((FrameLayout) privacy.findViewById(R.id.web_layout)).getChildAt(0);
        // Robolectric runs with an English default locale, so the page expected is the one whose
        // name ends in en.
        assertEquals("https://video-portal.example/policyen.html", shadowOf(page).getLastLoadedUrl());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the second instance load nothing and show the error tips
        // with the no-network text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PrivacyActivity offline = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        WebView offlinePage = (WebView) ((FrameLayout) offline.findViewById(R.id.web_layout)).getChildAt(0);
        assertNull(shadowOf(offlinePage).getLastLoadedUrl());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_error_tips).getVisibility());
        assertEquals("No network connection", ((TextView) offline.findViewById(R.id.text_error)).getText().toString());
    }
}
