package com.zalvilor.highplayer.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.zalvilor.highplayer.base.BaseFragment;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.main.adapter.MainViewPagerAdapter;
import com.zalvilor.videoplayer.you.media.R;

/**
 * Content of MainActivity: the local, content and site tabs in a pager over the tab bar, and a
 * toolbar action that starts a full scan of the device on the local tab.
 */
public class MainFragment extends BaseFragment {

    /**
     * The tab bar under the pager; the site tab hides it while the keyboard is up.
     */
    public View mainBar;
    private ViewPager viewPager;
    private MainViewPagerAdapter pagerAdapter;
    /**
     * Set from the scan thread as well, hence volatile; views change only on the main thread.
     */
    private volatile boolean scanning = false;
    private volatile boolean scanRequested = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(inflater, savedInstanceState);
        viewPager = (ViewPager) findView(R.id.main_pager);
        mainBar = findView(R.id.main_bar);
        // The child manager, since findExistingFragment looks the tabs up by the pager's id.
        pagerAdapter = new MainViewPagerAdapter(viewPager, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabs = (TabLayout) mainBar;
        tabs.setupWithViewPager(viewPager);
        int[] titles = {R.string.main_tab_local, R.string.main_tab_content, R.string.main_tab_site};
        for (int i = 0; i < titles.length; i++) {
            tabs.getTabAt(i).setText(titles[i]);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LocalFragment local = getLocalFragment();
                if (local != null && local.getShowTypePopup() != null) {
                    local.getShowTypePopup().dismiss();
                }
            }
        });
        // The start tab comes from the server's init config (0 = local).
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(new PrefsHelper("localvideo").getInt("initTab", 0), false);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu_scan, menu);
        // MainActivity answers every item itself, so the scan item handles its own click.
        menu.findItem(R.id.main_scan).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startFullScan();
                return true;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.main_scan);
        if (item != null) {
            item.setEnabled(!scanning);
            item.setTitle(scanning ? R.string.main_scanning : R.string.main_scan);
        }
    }

    private void startFullScan() {
        LocalFragment local = getLocalFragment();
        if (local == null || scanning) {
            return;
        }
        viewPager.setCurrentItem(0);
        scanRequested = true;
        setScanning(true);
        local.requestScanPermission(4);
    }

    public void setMenuEnabled(boolean enabled) {
        setMenuVisibility(enabled);
    }

    /**
     * May be called from the scan thread.
     */
    public void setScanning(final boolean scanning) {
        this.scanning = scanning;
        if (!scanning) {
            scanRequested = false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LocalFragment local = getLocalFragment();
                if (local != null && local.getView() != null) {
                    local.setLoadingVisibility(scanning);
                }
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        });
    }

    public boolean isScanRequested() {
        return scanRequested;
    }

    public int getVideoCount() {
        LocalFragment local = getLocalFragment();
        return local == null ? 0 : local.getVideoCount();
    }

    public void refreshList() {
        LocalFragment local = getLocalFragment();
        if (local != null) {
            local.refreshList();
        }
    }

    private LocalFragment getLocalFragment() {
        Fragment fragment = pagerAdapter == null ? null : pagerAdapter.findExistingFragment(0);
        return fragment instanceof LocalFragment ? (LocalFragment) fragment : null;
    }
}
