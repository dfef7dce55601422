/*
 * Shows a two-button delete confirmation and passes only the positive choice to a caller-supplied
 * listener. onCreate inflates the layout and then wires both buttons to this dialog's onClick,
 * which dismisses in either case.
 */
package com.zalvilor.highplayer.localvideo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvilor.videoplayer.you.media.R;

public class DeleteConfirmDialog extends Dialog implements View.OnClickListener {

    private final String logTag = DeleteConfirmDialog.class.getSimpleName();

    private Button negativeButton;
    private Button positiveButton;

    private OnDeleteListener listener;

    public DeleteConfirmDialog(Context context) {
        super(context, R.style.AlertDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_dialog_delete);
        // Touches outside the dialog don't close it, so it ends through a button or the back key.
        setCanceledOnTouchOutside(false);

        bindButtons();
    }


    /**
     * Must run after setContentView, because findViewById searches the inflated layout and finds
     * nothing before it exists.
     */
    public void bindButtons(){
        negativeButton = findViewById(R.id.delete_negative);
        positiveButton = findViewById(R.id.delete_positive);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.delete_negative:
                dismiss();
                break;
            case R.id.delete_positive:
                // The listener is optional, and with none set the positive button only dismisses.
                // The listener runs before dismiss, while the dialog is still showing.
                if(listener != null)
                    listener.onDeleteConfirmed();
                dismiss();
                break;
        }
    }

    public void setOnDeleteListener(OnDeleteListener listener){
        this.listener = listener;
    }

    public interface OnDeleteListener{
        void onDeleteConfirmed();
    }
}
