/*
 * Lets the user pick one value for a single setting from a list and saves the chosen index. The
 * caller passes a title and a selection key in the intent; loadSettingItems turns the key into the
 * list of options, the stored index to highlight and the preference name. onItemClick writes the
 * index, publishes the choice through NotificationCenter and returns the chosen text to
 * SettingActivity before finishing.
 */
package com.zalvilor.highplayer.settings.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.base.utils.ExternalStorageUtils;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.localvideo.view.RecyclerItemDecoration;
import com.zalvilor.highplayer.settings.setting.adapter.SecondaryAdapter;
import com.zalvilor.highplayer.videodownload.DownloadHelper;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.notification.NotificationCenter;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

import java.util.ArrayList;

/**
 *   
 * 二级设置项界面，有选择功能 
 */
public class SecondaryActivity extends BaseActivity implements SecondaryAdapter.OnItemClickListener{
    protected static final String TAG = SecondaryActivity.class.getSimpleName();
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    private SecondaryAdapter adapter;
    private String titleName;
    /**
     * Key from the caller, 01 to 05, that decides which setting is edited.
     */
    private String selectName;
    private ArrayList<String> items;
    private PrefsHelper preferences = null;
    /**
     * Preference name of the current setting; set only by the matching case in loadSettingItems
     * and used by onItemClick both for storage and as the notification topic.
     */
    private String preferenceKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setDisplayShowHomeEnabled(true);


        Intent intent = getIntent();
        titleName = intent.getStringExtra("titleName");
        selectName = intent.getStringExtra("selectName");

        getMDActionBar().setTitle(titleName);

        // The adapter must exist before loadSettingItems, which sets its selected position and
        // items.
        initRecyclerView();
        loadSettingItems();

    }

    public void initRecyclerView(){
        adapter = new SecondaryAdapter(this);
        recyclerView.addItemDecoration(new RecyclerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        adapter.setOnItemClickListener(this);

    }

    /**
     * 根据一级设置项加载可选项
     */
    public void loadSettingItems(){
        // Each case lists the options in the order of the stored indexes, so option i is saved as
        // i; a key that matches no case leaves the list empty and preferenceKey unchanged.
        items = new ArrayList<>();

        if(preferences == null) {
            preferences = new PrefsHelper("setting");
        }

        switch (selectName){
            case "01":
                items.add(ResourceUtils.getString(R.string.setting_secondary_mode_item_loop));
                items.add(ResourceUtils.getString(R.string.setting_secondary_mode_item_stop));
                adapter.setSelectedPosition(preferences.getInt("playMode", 0));
                preferenceKey = "playMode";
                break;

            case "02":
                items.add(ResourceUtils.getString(R.string.setting_secondary_remind_always));
                items.add(ResourceUtils.getString(R.string.setting_secondary_remind_never));
                adapter.setSelectedPosition(preferences.getInt("noWifiRemind", 0));
                preferenceKey = "noWifiRemind";
                break;

            case "03":
                items.add(ResourceUtils.getString(R.string.setting_secondary_definition_fluent));
                items.add(ResourceUtils.getString(R.string.setting_secondary_definition_standard));
                items.add(ResourceUtils.getString(R.string.setting_secondary_definition_high));
                items.add(ResourceUtils.getString(R.string.setting_secondary_definition_super));
                // The default 1 highlights the second option, the same default SettingActivity
                // uses when it shows this value.
                adapter.setSelectedPosition(preferences.getInt("definition", 1));
                preferenceKey = "definition";
                break;

            case "04":
                // Options read 1 to 5 while indexes run 0 to 4, so the default index 2 highlights
                // the option numbered 3.
                items.add(String.format(ResourceUtils.getString(R.string.setting_secondary_number), 1));
                items.add(String.format(ResourceUtils.getString(R.string.setting_secondary_number), 2));
                items.add(String.format(ResourceUtils.getString(R.string.setting_secondary_number), 3));
                items.add(String.format(ResourceUtils.getString(R.string.setting_secondary_number), 4));
                items.add(String.format(ResourceUtils.getString(R.string.setting_secondary_number), 5));
                adapter.setSelectedPosition(preferences.getInt("downloadNum", 2));
                preferenceKey = "downloadNum";
                break;

            case "05":
                items.add(ResourceUtils.getString(R.string.setting_secondary_inner_save_dir));
                items.add(ResourceUtils.getString(R.string.setting_secondary_sd));

                // A stored non-zero choice is highlighted only while at least one external storage
                // path exists; otherwise the first option is highlighted, though the stored value
                // is not rewritten.
                int position = preferences.getInt("saveDir", 0);
                if(position == 0){
                    adapter.setSelectedPosition(position);
                }else {
                    ExternalStorageUtils externalStorageUtils = new ExternalStorageUtils();
                    ArrayList<String> externalStorageDirectories = externalStorageUtils.getExternalStoragePaths();
                    if(externalStorageDirectories == null || externalStorageDirectories.isEmpty()){
                        adapter.setSelectedPosition(0);
                    }else {
                        adapter.setSelectedPosition(position);
                    }
                }
                preferenceKey = "saveDir";
                break;

            default:
                break;
        }
        // Items are set and the list refreshed even when the key matched no case.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(String itemSelect, int position) {
        if(preferences == null) {
            preferences = new PrefsHelper("setting");
        }
        // Stores the clicked index under the current setting's key, e.g. picking the fourth
        // definition option saves 3 under definition.
        preferences.putInt(preferenceKey, position);
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();

        // Subscribers to the preference key receive the option's text, not its index.
        NotificationCenter.defaultCenter().publish(preferenceKey, itemSelect);

        //后台控制下载
        if("downloadNum".equals(preferenceKey)){
            // Index 0 to 4 becomes a count of 1 to 5; choosing the option numbered 3 (index 2)
            // passes 3.
            DownloadHelper.pauseDownload(position + 1);

        }
        // The chosen text goes back to SettingActivity, which writes it into the row that opened
        // this screen.
        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtra("itemSelect", itemSelect);
        // SettingActivity checks RESULT_OK together with request code 11.
        setResult(RESULT_OK, intent);//resultCode参数传一个ok值
        finish();
    }
}
