/*
 * Device identifiers: a Wi-Fi MAC address with an Android id fallback, and the mobile country code
 * taken from the current network operator.
 */
package com.zalvilor.highplayer.base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfo {

    /**
     * The Wi-Fi MAC address, or the Android id where the system hides it; never null.
     */
    public static String getMacAddress(Context context) {
        String mac = null;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            mac = info == null ? null : info.getMacAddress();
        } catch (SecurityException ignore) {
        }
        // Both an empty result and this fixed value switch to the Android id.
        if (TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equals(mac)) {
            mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return mac == null ? "" : mac;
    }

    /** Mobile country code of the network operator, "" when unknown. */
    public static String getMcc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        // The operator string begins with the three-digit country code, so "12345" gives "123";
        // anything shorter gives "".
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }
}
