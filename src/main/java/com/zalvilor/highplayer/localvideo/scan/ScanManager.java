/*
 * Starts video scans on background threads once read-storage permission is granted, giving each
 * new LocalVideoScanner the current listener. scanAll runs type 4, and scanPaths runs type 3 over
 * the given paths. The scanning map is keyed by "all" or by the joined paths, and marks requests
 * whose thread is still running so that a repeat is skipped. Without the permission, both methods
 * return without doing anything.
 */
package com.zalvilor.highplayer.localvideo.scan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.tcl.mig.commonframework.base.BaseApplication;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScanManager {
    private ScanListener listener;

    /**
     * A ConcurrentHashMap, because marks are set on the calling thread and removed on the scan
     * threads.
     */
    private Map<String, Boolean> scanning = new ConcurrentHashMap<>();

    public ScanManager() {
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * 扫描全盘视频
     */
    public void scanAll() {
        if (ContextCompat.checkSelfPermission(BaseApplication.getAppContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // A run starts only when no true mark is stored under "all".
            Boolean sc = scanning.get("all");
            if (sc == null || !sc) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LocalVideoScanner scanner = new LocalVideoScanner();
                        scanner.setListener(listener);
                        scanner.scanByType(4);
                        scanning.put("all", false);
                        scanning.remove("all");
                    }
                }, "scanVideoTask").start();
            }
        }
    }

    /**
     * 扫描指定路径下视频
     *
     * @param paths       指定路径
     */
    public void scanPaths(final boolean scanAllDirs, final List<String> paths) {
        if (ContextCompat.checkSelfPermission(BaseApplication.getAppContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String key = null;
            if (paths != null) {
                // The key is the paths joined with no separator: ["/a", "/b"] gives "/a/b", the
                // same key as ["/a/b"]. A null list starts no scan.
                StringBuilder builder = new StringBuilder();
                for (String p : paths) {
                    builder.append(p);
                }
                key = builder.toString();
            }
            if (key != null) {
                // put marks the key as scanning until its thread ends and gives the previous mark,
                // so a second call with the same paths while it runs starts nothing.
                Boolean sc = scanning.put(key, true);
                if (sc == null || !sc) {
                    final String scanKey = key;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LocalVideoScanner scanner = new LocalVideoScanner();
                            scanner.setListener(listener);
                            scanner.setScanAllDirs(scanAllDirs);
                            scanner.setScanPaths(paths);
                            scanner.scanByType(3);
                            // The mark is removed after scanByType returns, which lets the same
                            // paths be scanned again.
                            scanning.put(scanKey, false);
                            scanning.remove(scanKey);
                        }
                    }, "scanVideoTask").start();
                }
            }
        }
    }
}
