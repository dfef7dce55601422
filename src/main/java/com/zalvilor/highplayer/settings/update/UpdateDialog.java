/*
 * Builds the dialogs for the app-update flow. UpdateLoadingDialog shows a pending update check and
 * then its result: no network, a failed check, or already on the latest version. NewVersionDialog
 * and ForceUpdateDialog offer an available version. Every static factory creates a dialog,
 * displays it through DialogUtils.show and only then fills in its views. showUpdateDialog picks
 * the forced variant when finish is true. In both variants the update button either opens the url
 * outside the app on market channels or passes it to UpdateHandler.checkAndUpdate for an in-app
 * APK download.
 */
package com.zalvilor.highplayer.settings.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.DialogUtils;
import com.zalvilor.highplayer.base.utils.SocialIntents;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.base.utils.download.DownloadUtils;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.settings.update.bean.UpdateResponseBean;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.framework.notification.NotificationCenter;

import retrofit2.Call;

/**
 * Its own view fields are bound in onCreate from lay_update_dialog. The nested dialogs and the
 * static factories below do the visible work of the update flow.
 */
public class UpdateDialog extends Dialog {

    private static final String LOG_TAG = UpdateDialog.class.getName();

    private ProgressBar progressBar;
    private TextView   oldVersionText;
    private TextView   tipsText;
    private TextView   msgText;
    private TextView   newVersionText;
    private TextView   negativeButton;
    private TextView   positiveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_update_dialog);
        // Together with the onBackPressed override below, neither an outside tap nor the back key
        // dismisses this dialog.
        setCanceledOnTouchOutside(false);

        progressBar = findViewById(R.id.update_progressbar);
        oldVersionText = findViewById(R.id.update_old_version_tv);
        tipsText = findViewById(R.id.update_tips_tv);
        msgText = findViewById(R.id.update_msg_tv);
        newVersionText = findViewById(R.id.update_new_version_tv);
        negativeButton = findViewById(R.id.update_negative_bt);
        positiveButton = findViewById(R.id.update_positive_bt);
    }

    /**
     * Only logs and skips the super call, so the back key does not cancel the dialog.
     */
    @Override
    public void onBackPressed() {
        NLog.d(LOG_TAG, "cancel onBackPressed");
    }

    protected UpdateDialog() {
        super(null);
    }

    // LOADING AND STATUS

    public static class UpdateLoadingDialog extends Dialog {
        public Context context;
        /**
         * The layout is inflated in the constructor, so findViewById in the show* methods resolves
         * as soon as the instance exists.
         */
        public UpdateLoadingDialog(Context context) {
            super(context, R.style.update_dialog);
            setContentView(R.layout.lay_update_loading);
            this.context = context;
        }

        /**
         * Keeps the spinner as inflated and shows the loading text. The button cancels the given
         * call before dismissing, so the request stops when the user backs out.
         */
        public void showLoading(final Call<UpdateResponseBean> call) {
            ((TextView) findViewById(R.id.update_loading_content)).setText(R.string.update_loading);
            Button positiveButton = findViewById(R.id.update_loading_positive);
            positiveButton.setText(R.string.update_new_no);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    call.cancel();
                    dismiss();
                }
            });
        }

        /**
         * Turns the loading state into a final message. It hides update_loading, sets the
         * no-network text, offsets the text by one dimension at the top and leading edge, and
         * makes the button a plain dismiss.
         */
        public void showNoNetwork() {
            findViewById(R.id.update_loading).setVisibility(View.GONE);
            TextView content = findViewById(R.id.update_loading_content);
            content.setText(R.string.update_no_network);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
            layoutParams.topMargin = ResourceUtils.getDimensionOffset(R.dimen.update_new_version_tv_margin_top);
            layoutParams.leftMargin = ResourceUtils.getDimensionOffset(R.dimen.update_new_version_tv_margin_top);
            // setMarginStart exists from API 17 (JELLY_BEAN_MR1). Below that, setMargins sets the
            // left margin to the value and the top, right and bottom margins to 0.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(ResourceUtils.getDimensionOffset(R.dimen.update_new_version_tv_margin_top));
            } else {
                layoutParams.setMargins(ResourceUtils.getDimensionOffset(R.dimen.update_new_version_tv_margin_top), 0, 0, 0);
            }
            // Reassigning the params makes the view lay itself out again with the edited margins.
            content.setLayoutParams(layoutParams);
            Button positiveButton = findViewById(R.id.update_loading_positive);
            positiveButton.setText(R.string.update_new_yes);
            int colorAccent = ResourceUtils.getColor(R.color.video_seekbar_bg);
            positiveButton.setTextColor(colorAccent);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        /**
         * Same layout change as showNoNetwork, differing only in the update_error text.
         */
        public void showCheckFailed() {
            findViewById(R.id.update_loading).setVisibility(View.GONE);
            TextView content = findViewById(R.id.update_loading_content);
            content.setText(R.string.update_error);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
            layoutParams.topMargin = ResourceUtils.getDimensionOffset(R.dimen.update_new_version_tv_margin_top);
            layoutParams.leftMargin = ResourceUtils.getDimensionOffset(R.dimen.update_new_version_tv_margin_top);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(ResourceUtils.getDimensionOffset(R.dimen.update_new_version_tv_margin_top));
            } else {
                layoutParams.setMargins(ResourceUtils.getDimensionOffset(R.dimen.update_new_version_tv_margin_top), 0, 0, 0);
            }
            content.setLayoutParams(layoutParams);
            Button positiveButton = findViewById(R.id.update_loading_positive);
            positiveButton.setText(R.string.update_new_yes);
            int colorAccent = ResourceUtils.getColor(R.color.video_seekbar_bg);
            positiveButton.setTextColor(colorAccent);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        /**
         * Same layout change as showNoNetwork, differing only in the update_is_last_version text.
         */
        public void showLatestVersion() {
            findViewById(R.id.update_loading).setVisibility(View.GONE);
            TextView content = findViewById(R.id.update_loading_content);
            content.setText(R.string.update_is_last_version);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
            layoutParams.topMargin = ResourceUtils.getDimensionOffset(R.dimen.update_new_version_tv_margin_top);
            layoutParams.leftMargin = ResourceUtils.getDimensionOffset(R.dimen.update_new_version_tv_margin_top);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(ResourceUtils.getDimensionOffset(R.dimen.update_new_version_tv_margin_top));
            } else {
                layoutParams.setMargins(ResourceUtils.getDimensionOffset(R.dimen.update_new_version_tv_margin_top), 0, 0, 0);
            }
            content.setLayoutParams(layoutParams);
            Button positiveButton = findViewById(R.id.update_loading_positive);
            positiveButton.setText(R.string.update_new_yes);
            int colorAccent = ResourceUtils.getColor(R.color.video_seekbar_bg);
            positiveButton.setTextColor(colorAccent);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        /**
         * Back is swallowed after logging, so only the button closes this dialog.
         */
        @Override
        public void onBackPressed() {
            NLog.d(LOG_TAG, "cancel onBackPressed");
        }
    }

    /**
     * Shows the dialog first and then switches it to the failed state. The dialog is returned so
     * the caller can dismiss it.
     */
    public static Dialog showCheckFailedDialog(Context context) {
        UpdateLoadingDialog updateLoadingDialog = new UpdateLoadingDialog(context);
        DialogUtils.show(updateLoadingDialog);
        updateLoadingDialog.showCheckFailed();
        return updateLoadingDialog;
    }

    /**
     * The returned dialog's button cancels call. The caller keeps the dialog so it can dismiss or
     * replace it when the call completes.
     */
    public static Dialog showLoadingDialogWithCall(Context context, Call<UpdateResponseBean> call) {
        UpdateLoadingDialog updateLoadingDialog = new UpdateLoadingDialog(context);
        DialogUtils.show(updateLoadingDialog);
        updateLoadingDialog.showLoading(call);
        return updateLoadingDialog;
    }

    public static Dialog showLatestVersionDialog(Context context) {
        UpdateLoadingDialog updateLoadingDialog = new UpdateLoadingDialog(context);
        DialogUtils.show(updateLoadingDialog);
        updateLoadingDialog.showLatestVersion();
        return updateLoadingDialog;
    }

    public static Dialog showNoNetworkDialog(Context context) {
        UpdateLoadingDialog updateLoadingDialog = new UpdateLoadingDialog(context);
        DialogUtils.show(updateLoadingDialog);
        updateLoadingDialog.showNoNetwork();
        return updateLoadingDialog;
    }

    // NEW VERSION

    public static class NewVersionDialog extends Dialog {
        public Context context;
        /**
         * Uses the same update_dialog style as the loading dialog. The constructor inflates
         * lay_update_new_version right away so setup can find its views.
         */
        public NewVersionDialog(final Context context) {
            super(context, R.style.update_dialog);
            setContentView(R.layout.lay_update_new_version);
            this.context = context;
        }

        /**
         * The empty body means the back key neither dismisses this optional-update dialog nor
         * calls super.
         */
        @Override
        public void onBackPressed() {
        }

        /**
         * Fills the dialog after it is shown. version and apkSize are only forwarded to
         * UpdateHandler.checkAndUpdate. finish decides whether either button also ends the host
         * activity.
         */
        public void setup(final String version, final String apkSize, String description, final String url, final boolean finish) {
            ((TextView) findViewById(R.id.update_title)).setText(
                    ResourceUtils.getFormattedString(R.string.update_new_title, AppInfo.getAppName())
            );
            TextView tvPowerTitle = findViewById(R.id.update_new_power_title);
            TextView tvPowerContent = findViewById(R.id.update_new_power_content);
            // A null or empty description hides both the heading and the text. Otherwise each
            // literal backslash-n pair becomes a real line break, so the text a\nb with a
            // backslash and n shows as two lines, a and b.
            if (description != null && !description.isEmpty()) {
                tvPowerTitle.setText(R.string.update_new_power_title);
                tvPowerContent.setText(description.replace("\\n", "\n"));
            } else {
                tvPowerTitle.setVisibility(View.GONE);
                tvPowerContent.setVisibility(View.GONE);
            }
            Button negativeButton = findViewById(R.id.update_new_negative_bt);
            Button positiveButton = findViewById(R.id.update_new_positive_bt);
            negativeButton.setText(R.string.update_new_no);
            positiveButton.setText(R.string.update_new_update);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Declining publishes topic "NewVersion" with "1" on the default
                    // NotificationCenter. In this file nothing is published after the update
                    // button.
                    NotificationCenter.defaultCenter().publish("NewVersion", "1");
                    if (finish) {
                        // When finish is true, context must be a MainActivity, because it is cast
                        // to call finish().
                        if (context != null) {
                            ((MainActivity)context).finish();
                        }
                    } else {
                        NLog.d(LOG_TAG, "new version dialog dismiss");
                    }
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // On market channels the url is opened outside the app. A url accepted by
                    // isGooglePlayUrl opens the store and returns early, before the finish step
                    // below. Any other url is opened through ACTION_VIEW. On other channels the
                    // APK is downloaded in the app.
                    if (AppInfo.isMarketChannel()) {
                        if (DownloadUtils.isGooglePlayUrl(url)) {
                            DownloadUtils.openGooglePlay(context);
                            return;
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            SocialIntents.startActivitySafely(context, intent);
                        }
                    } else {
                        UpdateHandler.checkAndUpdate(context, url, version, apkSize);
                    }
                    if (finish) {
                        if (context != null) {
                            ((MainActivity)context).finish();
                        }
                    }
                }
            });
        }
    }

    // FORCE NEW VERSION

    public static class ForceUpdateDialog extends Dialog {
        public Context context;
        /**
         * Inflates lay_update_force_new_version, which has only a content text and an update
         * button in use.
         */
        public ForceUpdateDialog(final Context context) {
            super(context, R.style.update_dialog);
            setContentView(R.layout.lay_update_force_new_version);
            this.context = context;
        }

        /**
         * Back closes the dialog and finishes the host activity, cast to MainActivity. The forced
         * update is therefore either taken through the button or the activity is left.
         */
        @Override
        public void onBackPressed() {
            dismiss();
            ((MainActivity)context).finish();
        }

        /**
         * Unlike NewVersionDialog, there is no decline button and no description heading; only the
         * content text and the update button are filled in.
         */
        public void setup(final String version, final String apkSize, String description, final String url, final boolean finish) {
            ((TextView) findViewById(R.id.update_title)).setText(
                    ResourceUtils.getFormattedString(R.string.update_force_new_title, AppInfo.getAppName())
            );
            TextView tvPowerContent = findViewById(R.id.update_new_power_content);
            if (description != null && !description.isEmpty()) {
                tvPowerContent.setText(description.replace("\\n", "\n"));
            } else {
                tvPowerContent.setVisibility(View.GONE);
            }
            Button positiveButton = findViewById(R.id.update_new_positive_bt);
            positiveButton.setText(R.string.update_new_update);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Routes the url like NewVersionDialog's update button. The store branch also
                    // finishes the activity before its early return, so with finish set and a
                    // non-null context every branch ends the activity.
                    if (AppInfo.isMarketChannel()) {
                        if (DownloadUtils.isGooglePlayUrl(url)) {
                            DownloadUtils.openGooglePlay(context);
                            // A forced update closes the app here too.
                            if (finish && context != null) {
                                ((MainActivity) context).finish();
                            }
                            return;
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            SocialIntents.startActivitySafely(context, intent);
                        }
                    } else {
                        UpdateHandler.checkAndUpdate(context, url, version, apkSize);
                    }
                    if (finish) {
                        if (context != null) {
                            ((MainActivity)context).finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null without showing anything when context or url is null. A null version or apkSize
     * becomes an empty string. A null description is passed on and hides the description views.
     * For example, finish=true builds a ForceUpdateDialog, shows it, then sets it up with the same
     * arguments.
     */
    public static Dialog showUpdateDialog(final Context context, final String version,
                                          final String apkSize, final String description,
                                          final String url, final boolean finish) {
        Dialog dialog = null;
        if (context != null) {
            String versionSafe = version == null ? "" : version;
            String apkSizeSafe = apkSize == null ? "" : apkSize;
            if (url != null) {
                if (finish) {
                    dialog = new ForceUpdateDialog(context);
                } else {
                    dialog = new NewVersionDialog(context);
                }
                DialogUtils.show(dialog);
                // setup runs after show, as in the loading factories. The cast repeats the finish
                // test above so it matches the class that was built.
                if (finish) {
                    ((ForceUpdateDialog) dialog).setup(versionSafe, apkSizeSafe, description, url, finish);
                } else {
                    ((NewVersionDialog) dialog).setup(versionSafe, apkSizeSafe, description, url, finish);
                }
            }
        }
        return dialog;
    }
}
