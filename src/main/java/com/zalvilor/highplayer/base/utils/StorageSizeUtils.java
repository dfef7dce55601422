/*
 * Reports free and total space on the primary external storage in bytes, multiplying StatFs block
 * counts by the block size; both size methods return -1 when that storage is not mounted
 * read-write.
 */
package com.zalvilor.highplayer.base.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageSizeUtils {
    /**
     * 判断是否存在可读写的外部存储设备.
     *
     * @return true代表存在，反之不存在
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取外部存储可用空间.
     *
     * @return 外部存储可用空间大小以字节为单位
     */
    @SuppressWarnings("deprecation")
    public static long getExternalAvailableSize() {
        if (isExternalStorageMounted()) {
            File externalDir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(externalDir.getPath());
            // blockSize is held as a long, so the block count is widened before multiplying and
            // large volumes do not overflow int: 4096-byte blocks times 1,000,000 blocks give
            // 4,096,000,000 bytes.
            long blockSize = statFs.getBlockSize();
            return statFs.getAvailableBlocks() * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 获取外部存储空间总大小.
     *
     * @return 外部存储空间总大小以字节为单位
     */
    @SuppressWarnings("deprecation")
    public static long getExternalTotalSize() {
        if (isExternalStorageMounted()) {
            File externalDir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(externalDir.getPath());
            long blockSize = statFs.getBlockSize();
            return statFs.getBlockCount() * blockSize;
        } else {
            return -1;
        }
    }
}
