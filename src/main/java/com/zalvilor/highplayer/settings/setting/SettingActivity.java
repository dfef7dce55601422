/*
 * Builds the top-level settings list from stored preferences and opens a selection screen for a
 * chosen row. loadSettingItems reads the setting preferences into group headers, choice rows and
 * switch rows, and the adapter shows the items appended to items. Tapping the clear-cache row
 * clears the cache at once; any other choice row starts SecondaryActivity with request code 11 and
 * remembers its title, and onActivityResult writes the returned text into the row with that title.
 * onStart and onStopAction report page-view and stay-time events.
 */
package com.zalvilor.highplayer.settings.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.utils.CacheUtils;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.base.utils.ToastUtils;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageTimeEvent;
import com.zalvilor.highplayer.localvideo.view.RecyclerItemDecoration;
import com.zalvilor.highplayer.settings.setting.adapter.SettingAdapter;
import com.zalvilor.highplayer.settings.setting.bean.ChildSettingItem;
import com.zalvilor.highplayer.settings.setting.bean.GroupSettingItem;
import com.zalvilor.highplayer.settings.setting.bean.SwitchSettingItem;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 *   
 * 设置页面 
 */
public class SettingActivity extends BaseActivity implements SettingAdapter.OnItemClickListener{
    protected static final String TAG = SettingActivity.class.getSimpleName();
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    /**
     * Mixed list of GroupSettingItem, ChildSettingItem and SwitchSettingItem objects given to the
     * adapter in initRecyclerView; onActivityResult edits its rows in place and notifies the
     * adapter by position.
     */
    private List<Object> items;
    private SettingAdapter adapter;
    /**
     * Title of the row whose selection screen is open; compared with row titles when the result
     * comes back.
     */
    private String clickedTitle;
    private PrefsHelper preferences = null;


    public static void start(Activity activity){
         activity.startActivity(new Intent(activity, SettingActivity.class));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        if (savedInstanceState != null) {
            clickedTitle = savedInstanceState.getString("clickedTitle");
        }

        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setDisplayShowHomeEnabled(true);

        // Must run before initRecyclerView, since the adapter is created with items.
        loadSettingItems();
        initRecyclerView();

    }

    public void initRecyclerView(){
        adapter = new SettingAdapter(this, items);
        adapter.setOnItemClickListener(this);

        recyclerView.addItemDecoration(new RecyclerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

    }

    private void loadSettingItems(){
        items = new ArrayList<>();
        if(preferences == null) {
            preferences = new PrefsHelper("setting");
        }
        //播放
        GroupSettingItem groupPlay = new GroupSettingItem(ResourceUtils.getString(R.string.setting_item_group_text_play));
        groupPlay.showStorageInfo = false;
        ChildSettingItem childModeItem = new ChildSettingItem();
        childModeItem.title = ResourceUtils.getString(R.string.setting_item_child_text_mode);
        // Each key tells SecondaryActivity which options to offer; 01 to 05 match its cases.
        childModeItem.key = "01";

        ChildSettingItem childWifiItem = new ChildSettingItem();
        childWifiItem.title = ResourceUtils.getString(R.string.setting_item_child_text_no_wifi);
        // Index 0 shows the always text and any other index the never text, following the order of
        // SecondaryActivity's options.
        int noWifiRemind = preferences.getInt("noWifiRemind", 0);
        if(noWifiRemind == 0) {
            childWifiItem.value = ResourceUtils.getString(R.string.setting_secondary_remind_always);
        }else {
            childWifiItem.value = ResourceUtils.getString(R.string.setting_secondary_remind_never);
        }
        childWifiItem.key = "02";

        //下载
        GroupSettingItem groupDownload = new GroupSettingItem(ResourceUtils.getString(R.string.setting_item_group_text_download));

        ChildSettingItem childDefinitionItem = new ChildSettingItem();
        childDefinitionItem.title = ResourceUtils.getString(R.string.setting_item_child_text_definition);
        // Values 0 to 2 map to the first three definition texts and any other value to the last;
        // the default 1 shows the standard text.
        int def = preferences.getInt("definition", 1);
        if(def == 0){
            childDefinitionItem.value = ResourceUtils.getString(R.string.setting_secondary_definition_fluent);
        }else if(def == 1){
            childDefinitionItem.value = ResourceUtils.getString(R.string.setting_secondary_definition_standard);
        }else if(def == 2){
            childDefinitionItem.value = ResourceUtils.getString(R.string.setting_secondary_definition_high);
        }else {
            childDefinitionItem.value = ResourceUtils.getString(R.string.setting_secondary_definition_super);
        }
        childDefinitionItem.key = "03";

        SwitchSettingItem switchItem = new SwitchSettingItem();
        switchItem.title = ResourceUtils.getString(R.string.setting_item_child_text_allow_no_wifi_download);
        boolean allowNoWifi = preferences.getBoolean("allowNoWifiDownload", false);
        switchItem.key = "allowNoWifiDownload";
        switchItem.checked = allowNoWifi;

        ChildSettingItem downloadItem = new ChildSettingItem();
        downloadItem.title = ResourceUtils.getString(R.string.setting_item_child_text_download_num);
        int num = preferences.getInt("downloadNum", 2);
        // The stored index is zero-based, so the default 2 is shown as number 3.
        downloadItem.value = String.format(ResourceUtils.getString(R.string.setting_secondary_number), num + 1);
        downloadItem.key = "04";

        ChildSettingItem saveItem = new ChildSettingItem();
        saveItem.title = ResourceUtils.getString(R.string.setting_item_child_text_save_local);
        saveItem.key = "05";

        //消息
        GroupSettingItem groupNotify = new GroupSettingItem(ResourceUtils.getString(R.string.setting_item_group_notify));
        groupNotify.showStorageInfo = false;
        SwitchSettingItem switchReceive = new SwitchSettingItem();
        switchReceive.title = ResourceUtils.getString(R.string.setting_item_child_receive_message);
        switchReceive.key = "receiveNotify";
        switchReceive.checked = preferences.getBoolean("receiveNotify", false);

        //清理缓存
        GroupSettingItem groupCache = new GroupSettingItem(ResourceUtils.getString(R.string.setting_item_group_cache));
        groupCache.showStorageInfo = false;
        ChildSettingItem childCacheItem = new ChildSettingItem();
        childCacheItem.title = ResourceUtils.getString(R.string.setting_item_child_clear_cache);

        //存储空间
        GroupSettingItem groupInfo = new GroupSettingItem(ResourceUtils.getString(R.string.setting_item_child_information));
        groupInfo.showStorageInfo = true;

        //影音扫描
        GroupSettingItem groupVideoScan = new GroupSettingItem(ResourceUtils.getString(R.string.setting_item_group_video_scan));
        groupVideoScan.showStorageInfo = false;
        SwitchSettingItem switchVideoScan = new SwitchSettingItem();
        switchVideoScan.title = ResourceUtils.getString(R.string.setting_item_child_filter_short_video);
        switchVideoScan.key = "filterShortVideo";
        switchVideoScan.checked = preferences.getBoolean("filterShortVideo", false);

        // The adapter shows exactly these items in this order, each group header before its rows.
        items.add(groupPlay);
        items.add(childWifiItem);
        items.add(groupCache);
        items.add(childCacheItem);
        items.add(groupInfo);
        items.add(groupVideoScan);
        items.add(switchVideoScan);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports a page-view event each time the screen becomes visible.
        PageEvent pageEvent = new PageEvent("5001", "5003",
                "", "1");
        DataReporter.getReporter().report(pageEvent);

    }

    @Override
    protected void onStopAction() {
        // Reports the time spent on the screen, taken from getStayTime, when it stops.
        super.onStopAction();
        PageTimeEvent pageTimeEvent = new PageTimeEvent("5001", "5003"
                , String.valueOf(getStayTime()));
        DataReporter.getReporter().report(pageTimeEvent);
    }

    /**
     * 一级设置项点击
     *
     * @param childSettingItem
     */
    @Override
    public void onItemClick(ChildSettingItem childSettingItem) {
        //直接清理缓存
        if(ResourceUtils.getString(R.string.setting_item_child_clear_cache).equals(childSettingItem.title)){
            // Rows are told apart by their displayed title, so this compares against the localized
            // clear-cache text; the cache is cleared without a second screen, then the list is
            // redrawn and a toast shown.
            CacheUtils.clearCache(this);
            adapter.notifyDataSetChanged();
            ToastUtils.showShortToast(R.string.cache_clear_done);
            recyclerView.invalidate();

            //日志上报
            PageEvent pageEvent = new PageEvent("5001", "5003",
                    "8", "2");
            DataReporter.getReporter().report(pageEvent);
        }else {
            //跳转到二级详情页
            Intent intent = new Intent(this, SecondaryActivity.class);
            // The row's title becomes the next screen's title and its key picks that screen's
            // options.
            intent.putExtra("titleName", childSettingItem.title);
            intent.putExtra("selectName", childSettingItem.key);
            // Remembered so onActivityResult knows which row to update; onSaveInstanceState also
            // keeps it.
            clickedTitle = childSettingItem.title;
            // Request code 11 is the only one onActivityResult accepts.
            startActivityForResult(intent, 11);//一级页面返回需要刷新数据

            //日志上报
            if(ResourceUtils.getString(R.string.setting_item_child_text_no_wifi).equals(childSettingItem.title)){
                // Only the no-Wi-Fi row reports a click event.
                PageEvent pageEvent = new PageEvent("5001", "5003",
                        "2", "2");
                DataReporter.getReporter().report(pageEvent);
            }
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so that a choice returned after this screen was recreated finds its row.
        outState.putString("clickedTitle", clickedTitle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes and cancelled screens, such as when the user leaves
        // SecondaryActivity without choosing.
        if(requestCode == 11 && resultCode == RESULT_OK){
           String itemSelected = data.getStringExtra("itemSelect");
           // Updates each choice row whose title equals clickedTitle, skipping the mode and
           // save-location rows even when they match; e.g. returning the never text after tapping
           // the no-Wi-Fi row sets that row's value and refreshes only its position.
           for(int i = 0; i < items.size(); i++){
               if(items.get(i) instanceof ChildSettingItem) {
                   ChildSettingItem item = (ChildSettingItem)items.get(i);

                   if(!ResourceUtils.getString(R.string.setting_item_child_text_mode).equals(item.title) && !ResourceUtils.getString(R.string.setting_item_child_text_save_local).equals(item.title)) {
                       if (clickedTitle.equals(item.title)) {
                           item.value = itemSelected;
                           adapter.notifyItemChanged(i);
                           recyclerView.invalidate();
                       }
                   }
               }
           }
        }

    }

}
