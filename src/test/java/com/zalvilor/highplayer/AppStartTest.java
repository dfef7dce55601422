/*
 * Drives the app's cold start end to end under Robolectric with native graphics. setUp writes a
 * one-colour PNG into a temporary folder, writes a data file there that names it as the splash,
 * and starts a StandInServer on that data. The test launches twice so the splash picture gets
 * cached, starts the launcher again and checks that the splash shows that exact picture. It then
 * follows to the main screen, checks the tabs and the visible page, opens the drawer and checks
 * its menu. The show helper prints each screen's visible texts and writes a PNG of it under
 * target.
 */
package com.zalvilor.highplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.main.fragment.ContentFragment;
import com.zalvilor.videoplayer.you.media.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start command: starts the app from its launcher activity against the stand-in server until
 * the splash shows the picture the start-up config names, prints the screen it comes to with its
 * visible texts and writes a picture of it to target/start.png; then the same with the drawer open
 * (target/start-drawer.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * A fresh folder for each test, deleted afterwards; it holds the splash PNG and the data.json
     * that TestApp.writeData puts beside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A 48x32 bitmap filled with one colour, so the splash check below can compare the size
        // and one pixel instead of whole images.
        Bitmap picture = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 40));
        try (OutputStream out = new FileOutputStream(new File(tmp.getRoot(), "splash.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Start tab 1, one splash naming the PNG above, one column with id 1 titled Trending with
        // style 2, and one video 101 in that column.
        server = TestApp.startServer(tmp.getRoot(), new TestApp.Data(1).splash("splash.png")
                .column(1, "Trending", 2).video(101, "Street band", 1).json());
    }

    @After
    public void tearDown() {
        TestApp.stopServer(server);
    }

    @Test
    public void launcherShowsTheCachedSplashAndLeadsToMainScreenWithThreeTabsAndTheDrawerMenu() throws Exception {
        // The first start stores the config; the next downloads the splash picture it names.
        TestApp.launch();
        TestApp.launch();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getSharedPreferences("splash", 0).contains("splashPath");
            }
        });

        // A third start, without following, so the splash that now has the cached picture can be
        // inspected.
        Activity splash = TestApp.start();
        ImageView full = (ImageView) splash.findViewById(R.id.splash_full_image);
        assertEquals(View.VISIBLE, full.getVisibility());
        Bitmap shown = ((BitmapDrawable) full.getDrawable()).getBitmap();
        // Width, height and pixel (10, 10) sit in one list, so a mismatch shows all three; the
        // expected values are 48, 32 and the colour from setUp.
        assertEquals(Arrays.asList(48, 32, Color.rgb(200, 120, 40)),
                Arrays.asList(shown.getWidth(), shown.getHeight(), shown.getPixel(10, 10)));
        // One second of main-looper time lets the splash's wait run out, and follow then builds
        // the activity it started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity screen = TestApp.follow(splash);
        show(screen, "start");

        assertTrue(screen instanceof MainActivity);
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.main_bar);
        assertEquals(3, tabs.getTabCount());
        assertEquals(Arrays.asList("Local", "Online", "Sites"), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.main_pager);
        // Index 1 is the middle tab, matching initTab 1 in setUp's data.
        assertEquals(1, pager.getCurrentItem());
        // Of the main fragment's child fragments, only the ContentFragment's view has a visible
        // rectangle; the other tabs are off screen.
        for (Fragment tab : ((MainActivity) screen).getMainFragment().getChildFragmentManager().getFragments()) {
            assertEquals(tab instanceof ContentFragment, tab.getView().getGlobalVisibleRect(new Rect()));
        }

        // The toolbar's navigation button opens the drawer.
        Toolbar toolbar = ((MainActivity) screen).getMDToolbar();
        // Clicks every ImageButton among the toolbar's children; the navigation button is one of
        // them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        show(screen, "start-drawer");
        // The settings label comes from resources, so this expectation follows the string table;
        // the other two labels are literal.
        assertEquals(Arrays.asList("Feedback", screen.getString(R.string.menu_setting), "About"),
                TestApp.visibleTexts(screen.findViewById(R.id.menu_frame)));
    }

    /** Prints the screen with its visible texts and writes its picture under target/. */
    private static void show(Activity screen, String name) throws Exception {
        // Drawing is a frame as the device shows it; sliding views such as the drawer settle in it.
        View root = screen.getWindow().getDecorView();
        // The decor view must already be laid out, since a bitmap needs a width and height above
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        System.out.println("Screen " + screen.getClass().getSimpleName() + ": " + TestApp.visibleTexts(root));
        // A path relative to the working directory; the target folder must exist, because
        // FileOutputStream creates no folders.
        File file = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
