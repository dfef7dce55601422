/*
 * Turns a connectivity broadcast into the app's own "net_change" broadcast, whose net_type extra
 * tells listeners the current link: 0 for none, 2 for mobile only, 1 for wifi. Whenever either
 * link is up, it also re-sends the install, activity and analytics reports through AppExecutors.
 */
package com.zalvilor.highplayer.base.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.AppExecutors;
import com.zalvilor.highplayer.base.utils.analytics.GoogleAnalyticsHelper;
import com.tcl.framework.log.NLog;

/**
 * 网络变化广播监听器
 */
public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the mobile and wifi states are read, so a device connected by any other link type
        // ends up in the net_type 0 branch.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device without a mobile radio (or without wifi) has no info for it: not connected.
        boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
        boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
        // With neither link up, listeners get net_type 0 and no reports are sent.
        if (!mobConnected && !wifiConnected) {
            // 无网络连接,发送网络未连接广播
            Intent netChange = new Intent("net_change");
            netChange.putExtra("net_type", 0);
            context.sendBroadcast(netChange);
        } else {
            // 网络连接状态改变,重新上报数据
            reportPlayManActivity();
            // Mobile is reported only when wifi is down; with both connected this test fails, and
            // the else branch sends net_type 1.
            if (mobConnected && !wifiConnected) {
                if (mobConnected && !wifiConnected) {
                    // 当前连接网络为手机
                    Intent netChange = new Intent("net_change");
                    netChange.putExtra("net_type", 2);
                    context.sendBroadcast(netChange);
                }
            } else {
                // 当前连接网络为wifi
                Intent netChange = new Intent("net_change");
                netChange.putExtra("net_type", 1);
                context.sendBroadcast(netChange);
            }
        }
    }

    /**
     * 上报playman_activity数据
     */
    private void reportPlayManActivity() {
        AppExecutors.submitLocal(new Runnable() {
            @Override
            public void run() {
                // The three reports share one try block, so an exception from reportInstall skips
                // reportActivity and the analytics event for this run; it is logged, not rethrown.
                try {
                    DataReporter.reportInstall();
                    DataReporter.reportActivity();
                    GoogleAnalyticsHelper.send(GoogleAnalyticsHelper.buildEvent("playman_activity"));
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                }
            }
        });
    }
}
