/*
 * Reads device facts for the app: build strings, storage sizes, mounted external card paths, the
 * CPU name and a coarse location. Every method is static. Only getCpuModel builds on another
 * method: it takes the first non-blank of the two fields that getCpuInfo parses from
 * /proc/cpuinfo. The mount and cpuinfo readers log any error and return what they gathered so far.
 * getPathTotalSpace returns 0 when it can't read the path.
 */
package com.zalvilor.highplayer.base.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.tcl.framework.log.NLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DeviceUtils {

    private static final String TAG = DeviceUtils.class.getName();


    /**
     * Returns the consumer friendly device name
     */
    public static String getModel() {
        NLog.i("PhoneUtil", "model:" + Build.MODEL);
        return Build.MODEL;
    }

    /**
     * Reports the total size of the data partition, not its free space, as block count times block
     * size; for example, 1,000,000 blocks of 4096 bytes give 4,096,000,000. Unlike
     * getPathTotalSpace there is no try block, so a StatFs failure reaches the caller.
     */
    public static long getTotalDataSpace(){
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Uses the same block arithmetic for any path. It returns 0 for a null or empty path and for
     * any exception, so callers can't tell an unreadable path from a zero-size one.
     */
    public static long getPathTotalSpace(String extSDPath){
        long totalSpace = 0;
        try {
            if (!TextUtils.isEmpty(extSDPath)) {
                File file = new File(extSDPath);
                StatFs stat = new StatFs(file.getPath());
                long blockSize = stat.getBlockSize();
                long blocks = stat.getBlockCount();
                totalSpace = blocks * blockSize;
            }
        } catch (Exception e) {
        }
        return totalSpace;
    }

    public static List<String> getExternalSdCardPaths() {
        List<String> paths = new ArrayList<String>();
        try {
            // Lists mounts by running the shell command. Only lines containing extSdCard are used,
            // and the mount point is the second single-space-separated field: "dev
            // /storage/extSdCard vfat" yields /storage/extSdCard.
            Process process = Runtime.getRuntime().exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bis = new BufferedReader(isr);
            String line = null;
            while ((line = bis.readLine()) != null) {
                if(line.contains("extSdCard")) {
                    String[] parts = line.split(" ");
                    String path = parts[1];
                    File f = new File(path);
                    // Keeps only existing directories, which drops matches whose second field is
                    // not a usable path.
                    if(f.isDirectory()) {
                        paths.add(path);
                    }
                }
            }
            isr.close();
        } catch (Exception e){
            NLog.printStackTrace(e);
        }
        return paths;
    }

    /**
     * Returns information about the device CPU
     * @return String array with two position containing respectively Processor and Hardware.
     */
    public static String[] getCpuInfo(){
        String[] info = new String[]{"",""};
        try{
            FileReader fstream = new FileReader("/proc/cpuinfo");
            BufferedReader in = new BufferedReader(fstream, 8192);
            String line;
            while ((line = in.readLine()) != null){
                // Splits on any whitespace, so "Processor\t: ARMv7 rev 1" becomes [Processor, :,
                // ARMv7, rev, 1]. Starting at index 2 skips the key and the colon and appends
                // "ARMv7 rev 1 " with a trailing space. Repeated matching lines are concatenated.
                String[] s = line.split("\\s+");
                if ("Processor".equals(s[0]))
                    for (int i = 2; i < s.length; i++)
                        info[0] += s[i] + " ";
                if ("Hardware".equals(s[0]))
                    for (int i = 2; i < s.length; i++)
                        info[1] += s[i] + " ";
            }
            in.close();
        } catch (Exception e){
            NLog.printStackTrace(e);
        }
        return info;
    }

    /**
     * Prefers the Processor text and falls back to Hardware. That fallback is itself empty when
     * neither line exists or the file couldn't be read, and the trailing space is kept.
     */
    public static String getCpuModel(){
        String[] info = DeviceUtils.getCpuInfo();
        if(info != null){
            if(!info[0].trim().isEmpty()) return info[0];
            else return info[1];
        }else{
            return null;
        }
    }


    public static String getBrand(){
        return Build.BRAND;
    }


    public  static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getLocationString() {
        LocationManager locationManager = (LocationManager)HighPlayerApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // The coordinates stay 0 unless the network provider is enabled and holds a cached fix,
        // giving "0.0 0.0" when no location is known. No new fix is requested.
        double latitude = 0, longitude = 0;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }

        String sLocation = "";
        try
        {
            sLocation = String.valueOf(latitude) + " " + String.valueOf(longitude);
        }
        catch (Exception e)
        {
            NLog.printStackTrace(e);
        }
        return sLocation;
    }
}
