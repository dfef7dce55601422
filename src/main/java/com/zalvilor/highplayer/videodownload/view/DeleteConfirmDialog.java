/*
 * Shows a confirmation dialog with a tips text and two buttons. The negative button only closes
 * it; the positive one first calls the registered OnConfirmListener and then closes it. Touches
 * outside the dialog do not close it.
 */
package com.zalvilor.highplayer.videodownload.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilor.videoplayer.you.media.R;

public class DeleteConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView tipsView;
    private Button negativeButton;
    private Button positiveButton;
    private OnConfirmListener confirmListener;

    public DeleteConfirmDialog(Context context) {
        super(context, R.style.update_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_download_delete);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    public void initViews() {
        negativeButton = findViewById(R.id.download_delete_negative);
        positiveButton = findViewById(R.id.download_delete_positive);
        tipsView = findViewById(R.id.download_delete_tips);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_delete_negative:
                dismiss();
                break;
            case R.id.download_delete_positive:
                // With no listener set, confirming only closes the dialog, the same as the
                // negative button.
                if (confirmListener != null)
                    confirmListener.onConfirm();
                dismiss();
                break;
        }
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public interface OnConfirmListener {
        public void onConfirm();
    }

    /**
     * tipsView is assigned in onCreate, which runs on the first show(), so this must be called
     * after show().
     */
    public void setTips(String msg) {
        tipsView.setText(msg);
    }
}
