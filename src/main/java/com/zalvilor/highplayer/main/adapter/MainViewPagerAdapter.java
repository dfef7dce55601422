/*
 * Supplies the three top-level pages of a ViewPager, each created fresh when the pager asks:
 * position 0 is a LocalFragment, 1 a ContentFragment and 2 a SiteNewFragment. Weak references to
 * the created fragments are kept per position and dropped in destroyItem. findExistingFragment
 * finds the fragment the FragmentManager already holds for a position.
 */
package com.zalvilor.highplayer.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.zalvilor.highplayer.base.BaseFragment;
import com.zalvilor.highplayer.main.fragment.ContentFragment;
import com.zalvilor.highplayer.main.fragment.LocalFragment;
import com.zalvilor.highplayer.main.fragment.SiteNewFragment;
import com.tcl.framework.log.NLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;

public class MainViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Weak values let a fragment released by the FragmentManager be collected even while its map
     * entry remains.
     */
    private HashMap<Integer, WeakReference<Fragment>> fragmentRefs;

    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    private final int pageCount = 3;



    public MainViewPagerAdapter(ViewPager viewPager, FragmentManager fm) {
        super(fm);
        fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>(3);
        this.viewPager = viewPager;
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = LocalFragment.newInstance();
                break;
            case 1:
                fragment = ContentFragment.newInstance();
                break;
            case 2:
                fragment = SiteNewFragment.newInstance();
                break;
        }
        // Any position outside 0 to 2 returns null and records nothing.
        if (fragment != null) {
            fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentRefs.remove(position);
    }

    /**
     * Rebuilds, through reflection on FragmentPagerAdapter's private makeFragmentName, the tag the
     * superclass gave the fragment from the pager id and getItemId, then looks that tag up.
     * Returns null if no fragment has been added yet for pos, and also returns null, after
     * logging, if the reflective call fails.
     */
    public Fragment findExistingFragment(int pos) {
        Fragment fragment = null;
        try {
            long itemId = getItemId(pos);
            Method m = FragmentPagerAdapter.class.getDeclaredMethod("makeFragmentName", int.class, long.class);
            m.setAccessible(true);
            String name = (String) m.invoke(null, viewPager.getId(), itemId);
            fragment = fragmentManager.findFragmentByTag(name);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return fragment;
    }
}
