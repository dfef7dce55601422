/*
 * Orders map entries whose keys are group names and whose values are lists of LocalVideoModel,
 * putting keys that start with "#" before all others. Within the same group, entries with more
 * videos whose mDownloadTime passes FormatUtils.isWithinOneDay come first. The raw compare casts
 * both arguments, so passing anything other than such entries throws ClassCastException.
 */
package com.zalvilor.highplayer.base.utils;

import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

public class EntryComparator implements Comparator {
    @Override
    public int compare(Object o, Object o2) {
        return compareEntries((Map.Entry<String, ArrayList<LocalVideoModel>>) o,
            (Map.Entry<String, ArrayList<LocalVideoModel>>) o2);
    }

    public int compareEntries(Map.Entry<String, ArrayList<LocalVideoModel>> objectEntry1,
        Map.Entry<String, ArrayList<LocalVideoModel>> objectEntry2) {
        int compRank = 0;
        // Only the leading character matters: "#A" against "B" returns -1, so "#A" sorts first,
        // while two "#" keys or two plain keys fall through to the recent-download count.
        if (objectEntry1.getKey().startsWith("#")) {
            if (objectEntry2.getKey().startsWith("#")) {
                compRank = compareByRecentDownloads(objectEntry1, objectEntry2);
            } else {
                compRank = -1;
            }
        } else {
            if (objectEntry2.getKey().startsWith("#")) {
                compRank = 1;
            } else {
                compRank = compareByRecentDownloads(objectEntry1, objectEntry2);
            }
        }
        return compRank;
    }

    private int compareByRecentDownloads(Map.Entry<String, ArrayList<LocalVideoModel>> objectEntry1,
        Map.Entry<String, ArrayList<LocalVideoModel>> objectEntry2) {

        // count recent downloads in each entry; ties are broken by entry size, larger first
        int objectRecentDownload1 = 0;
        int objectRecentDownload2 = 0;
        for (LocalVideoModel localVideoModel : objectEntry1.getValue()) {
            if (FormatUtils.isWithinOneDay(localVideoModel.mDownloadTime)) {
                objectRecentDownload1++;
            }
        }
        for (LocalVideoModel localVideoModel : objectEntry2.getValue()) {
            if (FormatUtils.isWithinOneDay(localVideoModel.mDownloadTime)) {
                objectRecentDownload2++;
            }
        }
        // Negated below so that larger counts sort first: with 3 and 1 recent downloads the
        // difference is 2 and the method returns -2, placing the first entry ahead; with 0 and 0
        // but sizes 5 and 8 it returns 3, placing the larger second entry ahead.
        int compResult = objectRecentDownload1 - objectRecentDownload2;
        if (compResult == 0 || compResult == -0) {
            compResult = objectEntry1.getValue().size() - objectEntry2.getValue().size();
            return -compResult;
        } else {
            return -compResult;
        }
    }
}
