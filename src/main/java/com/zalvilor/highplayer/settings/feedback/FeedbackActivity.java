/*
 * Runs a feedback form where the user picks one problem category, types a description and a
 * contact email, attaches up to four images and chooses whether crash and ANR logs go along. On
 * creation the category, images and inputs come back from the saved instance state or from the
 * draft in FeedbackStore, and onBackClick writes that draft again. The submit button is gated by
 * updateSubmitState, and FeedbackSubmitTask then builds attachment files in the external cache,
 * zips them and sends everything through FeedbackRemote off the main thread. The list imageUris
 * and the image children of pictureLayout are kept in step by index, and replacingImage,
 * selectedImageIndex and pendingImageUri carry context from a picker or preview launch to
 * onActivityResult.
 */
package com.zalvilor.highplayer.settings.feedback;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.BitmapUtils;
import com.zalvilor.highplayer.base.biz.ServerConfig;
import com.zalvilor.highplayer.base.exception.TaskException;
import com.zalvilor.highplayer.base.imageloader.ImageLoader;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.ToastUtils;
import com.zalvilor.highplayer.base.utils.ZipUtils;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageTimeEvent;
import com.zalvilor.highplayer.base.utils.UriUtils;
import com.zalvilor.highplayer.base.utils.StreamUtils;
import com.zalvilor.highplayer.base.utils.DeviceUtils;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.settings.feedback.bean.FeedbackItemBean;
import com.zalvilor.highplayer.settings.feedback.biz.FeedbackRemote;
import com.zalvilor.highplayer.settings.feedback.biz.FeedbackStore;
import com.zalvilor.highplayer.settings.feedback.dialog.FeedbackItemDialogFragment;
import com.zalvilor.highplayer.settings.feedback.view.ClosableImageView;
import com.zalvilor.highplayer.settings.feedback.view.ImagePopupDialog;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.framework.network.NetworkHelper;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
        CompoundButton.OnCheckedChangeListener, FeedbackItemDialogFragment.OnItemSelectedListener, ClosableImageView.OnImageClosedListener, ImagePopupDialog.OnPopupActionListener {
    private static final String TAG = FeedbackActivity.class.getSimpleName();

    @ViewInject(R.id.feedback_text_describe_detail)
    private TextView describeDetailText;

    @ViewInject(R.id.feedback_text_connect)
    private TextView connectText;

    // feedback message
    @ViewInject(R.id.feedback_add_question_et)
    private EditText questionEditText;

    @ViewInject(R.id.feedback_text_num)
    private TextView charCountText;

    @ViewInject(R.id.feedback_email_et)
    private EditText emailEditText;

    @ViewInject(R.id.feedback_select_picture_linear)
    private GridLayout pictureLayout;

    @ViewInject(R.id.feedback_add_picture_iv)
    private ImageView addPictureView;

    // selected image uri
    private List<Uri> imageUris;

    /**
     * Set before the picker or preview is launched and read back in onActivityResult to know which
     * URI to drop from imageUris.
     */
    public Uri pendingImageUri; // for preview and remove
    private String previewTitle; // for preview pictures
    /**
     * Child index in pictureLayout of the image being changed or previewed; addImageView reuses it
     * as the insert position while replacingImage is true.
     */
    private int selectedImageIndex; // to add picture view

    @ViewInject(R.id.feedback_submit_bt)
    private Button submitButton;

    @ViewInject(R.id.feedback_load_frame)
    private FrameLayout loadingFrame;

    @ViewInject(R.id.feedback_log_cb)
    private CheckBox logCheckBox;

    @ViewInject(R.id.feedback_log_tv)
    private TextView logTextView;

    @ViewInject(R.id.feedback_question_tv)
    private TextView questionTextView;

    // 当前的投诉描述
    private List<FeedbackItemBean> feedbackItems;

    private FeedbackItemDialogFragment itemDialogFragment;

    private FeedbackStore feedbackStore;

    private FeedbackRemote feedbackRemote;

    /**
     * Only updateSubmitState changes this, and it restyles the submit button on each change
     * between true and false.
     */
    private boolean canSubmit = false;
    /**
     * Mirrors of the email and question text kept by the text watchers and restoreSavedInputs;
     * they feed the draft and the submit task.
     */
    private String emailText = "";
    private String questionText = "";
    /**
     * Read by the submit task to decide whether logs are collected; onCheckedChanged keeps it in
     * line with the checkbox.
     */
    private boolean logChecked = true;
    private boolean hasSelectedItem = false;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    //3	自动调节列数
    private int columnCount = 3;

    /**
     * Starts the feedback screen from the given activity, with no extras.
     */
    public static void launch(Activity from) {
        from.startActivity(new Intent(from,
                FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before setupViews, which wires listeners onto its views.
        setContentView(R.layout.activity_feedback);
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setHomeButtonEnabled(true);
        setupViews(savedInstanceState);
        adjustColumnCount();
    }

    //       3	自动调节列数
    public void adjustColumnCount() {
        // The grid width is only known after layout, so the column count is worked out in a
        // pre-draw callback, which runs just before the first frame.
        pictureLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the count is computed a single time and later redraws don't
                // rerun it.
                pictureLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                try {
                    int aviWidth = pictureLayout.getWidth();
                    int gridWidth = ResourceUtils.getDimensionOffset(R.dimen.feedback_image_and_margin_width);
                    // Integer division gives the whole cells that fit; for example a 1080 pixel
                    // wide grid with 300 pixel cells gives 3 columns, and a grid narrower than one
                    // cell gives 0.
                    int newColumn = aviWidth / gridWidth;
                    columnCount = (newColumn == 0) ? columnCount : newColumn;
                    pictureLayout.setColumnCount(columnCount);
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                }

                // Returning false drops this frame, so the grid is first drawn after the new
                // column count is applied.
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reports a page-view event each time the screen becomes visible.
        PageEvent event = new PageEvent("5001",
                "5002",
                "", "1");
        DataReporter.getReporter().report(event);
    }

    @Override
    protected void onStopAction() {
        super.onStopAction();

        // Reports how long the screen was shown, using the stay time kept by the base activity.
        PageTimeEvent event = new PageTimeEvent("5001",
                "5002",
                String.valueOf(getStayTime()));

        DataReporter.getReporter().report(event);
    }

    /**
     * Builds the remote and store first, because the restore steps below read from the store.
     */
    private void setupViews(Bundle savedInstanceState) {
        feedbackRemote = new FeedbackRemote();
        feedbackStore = new FeedbackStore();

        // After a recreation the system has rebuilt a category dialog that was showing; it is
        // reused, and gets this activity's list and listener below.
        itemDialogFragment = (FeedbackItemDialogFragment) getFragmentManager().findFragmentByTag(TAG);
        if (itemDialogFragment == null) {
            itemDialogFragment = new FeedbackItemDialogFragment();
        }

        // set available options
        restoreSelectedItems(savedInstanceState);
        restoreImages(savedInstanceState);
        refreshTexts();


        // restore saved settings
        restoreSavedInputs();

        addPictureView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        questionTextView.setOnClickListener(this);

        itemDialogFragment.setOnItemSelectedListener(this);
        // The dialog gets the same list object, so selection flags it sets on the beans are what
        // updateSubmitState and getSelectedItemIdString read here.
        itemDialogFragment.setItems(feedbackItems);

        questionEditText.addTextChangedListener(new FeedbackTextLimitWatcher(questionEditText, AppInfo.isOnline() ? 500 : 500));
        emailEditText.addTextChangedListener(new FeedbackTextLimitWatcher(emailEditText, 30));

        questionEditText.setOnFocusChangeListener(this);
        emailEditText.setOnFocusChangeListener(this);

        logCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Only one category id is stored, as a plain string; the instance state wins over the saved
     * draft because it reflects the latest in-session choice.
     */
    private void restoreSelectedItems(Bundle savedInstanceState) {
        buildFeedbackItems();

        String selectedIdString = "";

        if (savedInstanceState != null) {
            selectedIdString = savedInstanceState.getString("feedbackSelectedItems", "");
        } else {
            selectedIdString = feedbackStore.getSelectedItems();
        }

        if (!selectedIdString.isEmpty()) {
            for (FeedbackItemBean bean : feedbackItems) {
                // Compared as text, so a stored "23" selects only the bean whose id is 23; an id
                // from another API version matches nothing and leaves all items unselected.
                if (selectedIdString.equals("" + bean.fbItemId)) {
                    bean.isSelected = true;
                }
            }
        }
    }

    /**
     * 返回选中项的索引. 没有被选择则返回-1.
     */
    private int findSelectedIndex() {
        // Returns the first selected item, so if more than one bean were flagged only the lowest
        // index would show.
        for (int i = 0; i < feedbackItems.size(); i++) {
            if (feedbackItems.get(i).isSelected) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends eight fixed categories; it doesn't clear the list first, so it must be called once
     * per list.
     */
    private void buildFeedbackItems() {
        if (feedbackItems == null) {
            feedbackItems = new ArrayList<>();
        }

        // The API version is folded into each id, so with version 2 the items get ids 21 to 28 and
        // ids saved under another version no longer match.
        int offset = ServerConfig.getApiVersion() * 10;

        FeedbackItemBean itemBean;

        itemBean = new FeedbackItemBean(offset + 1, ResourceUtils.getString(R.string.feedback_item_unable_play_video));
        feedbackItems.add(itemBean);

        itemBean = new FeedbackItemBean(offset + 2, ResourceUtils.getString(R.string.feedback_item_play_no_flu));
        feedbackItems.add(itemBean);

        itemBean = new FeedbackItemBean(offset + 3, ResourceUtils.getString(R.string.feedback_item_unable_loading_page));
        feedbackItems.add(itemBean);

        itemBean = new FeedbackItemBean(offset + 4, ResourceUtils.getString(R.string.feedback_item_download_fail));
        feedbackItems.add(itemBean);

        itemBean = new FeedbackItemBean(offset + 5, ResourceUtils.getString(R.string.feedback_item_find_black_screen));
        feedbackItems.add(itemBean);

        itemBean = new FeedbackItemBean(offset + 6, ResourceUtils.getString(R.string.feedback_item_unable_save));
        feedbackItems.add(itemBean);

        itemBean = new FeedbackItemBean(offset + 7, ResourceUtils.getString(R.string.feedback_item_app_crash));
        feedbackItems.add(itemBean);

        itemBean = new FeedbackItemBean(offset + 8, ResourceUtils.getString(R.string.feedback_item_other));
        feedbackItems.add(itemBean);
    }

    /**
     * Shows the restored category name, if any, and fills the labels whose two parts are drawn in
     * different colours.
     */
    private void refreshTexts() {
        int index = -1;
        index = findSelectedIndex();
        if (index != -1) {
            questionTextView.setText(feedbackItems.get(index).fbItemName);
        }

        String describeStr = ResourceUtils.getString(R.string.feedback_text_describe_detail);
        String connectStr = ResourceUtils.getString(R.string.feedback_text_connect);
        String chooseStr = ResourceUtils.getString(R.string.feedback_text_choose_to_write);
        String logStr = ResourceUtils.getFormattedString(R.string.feedback_log_title,
                ResourceUtils.getString(R.string.app_name));
        String tips = ResourceUtils.getString(R.string.feedback_log_tips);

        describeDetailText.setText(Html.fromHtml(buildColoredHtml(describeStr, chooseStr)));
        connectText.setText(connectStr);
        logTextView.setText(Html.fromHtml(buildColoredHtml(logStr, tips)));
    }

    /**
     * Wraps the two strings in font tags with the two theme colours and a space between them, for
     * Html.fromHtml to turn into styled text.
     */
    private String buildColoredHtml(String s1, String s2) {
        return new StringBuilder()
                .append("<html>")
                .append("<body>")
                .append("<font color=")
                .append(ResourceUtils.getColor(R.color.local_video_name))
                .append(">")
                .append(s1)
                .append(" ")
                .append("</font>")
                .append("<font color=")
                .append(ResourceUtils.getColor(R.color.local_video_msg))
                .append(">")
                .append(s2)
                .append("</font>")
                .append("</body>")
                .append("</html>")
                .toString();
    }

    /**
     * Rebuilds the image strip from a comma-joined URI string, the format written by
     * getImageUriString; entries that can no longer be opened or decoded are skipped.
     */
    private void restoreImages(Bundle savedInstanceState) {
        String imageUriList = "";

        imageUris = new ArrayList<>();

        if (savedInstanceState != null) {
            imageUriList = savedInstanceState.getString("imageUriList", "");
        } else {
            imageUriList = feedbackStore.getImageUriList();
        }

        if (!imageUriList.isEmpty()) {
            // The split relies on no stored URI containing a comma, since the comma is the only
            // separator.
            for (String uri : imageUriList.split(",")) {
                Uri readableUri = Uri.parse(uri);
                if (isReadableImage(readableUri)) {
                    addImageView(readableUri);
                }
            }
        }
    }

    /**
     * Returns true only when the URI can be opened and its header decodes as an image; it never
     * loads the pixels.
     */
    private boolean isReadableImage(Uri fileUri) {
        InputStream in = null;
        try {
            ContentResolver resolver = getContentResolver();

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    // persist permission
                    resolver.takePersistableUriPermission(fileUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception e) {
                    NLog.d(TAG, "-->::eee 获取不到权限。。竟然还可以读取图片？？");
                    NLog.printStackTrace(e);
                }
            }

            try {
                in = resolver.openInputStream(fileUri);
            } catch (Exception e) {
                NLog.d(TAG, "-->::eee 获取不到权限。。读不了图片");
                NLog.printStackTrace(e);
                return false;
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds only the size is read; BitmapFactory leaves outWidth and
            // outHeight at -1 when the stream isn't a decodable image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, new Rect(), options);
            if (options.outHeight < 0 || options.outWidth < 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            NLog.d(TAG, "-->::File not Found! File Uri : " + e.getMessage());
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                }
            }
        }
    }


    /**
     * Inserts a thumbnail and its URI at the same index; a replacement reuses selectedImageIndex
     * and clears replacingImage, otherwise the image goes after the existing ones.
     */
    private void addImageView(Uri imageUri) {
        final ClosableImageView imageView = new ClosableImageView(this, imageUri);

        ImageLoader.getInstance().displayImage(this, imageView.getImageView(),
                imageUri.toString(), null);

        int index;

        if (replacingImage) {
            index = selectedImageIndex;
            replacingImage = false;
        } else {
            index = imageUris.size();
        }

        // The view goes in at the URI's list index, so the add button and any later children stay
        // after the images.
        pictureLayout.addView(imageView, index);
        imageUris.add(index, imageUri);

        // At four images the add button is hidden; below four it is shown again.
        if (imageUris.size() == 4) {
            addPictureView.setVisibility(View.GONE);
        } else if (imageUris.size() < 4) {
            addPictureView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Accepts PNG and JPEG only; when the resolver knows no MIME type it falls back to the end of
     * the URI string, so ".../photo.jpeg" passes and ".../photo.gif" fails.
     */
    private boolean isSupportedImageType(Uri uri) {
        String type = getContentResolver().getType(uri);

        if (type == null) {
            String uriStr = uri.toString();
            return uriStr.endsWith("png") || uriStr.endsWith("jpg") || uriStr.endsWith("jpeg");
        }

        return type.startsWith("image/") &&
                (type.endsWith("png") || type.endsWith("jpg") || type.endsWith("jpeg"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // result of the image picker
        if (requestCode == 1) {
            // A cancelled pick leaves replacingImage set, which the add button's handler clears
            // before the next pick.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = resultData.getData();
                // A URI with no resolvable file path is rejected before the type and readability
                // checks.
                String filePath = UriUtils.getFilePath(this, uri);
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtils.showShortToast(R.string.feedback_image_no_exists);
                    return;
                }
                if (isSupportedImageType(uri)) {
                    if (isReadableImage(uri)) {
                        // For a change, the old URI and its view go first, so the size check below
                        // sees the freed slot and addImageView puts the new image at the same
                        // position.
                        if (replacingImage) {
                            imageUris.remove(pendingImageUri);
                            pictureLayout.removeViewAt(selectedImageIndex);
                        }
                        if (imageUris.size() < 4) {
                            addImageView(uri);
                        }
                    } else {
                        ToastUtils.showShortToast(R.string.feedback_load_image_failed);
                    }
                } else {
                    ToastUtils.showShortToast(R.string.feedback_load_image_not_supported);
                }
            }

        } else if (requestCode == 2) {
            // the previewed image was deleted
            if (resultCode == Activity.RESULT_OK) {
                imageUris.remove(pendingImageUri);
                pictureLayout.removeViewAt(selectedImageIndex);

                if (imageUris.size() < 4) {
                    addPictureView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Closing an image from its own close control; the add button comes back only when the strip
     * was full, since below four it is already visible.
     */
    @Override
    public void onImageClosed(ClosableImageView imageView) {
        if (imageUris.size() == 4) {
            addPictureView.setVisibility(View.VISIBLE);
        }
        imageUris.remove(imageView.imageUri);
        pictureLayout.removeView(imageView);
    }

    /**
     * Set by onChangeImage and cleared by addImageView or by a plain add, it tells
     * onActivityResult and addImageView that the next picked image replaces one.
     */
    private boolean replacingImage = false;

    @Override
    public void onChangeImage(View imageView, Uri imageUri) {
        // The picker starts asynchronously, so the index and URI set below are in place before its
        // result comes back.
        openImagePicker();
        for (int i = 0; i < imageUris.size(); i++) {
            // Finds the child whose inner image view is the one tapped; the loop covers only the
            // first imageUris.size() children, which are the images.
            if (((ClosableImageView) pictureLayout.getChildAt(i)).getImageView() == imageView) {
                selectedImageIndex = i;
            }
        }
        this.pendingImageUri = imageUri;
        replacingImage = true;
    }

    @Override
    public void onPreviewImage(View imageView, Uri imageUri) {
        for (int i = 0; i < imageUris.size(); i++) {
            if (((ClosableImageView) pictureLayout.getChildAt(i)).getImageView() == imageView) {
                selectedImageIndex = i;
                // Builds the "position/total" title, for example "2/3" for the second of three
                // images.
                previewTitle = (i + 1) + "/" + imageUris.size();
            }
        }
        this.pendingImageUri = imageUri;
        Intent intent = new Intent(this, ShowImageActivity.class);
        intent.setData(imageUri);
        intent.putExtra("previewTitle", previewTitle);
        startActivityForResult(intent, 2);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that restoreSelectedItems and restoreImages read back after
        // recreation.
        outState.putString("feedbackSelectedItems", getSelectedItemIdString());
        outState.putString("imageUriList", getImageUriString());
    }

    @Override
    public boolean onBackClick() {
        boolean rs;
        // The draft is written on every back press, before deciding whether to leave, so it
        // survives both paths.
        feedbackStore.saveDraft(getSelectedItemIdString(), questionText, getImageUriString(), emailText, String.valueOf(logCheckBox.isChecked()));

        // Leaves at once while a submit is running or when neither text nor images were entered;
        // otherwise asks for confirmation and returns false so the screen stays.
        if (loadingFrame.isShown() || (TextUtils.isEmpty(questionEditText.getText()) && (imageUris.size() == 0))) {
            rs = super.onBackClick();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(ResourceUtils.getString(R.string.feedback_back_click_un_submit))
                    .setPositiveButton(ResourceUtils.getString(R.string.feedback_back_click_position), exitDialogListener)
                    .setNegativeButton(ResourceUtils.getString(R.string.feedback_back_click_negative), exitDialogListener)
                    .show();

            rs = false;
        }

        return rs;
    }

    /**
     * Confirming reports the exit event and finishes the screen; declining only closes the dialog.
     */
    DialogInterface.OnClickListener exitDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    PageEvent positiveEvent = new PageEvent("5001", "5002",
                            "1",
                            "2");
                    DataReporter.getReporter().report(positiveEvent);
                    FeedbackActivity.this.finish();

                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the back-key event and then leaves the normal back handling to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PageEvent pageEvent = new PageEvent("5001", "5002",
                    "1",
                    "2");
            DataReporter.getReporter().report(pageEvent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_question_tv:
                Dialog dialog = itemDialogFragment.getDialog();
                // Both the dialog state and the fragment state are checked so a fast double tap
                // can't add the same fragment twice.
                if (dialog == null || !dialog.isShowing()) {
                    if (!itemDialogFragment.isAdded()
                            && !itemDialogFragment.isVisible()
                            && !itemDialogFragment.isRemoving()) {
                        itemDialogFragment.showWithItems(feedbackItems, getFragmentManager(), TAG);
                    }
                }
                break;

            case R.id.feedback_add_picture_iv:
                replacingImage = false; // an add never replaces, even after a change was cancelled
                openImagePicker();
                break;

            case R.id.feedback_submit_bt:
                // When submit is blocked, the toast names the first missing input: the category,
                // and then the email.
                if (!canSubmit) {
                    if (!hasSelectedItem) {
                        ToastUtils.showShortToast(R.string.feedback_message_select_question_list);
                    } else {
                        ToastUtils.showShortToast(R.string.feedback_need_email_tip);
                    }
                } else if (!isValidEmail(emailEditText.getText().toString())) {
                    ToastUtils.showShortToast(R.string.feedback_email_format_error);
                } else {
                    if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
                        new FeedbackSubmitTask().execute();
                    } else {
                        ToastUtils.showShortToast(R.string.comm_error_noneNetwork);
                    }
                }
                // The submit event is reported on every tap, whether or not a submit was started.
                PageEvent submitEvent = new PageEvent("5001", "5002",
                        "2",
                        "2");
                DataReporter.getReporter().report(submitEvent);
                break;
        }
    }

    /**
     * The dialog passes -1 when nothing is chosen, which resets the title; other positions outside
     * the list are ignored for the label, but the submit state is still recomputed.
     */
    @Override
    public void onItemSelected(int position) {
        if (feedbackItems.size() > position) {
            if (position == -1) {
                questionTextView.setText(R.string.feedback_select_question_title);
            } else {
                questionTextView.setText(feedbackItems.get(position).fbItemName);

                // The "other" category is matched by its displayed name; choosing it focuses the
                // description field and toggles the soft keyboard so the user can type at once.
                if (feedbackItems.get(position).fbItemName.equals(ResourceUtils.getString(R.string.feedback_item_other))) {
                    questionEditText.setFocusable(true);
                    questionEditText.setFocusableInTouchMode(true);
                    questionEditText.requestFocus();

                    InputMethodManager inputManager =
                            (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        updateSubmitState();
    }

    /**
     * Request code 1 is what onActivityResult treats as a picker result.
     */
    public void openImagePicker() {
        Intent intent;
        // From KitKat the document picker is used, because its URIs allow the persisted read
        // permission taken in isReadableImage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }

        // images only
        intent.setType("image/*");

        // A missing picker app throws here; the exception is logged and nothing else happens.
        try {
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * 恢复保存过的邮箱和问题选项。
     */
    private void restoreSavedInputs() {
        String question = feedbackStore.getQuestion();
        questionEditText.setText(question);
        questionText = question;

        String email = feedbackStore.getEmail();
        // With no saved email, a Gmail account on the device is offered as a default, which may
        // also be empty.
        if (email.isEmpty()) {
            email = getDefaultEmail();
        }

        emailEditText.setText(email);
        emailText = email;

        // Boolean.parseBoolean yields true only for "true" in any case, so a missing or odd stored
        // value unchecks the log box.
        boolean logSwitch = Boolean.parseBoolean(feedbackStore.getCanSendLog());
        logCheckBox.setChecked(logSwitch);
        logChecked = logSwitch;

        // The counter is filled by hand because the text watcher that normally updates it isn't
        // attached yet.
        charCountText.setText(String.format(ResourceUtils.getString(R.string.feedback_change_number),
                String.valueOf(questionEditText.length())));

        updateSubmitState();
    }

    private String getDefaultEmail() {
        AccountManager am = AccountManager.get(this);
        String email = "";
        List<Account> accounts = Arrays.asList(am.getAccounts());
        Collections.reverse(accounts);
        for (Account account : accounts) {
            String s = account.name;
            if (s.endsWith("@gmail.com") && isValidEmail(s)) {
                email = s;
                break;
            }
        }
        return email;
    }

    private boolean isValidEmail(String email) {
        Pattern emailPattern = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
        return emailPattern.matcher(email).matches();
    }

    private void updateSubmitState() {
        int emailSize = emailEditText.length();

        // Sets hasSelectedItem from the beans' flags, not from a position; with an empty list it
        // keeps its previous value.
        for (int i = 0; i < feedbackItems.size(); i++) {
            if (feedbackItems.get(i).isSelected) {
                hasSelectedItem = true;
                break;
            } else {
                hasSelectedItem = false;
            }
        }

        // Button styling changes only when the state flips, so repeated calls with the same inputs
        // leave the button untouched.
        if (canSubmit) {
            if (emailSize == 0 || !hasSelectedItem) {
                submitButton.setBackgroundResource(R.drawable.feedback_unable_submit);
                submitButton.setTextColor(ResourceUtils.getColor(R.color.text_white));
                canSubmit = false;
            }
        } else {
            if (emailSize != 0 && hasSelectedItem) {
                submitButton.setBackgroundResource(R.drawable.feedback_able_submit);
                submitButton.setTextColor(ResourceUtils.getColorStateList(R.color.text_white));
                canSubmit = true;
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.feedback_add_question_et:
                if (hasFocus) {
                    questionEditText.setHint("");
                } else {
                    questionEditText.setHint(ResourceUtils.getString(R.string.feedback_edit_hint_question_or_sug));
                }
                break;
            case R.id.feedback_email_et:
                if (hasFocus) {
                    emailEditText.setHint("");
                } else {
                    emailEditText.setHint(ResourceUtils.getString(R.string.feedback_edit_hint_connect_tv));
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        logChecked = checked;
    }

    private String getSelectedItemIdString() {
        String selectedId = "";
        for (FeedbackItemBean itemBean : feedbackItems) {
            selectedId = itemBean.isSelected ? (itemBean.fbItemId + "") : selectedId;
        }
        return selectedId;
    }

    private String getImageUriString() {
        StringBuilder uris = new StringBuilder();
        for (Uri uri : imageUris) {
            uris.append(uri.toString()).append(",");
        }

        if (uris.length() == 0) {
            return "";
        } else {
            uris.setLength(uris.length() - 1);
            return uris.toString();
        }
    }

    /**
     * Cuts the text of an EditText down to a maximum length and keeps the entered text.
     */
    private final class FeedbackTextLimitWatcher implements TextWatcher {
        private EditText watchedEditText;
        private int changeCount = 0;
        private int maxLength;
        private boolean overLimit = false;
        private int changeStart = 0;

        private FeedbackTextLimitWatcher(EditText watchedEditText, int maxLength) {
            super();
            this.watchedEditText = watchedEditText;
            this.maxLength = maxLength;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (emailEditText == this.watchedEditText) {
                updateSubmitState();
            }
            // onTextChanged may not edit the text, so the overflow is only recorded here and
            // trimmed in afterTextChanged.
            if (s.length() > maxLength) {
                overLimit = true;
                changeCount = count;
                changeStart = start;
            }
            if (questionEditText == this.watchedEditText) {
                charCountText.setText(String.format(ResourceUtils.getString(R.string.feedback_change_number),
                        String.valueOf(s.toString().length())));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trims the newest inserted characters; for a 30 character limit, 28 characters
            // present and 5 pasted at index 28, delta is 3, characters 30 to 33 are deleted and
            // the cursor ends at 30.
            if (overLimit) {
                // Cleared before setText, because setText runs this watcher again, and the second
                // pass must see the now legal length and not trim a second time.
                overLimit = false;
                int delta = s.length() - maxLength;
                ToastUtils.showShortToast(R.string.feedback_content_limit_tip);
                s.delete(changeStart + changeCount - delta, changeStart + changeCount);
                int selEndIndex = changeStart + changeCount - delta;
                watchedEditText.setText(s);
                watchedEditText.setSelection(selEndIndex);
            }
            // The mirrors are updated after any trimming, so they hold the text as shown.
            if (emailEditText == this.watchedEditText) {
                emailText = s.toString();
            } else if (questionEditText == this.watchedEditText) {
                questionText = s.toString();
            }
        }
    }

    /**
     * Prepares the attachments and sends the report off the main thread; onPreExecute and
     * onPostExecute run on the main thread and show or hide the overlay.
     */
    private class FeedbackSubmitTask extends AsyncTask<Void, Void, TaskException> {
        /**
         * The staging area sits under the external cache: feedback/picture, feedback/crash and
         * feedback/anr, with feedback.zip beside the feedback folder.
         */
        private File cacheDir = mContext.getExternalCacheDir();
        private File feedbackDir = new File(cacheDir, "feedback/");
        private File zipFile = new File(cacheDir, "feedback.zip");

        private File pictureDir = new File(feedbackDir, "picture");
        private File crashDir = new File(feedbackDir, "crash");
        private File anrDir = new File(feedbackDir, "anr");
        /**
         * Source folder of the app's own crash logs, in external files storage.
         */
        private File appCrashDir = new File(mContext.getExternalFilesDir(null), "crash");

        @Override
        protected void onPreExecute() {
            loadingFrame.setVisibility(View.VISIBLE);
            // A clickable overlay takes the touches, so the form can't be used while the submit
            // runs.
            loadingFrame.setClickable(true);
        }

        @Override
        protected TaskException doInBackground(Void... params) {
            return submitReport(params);
        }

        @Override
        protected void onPostExecute(TaskException taskException) {
            onReportSent(taskException);
        }

        /**
         * Runs in order: clear the staging area, recreate its folders, write the images, copy logs
         * if allowed, zip only when a file was staged, then submit; any failure becomes a
         * TaskException return value instead of an exception.
         */
        protected TaskException submitReport(Void... params) {
            String question = getSelectedItemIdString();
            String description = questionText;
            String connection = emailText;
            String osVers = Build.VERSION.RELEASE;
            String deviceName = DeviceUtils.getModel();

            String appVersion = "";
            TaskException taskException = null;

            clearOldFiles();

            createDirs();
            savePictures();

            if (logChecked) {
                collectLogs();
            }

            try {
                PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                appVersion = info.versionName;

                if (countAttachments() > 0) {
                    // compact all to Zip
                    ZipUtils.zipFile(feedbackDir);
                }
                // zipFile is passed even when nothing was zipped; clearOldFiles deleted any
                // earlier feedback.zip, so it can only be present if the zip step above made it.
                feedbackRemote.submitFeedback(question, description, "Email", connection, appVersion, osVers, deviceName, zipFile);
            } catch (Exception e) {
                if (e instanceof TaskException) {
                    taskException = (TaskException) e;
                } else {
                    // Errors that aren't TaskException are all reported as resultIllegal, so the
                    // caller sees only success or failure.
                    taskException = new TaskException(TaskException.TaskError.resultIllegal.toString());
                }
            }
            return taskException;
        }

        /**
         * Runs on the main thread; a failure keeps the form as it is, a success clears it, returns
         * RESULT_OK and closes the screen.
         */
        protected void onReportSent(TaskException taskException) {
            loadingFrame.setVisibility(View.GONE);
            if (taskException != null) {
                ToastUtils.showShortToast(R.string.feedback_submit_failed);
            } else {
                resetForm();
                FeedbackActivity.this.setResult(Activity.RESULT_OK);
                ToastUtils.showCustomToast(R.layout.toast_with_image_long, R.id.toast_msg_long, R.string.feedback_submit_success, R.id.toast_img_long, R.drawable.toast_check);
                FeedbackActivity.this.finish();
            }
        }

        /**
         * Counts entries in the three staging folders; list() returns null for a missing folder,
         * which counts as zero.
         */
        private int countAttachments() {
            int count = 0;
            String[] tempArray = null;

            tempArray = pictureDir.list();
            if (tempArray != null) {
                count += tempArray.length;
            }

            tempArray = null;
            tempArray = crashDir.list();
            if (tempArray != null) {
                count += tempArray.length;
            }

            tempArray = null;
            tempArray = anrDir.list();
            if (tempArray != null) {
                count += tempArray.length;
            }

            return count;
        }

        /**
         * In the feedback folder only plain files are deleted, so the three subfolders stay and
         * are emptied one by one below; the old zip is deleted last.
         */
        private void clearOldFiles() {
            File[] oldFiles = feedbackDir.listFiles();

            // delete files unless directory
            if (oldFiles != null) {
                for (File file : oldFiles) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }

            oldFiles = pictureDir.listFiles();
            if (oldFiles != null) {
                for (File file : oldFiles) {
                    file.delete();
                }
            }

            oldFiles = crashDir.listFiles();
            if (oldFiles != null) {
                for (File file : oldFiles) {
                    file.delete();
                }
            }

            oldFiles = anrDir.listFiles();
            if (oldFiles != null) {
                for (File file : oldFiles) {
                    file.delete();
                }
            }
            zipFile.delete();
        }

        /**
         * Recreates only folders that are missing, since earlier runs leave them in place.
         */
        private void createDirs() {
            if (!pictureDir.exists()) {
                pictureDir.mkdirs();
            }

            if (!crashDir.exists()) {
                crashDir.mkdirs();
            }

            if (!anrDir.exists()) {
                anrDir.mkdirs();
            }
        }

        private void savePictures() {
            // save scaled-down copies of the selected images
            Bitmap bm;
            File imageFile;

            // Files are named by list index, so picture0.jpg is the first image in the strip.
            for (int i = 0; i < imageUris.size(); i++) {
                imageFile = new File(pictureDir, ("picture" + i + ".jpg"));
                // The decoded bitmap is limited to 400 by 800 and saved at quality 50, which keeps
                // the upload small.
                bm = BitmapUtils.decodeBitmapFromUri(imageUris.get(i), 400, 800);
                BitmapUtils.saveBitmap(imageFile, bm, 50);
            }
        }

        private void collectLogs() {
            copyRecentCrashLogs();
            copyAnrTrace();
        }

        /**
         * Copies at most three files named "crash-*.txt" from the app's crash folder into the
         * staging crash folder, keeping their names.
         */
        private void copyRecentCrashLogs() {
            InputStream in = null;
            OutputStream out = null;

            File source, target;
            File[] crashLogs = appCrashDir.listFiles();
            List<File> list = new ArrayList<>();

            // keep only crash logs
            if (crashLogs != null) {
                String fileName;
                for (File file : crashLogs) {
                    fileName = file.getName();
                    if (fileName.startsWith("crash-") && fileName.endsWith(".txt")) {
                        list.add(file);
                    }
                }
            }

            // With more than three logs the list is sorted by path and reversed, so the three
            // names that sort last are copied; with three or fewer every log is copied in listing
            // order.
            if (list.size() > 3) {
                Collections.sort(list);
                Collections.reverse(list);
            }

            try {
                for (int i = 0; i < list.size(); i++) {
                    // Stops after three copies; with five logs named crash-1.txt to crash-5.txt,
                    // crash-5, crash-4 and crash-3 are taken.
                    if (i >= 3) {
                        break;
                    }
                    source = list.get(i);
                    target = new File(crashDir, source.getName());

                    in = new FileInputStream(source);
                    out = new FileOutputStream(target);
                    StreamUtils.copyStream(in, out);
                }
            } catch (Exception e) {
                NLog.e(TAG, "-->::eee" + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }

        //读取anr日志
        public void copyAnrTrace() {
            try {
                File anr = new File("/data/anr/traces.txt");
                if (anr.exists() && anr.canRead() && anr.isFile()) {
                    // Above 5 MB, or 5242880 bytes, the trace isn't copied; if it is writable it
                    // is replaced with an empty file opened to all with chmod 666.
                    if (anr.length() > 1024 * 1024 * 5) {
                        // 当文件大小超过5M,删除anr 日志
                        if (anr.canWrite()) {
                            anr.delete();
                            anr.createNewFile();
                            Runtime.getRuntime().exec("chmod 666 " + anr.getAbsolutePath());
                        }
                    } else {
                        File file = new File(anrDir, "anr.txt");
                        FileOutputStream fos = new FileOutputStream(file);
                        InputStream is = new FileInputStream(anr);
                        StreamUtils.copyStream(is, fos);
                        is.close();
                        fos.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called after a successful submit: the category, description and images are cleared, and
         * the log choice and email are saved as settings for the next report.
         */
        private void resetForm() {
            // clear selected item
            for (FeedbackItemBean itemBean : feedbackItems) {
                itemBean.isSelected = false;
            }
            // Clearing the description runs its text watcher, which also sets questionText to an
            // empty string.
            questionEditText.setText("");
            feedbackStore.saveSettings(String.valueOf(logCheckBox.isChecked()), emailText);

            // Removes one view from the front for each image, since the images are the first
            // children; this only happens when the layout holds more children than there are
            // images.
            if (imageUris.size() < pictureLayout.getChildCount()) {
                for (int i = 0; i < imageUris.size(); i++) {
                    if (pictureLayout.getChildAt(0) != null) {
                        pictureLayout.removeViewAt(0);
                    }
                }
            }

            imageUris.clear();
            addPictureView.setVisibility(View.VISIBLE);
        }
    }
}
