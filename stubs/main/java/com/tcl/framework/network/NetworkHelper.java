// Stand-in for the maker's framework network helper (com.tcl.framework.network.NetworkHelper):
// answers from ConnectivityManager and tells registered inductors when connectivity changes.
package com.tcl.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tcl.mig.commonframework.base.BaseApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkHelper {

    public enum NetworkStatus {
        NetworkNotReachable, NetworkReachableViaWiFi, NetworkReachableViaWWAN
    }

    public interface NetworkInductor {
        void onNetworkChanged(NetworkStatus status);
    }

    private static NetworkHelper helper;

    private final List<NetworkInductor> inductors = new CopyOnWriteArrayList<>();
    private BroadcastReceiver receiver;

    public static synchronized NetworkHelper sharedHelper() {
        if (helper == null) {
            helper = new NetworkHelper();
        }
        return helper;
    }

    private NetworkInfo activeInfo() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifiActive() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public NetworkStatus getNetworkStatus() {
        if (!isNetworkAvailable()) {
            return NetworkStatus.NetworkNotReachable;
        }
        return isWifiActive() ? NetworkStatus.NetworkReachableViaWiFi : NetworkStatus.NetworkReachableViaWWAN;
    }

    public synchronized void addNetworkInductor(NetworkInductor inductor) {
        if (!inductors.contains(inductor)) {
            inductors.add(inductor);
        }
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkStatus status = getNetworkStatus();
                    for (NetworkInductor i : inductors) {
                        i.onNetworkChanged(status);
                    }
                }
            };
            BaseApplication.getAppContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void removeNetworkInductor(NetworkInductor inductor) {
        inductors.remove(inductor);
        if (inductors.isEmpty() && receiver != null) {
            BaseApplication.getAppContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
