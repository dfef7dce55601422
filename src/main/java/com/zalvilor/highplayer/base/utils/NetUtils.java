/*
 * Classifies the device's active connection and reports it as a short numeric code string.
 * getNetState asks ConnectivityManager for the active network and maps Wi-Fi directly, and mobile
 * networks by radio subtype, into a NetState generation; getNetworkTypeCode then turns that state
 * into "0" to "4".
 */
package com.zalvilor.highplayer.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtils {

    public enum NetState {
        NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI, NET_UNKNOWN
    }

    /**
     * 
     *@description 获取连接类型
     *@param context
     *@return 0 无网络、1 wifi、2 2g、3 3g、4 4g
     */
    public static String getNetworkTypeCode(Context context) {
        String netState = null;
        // Each NetState value has its own case, so the returned code is one of "0" to "4";
        // NET_UNKNOWN shares "0" with NET_NO, so callers of this method cannot tell no network
        // from an unrecognised one.
        switch (getNetState(context)) {
            case NET_NO :
                netState = "0";
                break;
            case NET_2G :
                netState = "2";
                break;
            case NET_3G :
                netState = "3";
                break;
            case NET_4G :
                netState = "4";
                break;
            case NET_WIFI :
                netState = "1";
                break;
            case NET_UNKNOWN :
                netState = "0";
                break;
            default :
                break;
        }
        return netState;
    }

    private static NetState getNetState(Context context) {
        // Stays NET_NO when there is no active network or it is neither connected nor connecting.
        NetState stateCode = NetState.NET_NO;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts, so a link being set up is reported
        // with its type rather than as NET_NO.
        if (ni != null && ni.isConnectedOrConnecting()) {
            switch (ni.getType()) {
                case ConnectivityManager.TYPE_WIFI :
                    stateCode = NetState.NET_WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE :
                    // The subtype alone decides the generation; any subtype not listed below,
                    // including ones newer than those named, becomes NET_UNKNOWN and therefore
                    // code "0".
                    switch (ni.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE :
                            // 4G
                            stateCode = NetState.NET_4G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS :
                        case TelephonyManager.NETWORK_TYPE_HSDPA :
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            // 3G
                            stateCode = NetState.NET_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            // 2G
                            stateCode = NetState.NET_2G;
                            break;
                        default:
                            stateCode = NetState.NET_UNKNOWN;
                            break;
                    }
                    break;
                // Any other active connection type is reported as NET_UNKNOWN even though it is
                // connected.
                default:
                    stateCode = NetState.NET_UNKNOWN;
                    break;
            }
        }
        return stateCode;
    }
}
