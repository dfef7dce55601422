/*
 * Builds the drawer's three-row list and handles its taps. initView creates one ContentItem per
 * row, each with a position that onItemClick later switches on, and hands the items to a
 * MenuAdapter on a vertical RecyclerView. The fragment itself is the adapter's click listener.
 */
package com.zalvilor.highplayer.main.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.zalvilor.highplayer.base.BaseFragment;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.main.adapter.MenuAdapter;
import com.zalvilor.highplayer.main.bean.ContentItem;
import com.zalvilor.highplayer.settings.about.AboutActivity;
import com.zalvilor.highplayer.settings.feedback.FeedbackActivity;
import com.zalvilor.highplayer.settings.setting.SettingActivity;
import com.zalvilor.videoplayer.you.media.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer: Feedback, Settings and About. A tap closes the drawer and opens the screen.
 */
public class MenuFragment extends BaseFragment implements MenuAdapter.OnItemClickListener {

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_menu;
    }

    @Override
    protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(inflater, savedInstanceState);
        // The order of this list is the order of the rows, and the positions 0 to 2 must match the
        // cases in onItemClick.
        List<ContentItem> items = new ArrayList<>();
        items.add(newItem(0, R.string.main_menu_feedback, R.drawable.main_menu_feedback));
        items.add(newItem(1, R.string.menu_setting, R.drawable.main_menu_setting));
        items.add(newItem(2, R.string.main_menu_about, R.drawable.main_menu_about));
        // mContext and mActivity come from BaseFragment and are expected to be set once initView
        // runs.
        MenuAdapter adapter = new MenuAdapter(items, mContext);
        adapter.setOnItemClickListener(this);
        RecyclerView list = (RecyclerView) findView(R.id.menu_list);
        list.setLayoutManager(new LinearLayoutManager(mContext));
        list.setAdapter(adapter);
    }

    /**
     * iconRes is the row's icon, position the key that onItemClick dispatches on.
     */
    private static ContentItem newItem(int position, int titleRes, int iconRes) {
        ContentItem item = new ContentItem();
        item.position = position;
        // The title is resolved once, when the view is built, so the rows keep the strings of that
        // moment.
        item.title = ResourceUtils.getString(titleRes);
        item.iconRes = iconRes;
        return item;
    }

    @Override
    public void onItemClick(ContentItem item) {
        // The drawer is closed only when the host is MainActivity; any other host just launches
        // the screen.
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).closeDrawer();
        }
        switch (item.position) {
            case 0:
                FeedbackActivity.launch(mActivity);
                break;
            case 1:
                SettingActivity.start(mActivity);
                break;
            // Position 2, and any value outside 0 and 1, opens About.
            default:
                AboutActivity.start(mActivity);
                break;
        }
    }
}
