/*
 * Hosts the main screen: a navigation drawer holding a MenuFragment beside a MainFragment, plus
 * toolbar actions for history and downloads. onCreate wires the drawer toggle, adds both fragments
 * on first creation, seeds default bookmark sites once and submits background reports. A static
 * currentPage/previousPage pair records navigation for page events: pushPage moves it when the
 * drawer closes, shiftPage moves it when the toolbar button toggles the drawer, and onPause clears
 * the current page. Back closes an open drawer; otherwise it needs a second press within three
 * seconds to exit.
 */
package com.zalvilor.highplayer.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.database.SiteBookmarkDao;
import com.zalvilor.highplayer.base.utils.AppExecutors;
import com.zalvilor.highplayer.base.utils.DataReport.DataReportConfig;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.DeviceUtils;
import com.zalvilor.highplayer.base.utils.ToastUtils;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.base.utils.analytics.GoogleAnalyticsHelper;
import com.zalvilor.highplayer.main.fragment.MainFragment;
import com.zalvilor.highplayer.main.fragment.MenuFragment;
import com.zalvilor.highplayer.player.VideoHistoryActivity;
import com.zalvilor.highplayer.settings.update.UpdateChecker;
import com.zalvilor.highplayer.site.model.SiteModel;
import com.zalvilor.highplayer.videodownload.view.VideoDownloadActivity;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.mig.commonframework.common.annotation.InjectView;

import java.lang.reflect.Method;

public class MainActivity extends BaseActivity {


    /**
     * Read on a background thread when reportPlaybackStart's task runs, so its value at that
     * moment decides whether the start event is sent.
     */
    public static boolean reportStartEnabled = false;
    /**
     * Static page keys shared by every instance. An empty string means no page is recorded, and
     * getCurrentPage then substitutes "3".
     */
    public static String currentPage = "";
    public static String previousPage = "";
    @InjectView(id = R.id.drawer)
    DrawerLayout drawerLayout;
    private FragmentManager fragmentManager;
    private ActionBarDrawerToggle drawerToggle;
    private MenuFragment menuFragment;
    private UpdateChecker updateChecker;
    private BackKeyListener backKeyListener;
    /**
     * True during the three-second window after a first back press; a second press inside the
     * window exits.
     */
    private boolean exitPending = false;
    /**
     * Together with backKeyListener, decides whether onKeyDown hands the back key to the listener.
     */
    private boolean backKeyEnabled = false;
    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getMDActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, getMDToolbar(),
                R.string.draw_open, R.string.draw_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                NLog.i(TAG, "Drawer is close");
                // Closing the drawer makes page 5001 current. The old current page moves into
                // previousPage only if one was recorded.
                pushPage("5001", true);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                NLog.i(TAG, "Drawer is open");
            }

        };
        if (drawerLayout != null)
            drawerLayout.setDrawerListener(drawerToggle);

        // A navigation click unlocks the drawer first, so a drawer locked by
        // setDrawerEnabled(false) still opens from the toolbar button.
        getMDToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDrawerEnabled(true);
                toggleDrawerAndReport(drawerToggle);
            }
        });


        fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            Fragment existingMenuFragment = fragmentManager
                    .findFragmentByTag("MenuFragment");
            if (existingMenuFragment == null) {
                MenuFragment f = MenuFragment.newInstance();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.menu_frame, f, "MenuFragment")
                        .commit();

            }

            // The MainFragment is added under the same MenuFragment check. Both fragments are
            // therefore created together only when no MenuFragment exists, and after a recreation
            // the restored ones are kept.
            if (existingMenuFragment == null) {
                MainFragment f = MainFragment.newInstance();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.content_frame, f, "MainFragment")
                        .commit();

            }
        }

        // Check Update
        updateChecker = new UpdateChecker();
        updateChecker.setContext(this);

        // Report Activity start
        reportActivityStart();
        // Both reports are handed to the network executor and return at once, so onCreate doesn't
        // wait on them.
        reportPlaybackStart();

        DeviceUtils.getExternalSdCardPaths();
        initDefaultSites();
    }

    public void initDefaultSites() {

        SharedPreferences sharedPreferences = getSharedPreferences("sitebook", Context.MODE_PRIVATE);
        int init = sharedPreferences.getInt("sitebook_init", 0);
        // A stored flag of 0, or no flag at all, means the defaults were never written. Setting it
        // to 1 afterwards stops the two bookmark inserts from repeating on later launches.
        if (init == 0) {
            SiteModel site = new SiteModel();
            site.setUrl("https://m.youtube.com/");
            site.setName("YouTube");
            SiteBookmarkDao.insert(site);

            SiteModel site2 = new SiteModel();
            site2.setUrl("http://www.dailymotion.com/");
            site2.setName("dailymotion");
            SiteBookmarkDao.insert(site2);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("sitebook_init", 1);
            editor.apply();
        }


    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        // Called for fragments added here and for those the framework restores, so menuFragment
        // and mainFragment point at the live instances.
        super.onAttachFragment(fragment);
        if (fragment instanceof MenuFragment) {
            menuFragment = (MenuFragment) fragment;
        } else if (fragment instanceof MainFragment) {
            mainFragment = (MainFragment) fragment;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the state is restored makes the toolbar indicator match the drawer's real
        // open or closed state.
        if (drawerToggle != null)
            drawerToggle.syncState();
    }


    public void setDrawerEnabled(boolean enabled) {
        if (drawerLayout != null) {
            if (enabled) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);

            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
            }
        }
    }

    /**
     * Toggles the drawer by reflectively invoking the non-public
     * <code>toggle()</code> method of {@link ActionBarDrawerToggle},
     * then reports the page event.
     *
     * @param drawerToggle The <code>ActionBarDrawerToggle</code>
     *                     object.
     * @see ActionBarDrawerToggle
     */
    private void toggleDrawerAndReport(Object drawerToggle) {
        // If the reflective lookup or call throws, the exception is printed and the event report
        // and page shift below still run.
        try {
            Method method = ActionBarDrawerToggle.class
                    .getDeclaredMethod("toggle");

            method.setAccessible(true);
            method.invoke(drawerToggle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event is built from the pages as they stand before the shift. shiftPage then moves
        // previousPage into currentPage and stores 5001 as previousPage.
        PageEvent event = new PageEvent(getCurrentPage(), getPreviousPage(), "1", "2");
        DataReporter.getReporter().report(event);
        shiftPage("5001");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The drawer toggle gets the item first; if it consumes the click, the switch below is
        // skipped.
        if (null != drawerToggle)
            result = drawerToggle.onOptionsItemSelected(item);

        if (result) {
            return true;
        }

        switch (item.getItemId()) {

            case android.R.id.home:
                if (drawerLayout.isDrawerVisible(Gravity.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.START);

                }
                break;
            case R.id.toolbar_record:
                GoogleAnalyticsHelper.send(GoogleAnalyticsHelper.buildButtonEvent("播放记录"));

                Intent activityIntent = new Intent(this, VideoHistoryActivity.class);
                activityIntent.putExtra("MainActivity", MainActivity.class);
                startActivity(activityIntent);

                PageEvent pageToVideoHistory = new PageEvent(getCurrentPage(), getPreviousPage(), "2", "2");
                DataReporter.getReporter().report(pageToVideoHistory);

                break;
            case R.id.toolbar_download:
                //Open download activity
                GoogleAnalyticsHelper.send(GoogleAnalyticsHelper.buildButtonEvent("下载"));
                VideoDownloadActivity.start(this);
                break;
            default:
                break;
        }


        // Every item reaching this point, including unknown ones, is reported as handled.
        return true;
    }


    /**
     * Counts a drawer open on either side, not only the left one that setDrawerEnabled locks.
     */
    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT)
                || drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    private void reportActivityStart() {
        AppExecutors.submitNetwork(new Runnable() {
            @Override
            public void run() {
                // Any exception from the reporters is caught and ignored, so a failed report ends
                // without effect.
                try {
                    DataReporter.reportInstall();
                    DataReporter.reportActivity();
                    GoogleAnalyticsHelper.send(GoogleAnalyticsHelper.buildEvent("playman_activity"));
                } catch (Exception e) {

                }
            }
        });
    }

    private void reportPlaybackStart() {
        AppExecutors.submitNetwork(new Runnable() {
            @Override
            public void run() {
                try {
                    if (reportStartEnabled) {
                        DataReporter.reportStart("1");
                        GoogleAnalyticsHelper.send(GoogleAnalyticsHelper.buildEventWithAction("playman_start", "1"));
                    }

                } catch (Exception e) {

                }
            }
        });

    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }


    @Override
    protected void onResume() {
        super.onResume();
        NLog.i(TAG, " onResume");

    }

    @Override
    protected void onPause() {
        NLog.i(TAG, " onPause");
        // Clearing the page here makes getCurrentPage report "3" until pushPage records a new one.
        currentPage = "";
        super.onPause();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // updateChecker is created in onCreate, so it is set by the time the activity is
        // destroyed.
        updateChecker.dismissDialog();
        ToastUtils.cancelToast();
        clearFeedbackPrefs();
    }

    @Override
    public boolean onBackClick() {
        if (isDrawerOpen()) {
            closeDrawer();
            return true;
        } else if (!exitPending) {
            exitPending = true;
            ToastUtils.showShortToast(R.string.confirm_exit_app);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
            return true;
        } else {
            // Exiting clears the feedback preferences and switches reporting off before the
            // default back handling runs.
            clearFeedbackPrefs();
            disableDataReport();
            return super.onBackClick();
        }
    }

    private void disableDataReport() {
        DataReportConfig.getInstance().setAppExited(true);
        DataReportConfig.reportEnabled = false;
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }

    public void onFragmentEvent(int event) {
        if (event == 4 && mainFragment != null) {

            // Event 4 ends the scanning state. The finish toast appears only when a scan was
            // requested and the list is still empty.
            if (mainFragment.getVideoCount() == 0 && mainFragment.isScanRequested()) {
                ToastUtils.showShortToast(R.string.scan_finish);
            }
            mainFragment.setScanning(false);
            // The list refresh goes through runOnUiThread, so it runs on the main thread whichever
            // thread called this method.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainFragment.refreshList();
                }
            });
        }
    }

    public void setBackKeyListener(BackKeyListener listener) {
        this.backKeyListener = listener;
    }


    public boolean getBackKeyEnabled() {
        return backKeyEnabled;
    }

    public void setBackKeyEnabled(boolean enabled) {
        backKeyEnabled = enabled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the flag is set and a listener exists, back goes to the listener and the method
        // returns false without calling super. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && getBackKeyEnabled() && backKeyListener != null) {
            backKeyListener.onBackKeyPressed();
        } else
            return super.onKeyDown(keyCode, event);
        return false;
    }

    private void clearFeedbackPrefs() {
        // Uses the application's preferences and applies the clear asynchronously, removing every
        // entry in the feedback file.
        SharedPreferences prefs
                = HighPlayerApplication.getInstance()
                .getSharedPreferences("feedback",
                        Context.MODE_PRIVATE);

        prefs.edit().clear().apply();
    }

    public static String getCurrentPage() {
        // An empty page is replaced with "3" and stored, so later calls and pushPage also see "3".
        if (currentPage.equals(""))
            currentPage = "3";
        return currentPage;
    }

    /**
     * An empty key changes nothing. Otherwise, with current "3" and previous "2", shifting "5001"
     * leaves current "2" and previous "5001".
     */
    public static void shiftPage(String key) {
        if (!key.equals("")) {
            currentPage = previousPage;
            previousPage = key;
        }

    }

    /**
     * With enable false nothing changes. Otherwise the key becomes current, and the old current
     * moves to previous only if it was non-empty: current "3" pushed with "5001" gives previous
     * "3" and current "5001".
     */
    public static void pushPage(String key, boolean enable) {
        if (enable && !currentPage.equals("")) {

            previousPage = currentPage;
            currentPage = key;
        } else if (enable && currentPage.equals("")) {

            currentPage = key;
        }

    }

    /**
     * An empty previous page is only logged; the empty string is still returned.
     */
    public static String getPreviousPage() {
        if (previousPage.equals(""))
            NLog.e("当前页面不应该为空吧", "-------------");
        return previousPage;
    }

    public interface BackKeyListener {
        void onBackKeyPressed();
    }

}
