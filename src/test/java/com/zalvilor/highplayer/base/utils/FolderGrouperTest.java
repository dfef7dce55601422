/*
 * Checks FolderGrouper and the two comparators on LocalVideoModel objects built under the
 * Robolectric external storage root. Videos under a scan-group folder such as DCIM/Camera,
 * sub-folders included, share a key starting with "#". Any other video is keyed by the absolute
 * path of its folder, and filterVideosByFolder accepts the same keys.
 */
package com.zalvilor.highplayer.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FolderGrouperTest {

    private String root;

    @Before
    public void mountStorage() {
        // The storage state is set to mounted before the root path is read, so every model path
        // starts with the same root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Builds a model with only the path, the download time and the size set, the fields these
     * tests depend on.
     */
    private LocalVideoModel video(String path, long time, long size) {
        LocalVideoModel model = new LocalVideoModel();
        model.mFilePath = root + path;
        model.mDownloadTime = time;
        model.mSize = size;
        return model;
    }

    @Test
    public void videosInAScanGroupFolderShareTheGroupKeyAndOthersTheirFolderPath() {
        LocalVideoModel camera = video("/DCIM/Camera/a.mp4", 1, 10);
        LocalVideoModel cameraSub = video("/DCIM/Camera/2019/b.mp4", 2, 20);
        LocalVideoModel viva1 = video("/DCIM/VivaVideo/c.mp4", 3, 30);
        LocalVideoModel viva2 = video("/DCIM/VivaCamera/d.mp4", 4, 40);
        LocalVideoModel movie = video("/Movies/e.mp4", 5, 50);
        List<LocalVideoModel> videos = Arrays.asList(camera, cameraSub, viva1, viva2, movie);

        Map<String, ArrayList<LocalVideoModel>> folders = FolderGrouper.groupByFolder(videos);
        // There are three keys: "#Camera" for both Camera videos, "#VivaVideo" for both Viva
        // folders, and root + "/Movies".
        assertEquals(3, folders.size());
        // The 2019 sub-folder stays in the Camera group, and each group keeps the input order.
        assertEquals(Arrays.asList(camera, cameraSub), folders.get("#Camera"));
        assertEquals(Arrays.asList(viva1, viva2), folders.get("#VivaVideo"));
        assertEquals(Collections.singletonList(movie), folders.get(root + "/Movies"));
        // A null list gives an empty map.
        assertTrue(FolderGrouper.groupByFolder(null).isEmpty());

        assertEquals(Arrays.asList(viva1, viva2), FolderGrouper.filterVideosByFolder("#VivaVideo", videos));
        assertEquals(Collections.singletonList(movie), FolderGrouper.filterVideosByFolder(root + "/Movies", videos));
        // A null folder returns the whole list, equal to the input.
        assertEquals(videos, FolderGrouper.filterVideosByFolder(null, videos));
    }

    @Test
    public void timeOrderPutsTheNewestFirstAndSizeOrderTheLargest() {
        LocalVideoModel old = video("/Movies/old.mp4", 100, 5000);
        LocalVideoModel mid = video("/Movies/mid.mp4", 200, 100);
        LocalVideoModel recent = video("/Movies/new.mp4", 300, 900);
        List<LocalVideoModel> videos = new ArrayList<>(Arrays.asList(mid, old, recent));

        Collections.sort(videos, new TimeComparator());
        // Time order sorts by download time with the newest first: 300, 200, 100.
        assertEquals(Arrays.asList(recent, mid, old), videos);
        Collections.sort(videos, new SizeComparator());
        // Size order puts the largest first: 5000, 900, 100 bytes, so old leads and mid comes
        // last.
        assertEquals(Arrays.asList(old, recent, mid), videos);
    }
}
