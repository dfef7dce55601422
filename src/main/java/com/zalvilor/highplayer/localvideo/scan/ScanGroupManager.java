/*
 * Holds the scan groups and an index of them by key. Each group is a record with a key, display
 * name, folder and optional icon and app fields. The data come from a locale-named file of JSON
 * objects in the app's file storage, which falls back to an English file and then to a built-in
 * list when nothing usable is read. One lazily created instance loads at construction and again on
 * reload, and the getters return copies taken under a lock.
 */
package com.zalvilor.highplayer.localvideo.scan;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.highplayer.base.utils.LocaleUtils;
import com.zalvilor.highplayer.localvideo.bean.VideoRecord;
import com.tcl.framework.log.NLog;
import com.tcl.mig.commonframework.base.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanGroupManager {

    /**
     * When callers race, compareAndSet lets each build and load an instance, but only the first
     * one stored is ever returned.
     */
    private static final AtomicReference<ScanGroupManager> instanceRef = new AtomicReference<ScanGroupManager>();
    private ArrayList<VideoRecord> groups = new ArrayList<VideoRecord>();
    /**
     * Several records can share a key; for example, the defaults put two folders under one key.
     */
    private Map<String, ArrayList<VideoRecord>> groupsByKey = new HashMap<String, ArrayList<VideoRecord>>();
    private final Object lock = new Object();

    private ScanGroupManager() {
        refresh();
    }

    public static final ScanGroupManager getInstance() {
        while (true) {
            ScanGroupManager manager = instanceRef.get();
            if (manager != null) {
                return manager;
            }

            manager = new ScanGroupManager();
            if (instanceRef.compareAndSet(null, manager)) {
                return manager;
            }
        }
    }

    /**
     * An unreadable file or one with no objects falls back to the defaults. groupsByKey is emptied
     * first and both loaders fill it themselves; only groups is replaced here under the lock.
     */
    private void refresh() {
        groupsByKey.clear();
        ArrayList<VideoRecord> models = readGroupsFromFile();
        if (models == null || models.size() == 0) {
            models = createDefaultGroups();
        }

        synchronized (lock) {
            groups.clear();
            groups.addAll(models);
        }
    }

    public void reload() {
        refresh();
    }

    public ArrayList<VideoRecord> getGroups() {
        synchronized (lock) {
            // Returns a new list on each call, but the records inside are shared objects, so
            // changing them affects later callers.
            return new ArrayList<VideoRecord>(this.groups);
        }
    }

    public ArrayList<VideoRecord> getGroupsByKey(String key) {
        synchronized (lock) {
            // Gives null for an unknown key and a copy of that key's list otherwise.
            ArrayList<VideoRecord> items = this.groupsByKey.get(key);
            ArrayList<VideoRecord> models = null;
            if (items != null) {
                models = new ArrayList<VideoRecord>(items);
            }

            return models;
        }
    }

    /**
     * Returns the first non-empty name among the key's records, or an empty string when the key is
     * unknown or no record has a name.
     */
    public String getGroupName(String groupKey) {
        ArrayList<VideoRecord> list = groupsByKey.get(groupKey);
        if (list == null || list.size() == 0) {
            return "";
        }

        for (VideoRecord r : list) {
            if (!TextUtils.isEmpty(r.groupName)) {
                return r.groupName;
            }
        }
        return "";
    }

    private ArrayList<VideoRecord> readGroupsFromFile() {
        ArrayList<VideoRecord> models = null;
        FileInputStream stream = null;
        Context context = BaseApplication.getAppContext();
        StringBuilder filePath = new StringBuilder();

        // For example, language "fr" with country "CA" gives fr_CA_scanDirectorys.mgr, and an
        // empty language gives _scanDirectorys.mgr.
        String lang = LocaleUtils.getLanguage(context);
        if (!TextUtils.isEmpty(lang)) {
            filePath.append(lang);
            String country = LocaleUtils.getCountry(context);
            if (!TextUtils.isEmpty(country)) {
                filePath.append("_").append(country);
            }
        }

        filePath.append("_scanDirectorys.mgr");

        File file = context.getFileStreamPath(filePath.toString());
        // A missing locale file falls back to en_scanDirectorys.mgr; if that file is also missing,
        // openFileInput throws and null is returned.
        if (!file.exists()) {
            filePath = new StringBuilder("en");

            filePath.append("_scanDirectorys.mgr");
        }

        try {
            stream = context.openFileInput(filePath.toString());
            // The whole file is read in one call, sized by available(), and decoded with the
            // platform charset.
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            String value = new String(bytes);

            JSONArray array = new JSONArray(value);
            JSONObject json = null;
            VideoRecord record = null;
            // Entries that are not objects are skipped, and optString turns any missing field into
            // an empty string.
            for (int i = 0, count = array.length(); i < count; i++) {
                json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }

                record = new VideoRecord();
                record.groupKey = json.optString("groupKey");
                record.icon = json.optString("icon");
                record.dir = json.optString("dir");
                record.appPackage = json.optString("appPackage");
                record.appName = json.optString("appName");
                record.groupName = json.optString("groupName");
                // models stays null when no object is found, which refresh treats the same as a
                // failed read.
                if (models == null) {
                    models = new ArrayList<VideoRecord>();
                }

                ArrayList<VideoRecord> items = groupsByKey.get(record.groupKey);
                if (items == null) {
                    items = new ArrayList<VideoRecord>();
                    groupsByKey.put(record.groupKey, items);
                }

                items.add(record);
                models.add(record);
            }
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                }
            }
        }

        return models;
    }

    /**
     * Each default uses its key as its display name and a folder path with no leading slash.
     */
    private ArrayList<VideoRecord> createDefaultGroups() {
        ArrayList<VideoRecord> models = new ArrayList<VideoRecord>();

        addDefaultGroup("bluetooth", "bluetooth", "bluetooth", models);
        addDefaultGroup("Camera", "Camera", "DCIM/Camera", models);
        addDefaultGroup("Download", "Download", "Download", models);
        addDefaultGroup("WiFi Transfer", "WiFi Transfer", "WiFi Transfer", models);
        addDefaultGroup("Instagram", "Instagram", "Movies/Instagram", models);
        addDefaultGroup("MobileQQ", "MobileQQ", "tencent/MobileQQ", models);
        addDefaultGroup("Wechat", "Wechat", "tencent/MicroMsg", models);
        addDefaultGroup("WhatsApp", "WhatsApp", "WhatsApp/Media/WhatsApp Video", models);
        addDefaultGroup("SHAREit", "SHAREit", "SHAREit/videos", models);
        addDefaultGroup("sharecloud", "sharecloud", "sharecloud/video", models);
        addDefaultGroup("Xender", "Xender", "Xender/video", models);
        addDefaultGroup("zapya", "zapya", "zapya/video", models);
        addDefaultGroup("VivaVideo", "VivaVideo", "DCIM/VivaVideo", models);
        addDefaultGroup("VivaVideo", "VivaVideo", "DCIM/VivaCamera",models);
        addDefaultGroup("V Cameara","V Cameara","DCIM/V Camara",models);
        addDefaultGroup("slideplus","slideplus","DCIM/SlidePlus",models);
        addDefaultGroup("Retrica", "Retrica", "DCIM/Retrica", models);
        addDefaultGroup("musical.ly", "musical.ly", "musical.ly", models);
        addDefaultGroup("UC browser", "UC browser", "UCDownloads", models);
        addDefaultGroup("QIYIVideo", "QIYIVideo", "QiYiVideo_Local", models);
        addDefaultGroup("youku", "youku", "youku", models);

        return models;
    }

    /**
     * Adds the record to both the returned list and the key index, in the same way the file loader
     * does.
     */
    private void addDefaultGroup(String key, String groupName, String dir, ArrayList<VideoRecord> models) {
        VideoRecord record = new VideoRecord();
        record.groupKey = key;
        record.groupName = groupName;
        record.dir = dir;
        models.add(record);

        ArrayList<VideoRecord> items = groupsByKey.get(record.groupKey);
        if (items == null) {
            items = new ArrayList<VideoRecord>();
            groupsByKey.put(record.groupKey, items);
        }

        items.add(record);
    }
}
