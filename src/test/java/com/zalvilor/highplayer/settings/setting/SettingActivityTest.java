/*
 * Drives SettingActivity through its RecyclerView rows, with a server started before each test and
 * stopped after it. The row helper lays the list out at a fixed screen size and finds a row by the
 * prefix of any text inside it, so rows are addressed by their labels. One test follows a reminder
 * choice from its row through SecondaryActivity and back, then clears the cache, reads the storage
 * line and flips the short-video filter. The other checks that a choice returned after the
 * settings screen was recreated still reaches its row.
 */
package com.zalvilor.highplayer.settings.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.highplayer.TestApp;
import com.zalvilor.highplayer.base.utils.FormatUtils;
import com.zalvilor.highplayer.settings.Drawer;
import com.zalvilor.highplayer.settings.setting.view.SlideSwitchButton;
import com.zalvilor.videoplayer.you.media.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StandInServer;

/** Issue 8 job 1: the settings rows, the reminder choice, clearing the cache and the short-video filter. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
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
    public void rowsStoreAndShowTheirSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A 64 KiB file in the cache dir gives the Clear cache row a size to show, and gives the
        // test a file whose deletion it can check after the tap.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "cached.bin"))) {
            out.write(new byte[64 * 1024]);
        }
        // external storage of 8 GiB, 2 GiB of it free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs counts 4096-byte blocks: 2097152 blocks make 8 GiB and 524288 free blocks
        // make 2 GiB, which the storage row is expected to show as 2.00GB/8.00GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 524288, 524288);
        SettingActivity settings = Drawer.open(Drawer.SETTINGS);
        RecyclerView list = settings.findViewById(R.id.recycler_view);

        // the reminder row opens the choice screen; the choice is stored and shown back on the row
        View remindRow = row(list, "Mobile network reminder");
        assertEquals("Always remind", text(remindRow, R.id.setting_item_right_text));
        remindRow.performClick();
        Intent choose = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(SecondaryActivity.class.getName(), choose.getComponent().getClassName());
        SecondaryActivity secondary = Robolectric.buildActivity(SecondaryActivity.class, choose).setup().get();
        row(secondary.<RecyclerView>findViewById(R.id.recycler_view), "Never remind").performClick();
        // Never remind is stored as 1 under noWifiRemind in the setting preferences, and it is
        // read back with 0 as the default.
        assertEquals(1, app.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("noWifiRemind", 0));
        assertTrue(secondary.isFinishing());
        // Robolectric does not hand the secondary screen's result back by itself, so the test
        // delivers it, then idles the main looper before reading the row again.
        shadowOf(settings).receiveResult(choose, shadowOf(secondary).getResultCode(), shadowOf(secondary).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Never remind", text(row(list, "Mobile network reminder"), R.id.setting_item_right_text));

        // clear cache shows the size, and a tap empties the cache
        String sizeBefore = text(row(list, "Clear cache"), R.id.setting_item_right_text);
        row(list, "Clear cache").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(app.getCacheDir(), "cached.bin").exists());
        // Only a change in the size text is checked, not its value.
        assertNotEquals(sizeBefore, text(row(list, "Clear cache"), R.id.setting_item_right_text));

        // the storage line and the short-video filter that the local list reads
        assertNotNull(row(list, "Storage: 2.00GB/8.00GB"));
        // The flag starts off, so one click must turn on both the switch and FormatUtils' flag.
        assertFalse(FormatUtils.isFilterShortVideo());
        SlideSwitchButton filter = row(list, "Filter short videos").findViewById(R.id.slide_switch);
        filter.performClick();
        assertTrue(filter.isChecked());
        assertTrue(FormatUtils.isFilterShortVideo());
    }

    @Test
    public void choiceReturnedAfterRecreationShowsOnItsRow() throws Exception {
        // The controller is kept so the activity can be recreated; after recreate,
        // controller.get() returns the new instance, and that instance receives the result and has
        // its list read.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        row(controller.get().<RecyclerView>findViewById(R.id.recycler_view), "Mobile network reminder").performClick();
        Intent choose = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The choice screen was started by the old instance, but the result goes to the new one,
        // and its row must still show the choice.
        controller.recreate();
        SecondaryActivity secondary = Robolectric.buildActivity(SecondaryActivity.class, choose).setup().get();
        row(secondary.<RecyclerView>findViewById(R.id.recycler_view), "Never remind").performClick();
        shadowOf(controller.get()).receiveResult(choose, shadowOf(secondary).getResultCode(), shadowOf(secondary).getResultIntent());
        assertEquals("Never remind", text(row(controller.get().<RecyclerView>findViewById(R.id.recycler_view),
                "Mobile network reminder"), R.id.setting_item_right_text));
    }

    /** The list row that shows a text starting with the given one. */
    private static View row(RecyclerView list, String start) {
        // Robolectric lays nothing out by itself, so the list is measured and laid out at exactly
        // 1080 by 1920 before its children are read; only rows that fit in that height become
        // children and can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), start)) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test with its label rather than returning null.
        throw new AssertionError("no row " + start);
    }

    /**
     * Searches the view tree depth first and returns true as soon as any TextView's text starts
     * with the prefix, so a row matches by its label or by its right-hand text.
     */
    private static boolean hasText(View v, String start) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().startsWith(start);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), start)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
