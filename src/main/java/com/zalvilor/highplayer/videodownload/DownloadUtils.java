/*
 * Turns byte counts, transfer speeds and second counts into display text for the download screens,
 * and reads storage sizes through StatFs. Units step by 1024. Values are rounded half-up, through
 * BigDecimal, to the number of decimals the caller asks for.
 */
package com.zalvilor.highplayer.videodownload;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.BigDecimal;

/**
 * 下载模块常用工具
 *
 */
public class DownloadUtils {

    /**
     * 格式化文件大小
     */
    public static String formatSize(long size, int padding) {

        // Picks the largest unit the size reaches: 1536 bytes with padding 1 is 1536 / 1024 = 1.5,
        // giving "1.5 KB". Sizes from 1 to 1023 bytes give "< 1 KB", and a negative size gives an
        // empty string.
        if (size < 0) {
            return "";
        } else if (size >= 1024 * 1024 * 1024) {
            // GB
            return String.format("%s GB", new BigDecimal(size / (1024d * 1024d * 1024d)).setScale(padding, BigDecimal.ROUND_HALF_UP).toString());
        } else if (size >= 1024 * 1024) {
            // MB
            return String.format("%s MB", new BigDecimal(size / (1024d * 1024d)).setScale(padding, BigDecimal.ROUND_HALF_UP).toString());
        } else if (size >= 1024) {
            return String.format("%s KB", new BigDecimal(size / (1024d)).setScale(padding, BigDecimal.ROUND_HALF_UP).toString());
        } else if (size != 0) {
            return "< 1 KB";
        } else {
            return "0 KB";
        }

    }

    /**
     * 格式化下载速度
     */
    public static String formatSpeed(long speed, int padding) {

        // Uses the same thresholds as formatSize, with "/s" added. For example, 3 * 1024 * 1024
        // bytes per second with padding 2 gives "3.00 MB/s".
        if (speed < 0) {
            return "0 kB/s";
        } else if (speed >= 1024 * 1024 * 1024) {
            // GB
            return String.format("%s GB/s", new BigDecimal(speed / (1024d * 1024d * 1024d)).setScale(padding, BigDecimal.ROUND_HALF_UP).toString());
        } else if (speed >= 1024 * 1024) {
            // MB
            return String.format("%s MB/s", new BigDecimal(speed / (1024d * 1024d)).setScale(padding, BigDecimal.ROUND_HALF_UP).toString());
        } else if (speed >= 1024) {
            return String.format("%s KB/s", new BigDecimal(speed / (1024d)).setScale(padding, BigDecimal.ROUND_HALF_UP).toString());
        } else if (speed != 0) {
            return "< 1 KB/s";
        } else {
            return "0 KB/s";
        }

    }

    //获得剩余及总存储空间
    public static long[] getStorageSpace() {
        String storageState = Environment.getExternalStorageState();
        // Slot 0 only ever receives free bytes from external storage; the root partition adds to
        // the total only. With external storage not mounted, slot 0 stays 0 and slot 1 holds only
        // the root partition size.
        long[] count = {0, 0}; //剩余内存(0)  总内存空间(1)

        // 获得系统内存
        File dataDir = Environment.getRootDirectory();
        // The int results of the StatFs getters are stored in long locals before multiplying, so
        // block count times block size is computed in 64-bit arithmetic.
        StatFs dataSF = new StatFs(dataDir.getPath());
        //单个block容量大小
        long dataBlockSize = dataSF.getBlockSize();
        //block个数
        long dataSum = dataSF.getBlockCount();
        //可用block数
        long dataAvailable = dataSF.getAvailableBlocks();
        //计算总大小（Byte）
        count[1] += dataSum * dataBlockSize;

        // 获得Sdcard上内存信息
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sdcardSF = new StatFs(sdcardDir.getPath());
            //单个block容量大小
            long sdBlockSize = sdcardSF.getBlockSize();
            //block个数
            long sdSum = sdcardSF.getBlockCount();
            //可用block数
            long sdAvailable = sdcardSF.getAvailableBlocks();
            //计算可用空间（Byte）
            count[0] += sdAvailable * sdBlockSize;
            //计算总大小（Byte）
            count[1] += sdSum * sdBlockSize;

        }
        return count;
    }

    /**
     * Always uses GB with one decimal, even below 1 GB: 536870912 bytes give "0.5 GB".
     */
    public static String formatSizeGb(long size) {
        return String.format("%s GB", new BigDecimal(size / (1024d * 1024d * 1024d))
                .setScale(1, BigDecimal.ROUND_HALF_UP).toString());
    }

    /**
     * Treats the value as seconds: 3725 gives 1 hour, 2 minutes and 5 seconds, so "01:02:05".
     * Hours are not wrapped at 24, so 360000 gives "100:00:00".
     */
    public static String formatDuration(long duration) {
        long hour = duration / 3600;
        long minute = (duration % 3600) / 60;
        long second = duration % 60;
        return (hour < 10 ? "0" : "") + hour + ":"
                + (minute < 10 ? "0" : "") + minute + ":"
                + (second < 10 ? "0" : "") + second;
    }
}
