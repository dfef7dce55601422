/*
 * Small dialog that offers two actions for an attached image: change it or preview it.
 * ClosableImageView shows it and calls setTarget with the tapped view and its Uri. Clicking an
 * action passes those two values to OnPopupActionListener and then dismisses the dialog. The
 * listener is taken from the context only if the context implements the interface.
 */
package com.zalvilor.highplayer.settings.feedback.view;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvilor.videoplayer.you.media.R;

public class ImagePopupDialog extends Dialog implements View.OnClickListener {

    private Window window = null;
    private View target;
    private Uri imageUri;
    private OnPopupActionListener listener;
    private TextView changeImageView;
    private TextView previewImageView;

    public interface OnPopupActionListener {
        void onChangeImage(View target, Uri imageUri);

        void onPreviewImage(View target, Uri imageUri);
    }

    public ImagePopupDialog(Context context) {
        super(context, R.style.AlertDialogTheme);

        bindListener(context);

        window = getWindow();
        if (window.getDecorView() != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            if (wl != null) {
                // The width is 70% of the screen width; on a 1080 px wide screen that is 756 px.
                wl.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 7.0 / 10);// 宽度
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_preview_image_popup);
        setCanceledOnTouchOutside(true);

        // The text views exist only after setContentView, so initViews must come after it.
        initViews();
    }

    public void initViews() {
        changeImageView = findViewById(R.id.popup_item_change_image);
        previewImageView = findViewById(R.id.popup_item_preview_image);

        changeImageView.setOnClickListener(this);
        previewImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each action dismisses the dialog even when no listener is bound; target and Uri are null
        // if setTarget was never called.
        switch (view.getId()) {
            case R.id.popup_item_change_image:
                if (listener != null) {
                    listener.onChangeImage(target, imageUri);
                }
                dismiss();
                break;
            case R.id.popup_item_preview_image:
                if (listener != null) {
                    listener.onPreviewImage(target, imageUri);
                }
                dismiss();
                break;
        }
    }

    private void bindListener(Context context) {
        if (context instanceof OnPopupActionListener) {
            this.listener = (OnPopupActionListener) context;
        }
    }

    public void setTarget(View target, Uri uri) {
        this.target = target;
        this.imageUri = uri;
    }

}
