/*
 * Shows a dialog about downloading an update APK in one of two modes, and reacts to network
 * changes while it is open. networkState records the mode: -1 before any setup, 0 for the
 * no-network notice from setupNoNetwork, and 1 for the mobile-data warning from setupWifiTips.
 * Each instance registers networkListener in its constructor, and the inner dialog's dismiss
 * removes it. The static show methods add the fragment, run its transaction so the dialog's views
 * exist, then call the matching setup. The mode and its values are saved with the instance state
 * and applied again in onStart.
 */
package com.zalvilor.highplayer.settings.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.framework.network.NetworkHelper;

/**
 * 下载弹窗页面
 */
public class DownloadDialogFragment extends DialogFragment {
    private static final String TAG = DownloadDialogFragment.class.getSimpleName();

    /**
     * apkSize, downloadUrl and version are filled in by the setup methods; the listener and
     * onSaveInstanceState read them.
     */
    private String apkSize;
    private String downloadUrl;
    private String version;

    private DownloadTipDialog dialog;
    private int networkState = -1; // -1 表示未开始   0 表示主题没网络     1 表示wifi dialog

    /**
     * Ignored while networkState is -1. In mode 0, Wi-Fi starts the download and closes, while
     * mobile data closes this dialog and opens the Wi-Fi warning with the same values. In mode 1,
     * only Wi-Fi acts, by downloading and closing; other statuses leave the dialog open.
     */
    private NetworkHelper.NetworkInductor networkListener = new NetworkHelper.NetworkInductor() {
        @Override
        public void onNetworkChanged(NetworkHelper.NetworkStatus currentStatus) {
            NLog.d(TAG, currentStatus.toString());
            if (networkState != -1) {
                if (networkState == 0) {
                    if (currentStatus == NetworkHelper.NetworkStatus.NetworkReachableViaWiFi) {
                        NLog.d(TAG, "showNoNetWork---->" + currentStatus.toString());
                        UpdateHandler.downloadApk(getActivity(), downloadUrl, version);
                        dismiss();
                    } else if (currentStatus == NetworkHelper.NetworkStatus.NetworkReachableViaWWAN){
                        NLog.d(TAG, "showNoNetWork---->" + currentStatus.toString());
                        dismiss();
                        showWifiDialog(getActivity(), apkSize, downloadUrl, version);
                    }
                }

                if (networkState == 1) {
                    if (currentStatus == NetworkHelper.NetworkStatus.NetworkReachableViaWiFi) {
                        NLog.d(TAG, "showIsWifi --- >" + currentStatus.toString());
                        UpdateHandler.downloadApk(getActivity(), downloadUrl, version);
                        dismiss();
                    }
                }
            }
        }
    };

    /**
     * Every instance registers here, including ones the system recreates; in this class the
     * registration is undone only in DownloadTipDialog.dismiss.
     */
    public DownloadDialogFragment() {
        NLog.d(TAG, "DownloadDialogFragment");
        NetworkHelper.sharedHelper().addNetworkInductor(networkListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new DownloadTipDialog is built each time. Its views are looked up in its own onCreate,
        // which runs when the dialog is first shown, not here.
        dialog = new DownloadTipDialog(getActivity());
        if (savedInstanceState != null) {
            // Rebuilt by the system after a recreation: onStart sets the dialog up again from these.
            networkState = savedInstanceState.getInt("networkState", -1);
            apkSize = savedInstanceState.getString("fileName");
            downloadUrl = savedInstanceState.getString("downloadUrl");
            version = savedInstanceState.getString("savePath");
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is shown by now, so its views exist. The first start comes before any setup.
        if (networkState == 0) {
            dialog.setupNoNetwork(apkSize, downloadUrl, version);
        } else if (networkState == 1) {
            dialog.setupWifiTips(downloadUrl, version, apkSize);
        }
    }

    /**
     * Keys must match those read in onCreateDialog: "fileName" holds the apk size and "savePath"
     * holds the version.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("networkState", networkState);
        outState.putString("fileName", apkSize);
        outState.putString("downloadUrl", downloadUrl);
        outState.putString("savePath", version);
    }

    @Override
    public void onResume() {
        super.onResume();
        NLog.d(TAG, "onResume");
    }

    /**
     * The context must be an Activity, since it is cast to one. executePendingTransactions runs
     * the show transaction now, so getDialog returns the dialog with its views found before
     * setupNoNetwork uses them.
     */
    public static DownloadDialogFragment showNoNetworkDialog(Context context, String apkSize, String downloadUrl, String version) {
        FragmentManager fm = ((Activity) context).getFragmentManager();

        DownloadDialogFragment downloadDialogFragment = new DownloadDialogFragment();
        downloadDialogFragment.show(fm, "DownloadDialogFragment");

        //Immediately execute it.
        fm.executePendingTransactions();
        DownloadTipDialog dialog = (DownloadTipDialog) downloadDialogFragment.getDialog();
        dialog.setupNoNetwork(apkSize, downloadUrl, version);

        return downloadDialogFragment;
    }

    /**
     * Same preconditions as showNoNetworkDialog. Note that setupWifiTips takes the apk size last.
     */
    public static DownloadDialogFragment showWifiDialog(Context context, String apkSize, String downloadUrl, String version) {
        FragmentManager fm = ((Activity) context).getFragmentManager();

        DownloadDialogFragment downloadDialogFragment = new DownloadDialogFragment();
        downloadDialogFragment.show(fm, "DownloadDialogFragment");

        //Immediately execute it.
        fm.executePendingTransactions();
        DownloadTipDialog dialog = (DownloadTipDialog) downloadDialogFragment.getDialog();
        dialog.setupWifiTips(downloadUrl, version, apkSize);

        return downloadDialogFragment;
    }

    /**
     * Both setup methods write networkState and the three values into the enclosing fragment, so
     * the listener and state saving see the current mode.
     */
    private class DownloadTipDialog extends Dialog {
        TextView tipsView;
        TextView settingsView;
        Button negativeButton;
        Button positiveButton;

        public DownloadTipDialog(Context context) {
            super(context, R.style.update_dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.lay_download_dialog);
            // Touches outside the dialog do not close it.
            setCanceledOnTouchOutside(false);
            tipsView = findViewById(R.id.download_tips);
            settingsView = findViewById(R.id.download_setting);
            negativeButton = findViewById(R.id.download_negative);
            positiveButton = findViewById(R.id.download_positive);
        }

        /**
         * Mode 0 hides the settings link and the negative button; INVISIBLE keeps the button's
         * space. The positive button only closes the dialog, so a download here comes only from
         * the listener seeing Wi-Fi.
         */
        public void setupNoNetwork(String apkSize, String downloadUrl, String version) {
            networkState = 0;
            DownloadDialogFragment.this.apkSize = apkSize;
            DownloadDialogFragment.this.downloadUrl = downloadUrl;
            DownloadDialogFragment.this.version = version;
            settingsView.setVisibility(View.GONE);
            tipsView.setText(R.string.update_no_network);
            negativeButton.setVisibility(View.INVISIBLE);
            positiveButton.setText(R.string.update_yes);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NLog.d(TAG, "showNoNetWork dialog is dismiss");
                    dismiss();
                }
            });
        }

        /**
         * The argument order (url, version, apk size) differs from setupNoNetwork.
         */
        public void setupWifiTips(String downloadUrl, String version, String apkSize) {
            // These locals are captured by the positive button's listener, so a later setup call
            // that changes the fields does not change what that button downloads.
            final String url = downloadUrl;
            final String apkVersion = version;
            networkState = 1;
            DownloadDialogFragment.this.apkSize = apkSize;
            DownloadDialogFragment.this.downloadUrl = downloadUrl;
            DownloadDialogFragment.this.version = version;
            // The tip is formatted with the app name and the apk size.
            tipsView.setText(ResourceUtils.getFormattedString(R.string.update_download_wifi_tips,
                    ResourceUtils.getString(R.string.app_name), apkSize));

            settingsView.setVisibility(View.VISIBLE);
            // Opens the system Settings screen and leaves the dialog open, so the listener can
            // still start the download once Wi-Fi is reached.
            settingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NLog.d(TAG, "跳到设置页面");
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setTextColor(ResourceUtils.getColor(R.color.text_white_87));
            negativeButton.setText(R.string.update_no);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            positiveButton.setText(R.string.update_continue);
            negativeButton.setTextColor(ResourceUtils.getColor(R.color.text_white_87));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NLog.d(TAG, "继续下载");
                    UpdateHandler.downloadApk(DownloadDialogFragment.this.getActivity(), url, apkVersion);
                    dismiss();
                }
            });
        }

        /**
         * A close that goes through this dismiss, including every button here, also unregisters
         * the network listener.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            NetworkHelper.sharedHelper().removeNetworkInductor(networkListener);
        }
    }
}
