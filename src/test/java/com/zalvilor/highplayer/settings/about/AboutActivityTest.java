/*
 * Checks the About screen reached through the drawer: its version line, the label of the first
 * link row, and the intent each row starts when tapped. Two resolvable apps are registered first,
 * one viewing https links and one handling mailto with SENDTO, so the implicit intents have a
 * target. Each tap is read back with getNextStartedActivity, which removes the intent it returns.
 * Each check therefore sees only the intent from the tap just before it.
 */
package com.zalvilor.highplayer.settings.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.zalvilor.highplayer.TestApp;
import com.zalvilor.highplayer.settings.Drawer;
import com.zalvilor.highplayer.settings.privacy.PrivacyActivity;
import com.zalvilor.videoplayer.you.media.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.server.StandInServer;
import org.robolectric.shadows.ShadowActivity;

/** Issue 8 job 3: the version line and where each row of the About screen leads. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer(tmp.getRoot(), new TestApp.Data(0).json());
    }

    @After
    public void tearDown() {
        TestApp.stopServer(server);
    }

    @Test
    public void showsTheVersionAndOpensEachRow() throws Exception {
        // the device has a browser and a mail app, no Facebook, community or store app
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        install(packages, new ComponentName("org.example.browser", "org.example.browser.Browser"), Intent.ACTION_VIEW, "https");
        install(packages, new ComponentName("org.example.mail", "org.example.mail.Compose"), Intent.ACTION_SENDTO, "mailto");
        AboutActivity about = Drawer.open(Drawer.ABOUT);
        ShadowActivity shadow = shadowOf(about);

        // Both strings are compared exactly, so a change to either resource text fails this line.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertEquals("Like us on Facebook", ((TextView) about.findViewById(R.id.like_us_facebook_layout)
                .findViewById(R.id.about_text_item)).getText().toString());

        about.findViewById(R.id.like_us_facebook_layout).performClick();
        // The link rows open https addresses, which the registered browser resolves.
        assertEquals("https://www.facebook.com/ExamplePlayerPage/", shadow.getNextStartedActivity().getDataString());
        about.findViewById(R.id.join_goole_plus_layout).performClick();
        assertEquals("https://plus.google.com/communities/000000000000000000000", shadow.getNextStartedActivity().getDataString());
        about.findViewById(R.id.rate_us_layout).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.zalvilor.videoplayer.you.media",
                shadow.getNextStartedActivity().getDataString());

        about.findViewById(R.id.email_layout).performClick();
        // The mail row starts SENDTO with mailto data rather than a VIEW.
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());

        about.findViewById(R.id.about_terms_text).performClick();
        // Terms opens the privacy screen by explicit component, not by a link.
        assertEquals(PrivacyActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Registers an activity with a filter for one action and one scheme; CATEGORY_DEFAULT is added
     * because the platform matches implicit startActivity intents only against filters that
     * declare it.
     */
    private static void install(ShadowPackageManager packages, ComponentName activity, String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // The activity is added before its filter so the filter has a component to attach to.
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }
}
