/*
 * Thumbnail frame for an attached image: a center-cropped ImageView with a small close icon placed
 * over its top-right corner. Tapping the image creates one ImagePopupDialog per view the first
 * time, shows it, and points it at the tapped view and this view's Uri. Tapping the close icon
 * clears both drawables, hides the frame and tells OnImageClosedListener, which decides what to do
 * with the hidden view. The listener comes from the context if the context implements the
 * interface, and setImageClosedListener replaces it.
 */
package com.zalvilor.highplayer.settings.feedback.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.videoplayer.you.media.R;

public class ClosableImageView extends FrameLayout implements View.OnClickListener {

    /**
     * Passed to the popup on each tap so that its change and preview actions refer to this image.
     */
    public Uri imageUri;
    private ImageView image;
    private ImageView closeButton;
    private OnImageClosedListener closedListener;
    private ImagePopupDialog popup;

    public ClosableImageView(Context context, Uri uri) {
        super(context);
        this.imageUri = uri;
        initViews();
        bindListener(context);
    }

    private void initViews() {
        int imageSize = ResourceUtils.getDimensionOffset(R.dimen.feedback_image_size);
        int imagePadding = ResourceUtils.getDimensionOffset(R.dimen.feedback_add_pic_padding);
        int imageMarginTop = ResourceUtils.getDimensionOffset(R.dimen.feedback_add_pic_marginTop);

        int closePadding = ResourceUtils.getDimensionOffset(R.dimen.feedback_close_pic_padding);
        int closeMarginTop = ResourceUtils.getDimensionOffset(R.dimen.feedback_close_pic_marginTop);
        // The close icon is twice the configured dimension; a 12 px dimension gives a 24 x 24 px
        // button.
        int closeSize = ResourceUtils.getDimensionOffset(R.dimen.feedback_close_pic_size) << 1;

        image = new ImageView(getContext());
        FrameLayout.LayoutParams imageParams = new LayoutParams(imageSize, imageSize);
        imageParams.setMargins(imagePadding, imageMarginTop, imagePadding, imageMarginTop);
        image.setLayoutParams(imageParams);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        closeButton = new ImageView(getContext());
        closeButton.setImageResource(R.drawable.feedback_image_close);
        // RIGHT | TOP gravity pins the button to the frame's upper-right corner, over the image.
        FrameLayout.LayoutParams closeParams = new LayoutParams(closeSize, closeSize, Gravity.RIGHT | Gravity.TOP);
        closeParams.setMargins(closePadding, closeMarginTop, closePadding, closeMarginTop);
        closeButton.setLayoutParams(closeParams);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(this);

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first tap only and reused after that.
                if (popup == null) {
                    popup = new ImagePopupDialog(getContext());
                }
                if (!popup.isShowing()) { popup.show(); }
                // The target is set after show; this works because the popup reads target and Uri
                // only when one of its actions is clicked.
                popup.setTarget(v, imageUri);
            }
        });

        addView(image);
        addView(closeButton);
    }

    private void bindListener(Context context) {
        if (context instanceof OnImageClosedListener) {
            closedListener = (OnImageClosedListener) context;
        }
    }

    public void setImageBackground(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    public ImageView getImageView() {
        return image;
    }

    /**
     * The view stays in its parent and is only set to GONE; removing it or dropping its Uri is
     * left to the listener.
     */
    public void close() {
        image.setImageDrawable(null);
        closeButton.setImageDrawable(null);
        this.setVisibility(View.GONE);
        if (closedListener != null) {
            closedListener.onImageClosed(this);
        }
    }

    @Override
    public void onClick(View v) {
        close();
    }

    public void setImageClosedListener(OnImageClosedListener imageClosedListener) {
        this.closedListener = imageClosedListener;
    }

    public interface OnImageClosedListener {
        void onImageClosed(ClosableImageView view);
    }

}
