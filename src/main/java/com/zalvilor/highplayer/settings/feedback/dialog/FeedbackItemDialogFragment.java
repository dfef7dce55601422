/*
 * Fragment that hosts a dialog anchored to the bottom of the screen, where the user picks one
 * feedback item. The caller must hand over the list through showWithItems, or through setItems
 * after the system rebuilds the fragment, before the dialog is created, because onCreateDialog
 * builds the inner dialog from that field. The inner dialog, its adapter and the caller share one
 * list. A click clears every isSelected flag, sets the chosen one, reports the position (or -1) to
 * OnItemSelectedListener, refreshes the rows and then dismisses. The listener must be set before
 * any click, because onItemClick calls it without a null check.
 */
package com.zalvilor.highplayer.settings.feedback.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.settings.feedback.adapter.FeedbackItemAdapter;
import com.zalvilor.highplayer.settings.feedback.bean.FeedbackItemBean;
import com.zalvilor.videoplayer.you.media.R;

import java.util.List;

public class FeedbackItemDialogFragment extends DialogFragment {

    private static final String TAG = FeedbackItemDialogFragment.class.getSimpleName();

    private List<FeedbackItemBean> items;
    private OnItemSelectedListener listener;

    /**
     * The list is stored before show because the framework calls onCreateDialog later and reads
     * this field there.
     */
    public void showWithItems(List<FeedbackItemBean> items, FragmentManager fragmentManager, String tag) {
        this.items = items;
        show(fragmentManager, tag);
    }

    /**
     * Sets the list again on a fragment the system rebuilt after its activity was recreated.
     */
    public void setItems(List<FeedbackItemBean> items) {
        this.items = items;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ItemSelectDialog(getActivity(), this.items);
    }

    /**
     * The inner class is non-static so that it can reach the fragment's listener and getDialog.
     */
    private final class ItemSelectDialog extends Dialog implements FeedbackItemAdapter.OnItemClickListener {

        private List<FeedbackItemBean> items;
        private RecyclerView recyclerView;
        private FeedbackItemAdapter adapter;

        public ItemSelectDialog(Context context, final List<FeedbackItemBean> items) {
            super(context, R.style.question_dialog);
            this.items = items;
        }

        @Override
        public void onStart() {
            super.onStart();
            // getDialog resolves to the enclosing fragment's method and returns the dialog that
            // onCreateDialog built, which is this one.
            final Dialog dialog = getDialog();
            final Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.dialog_anim);
            final WindowManager.LayoutParams lp = window.getAttributes();

            // Gravity BOTTOM together with the MATCH_PARENT width makes the dialog a full-width
            // sheet at the foot of the screen, with a height that wraps its content.
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);

            if (dialog != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_feedback_items_select);
            this.adapter = new FeedbackItemAdapter(this.items);
            this.adapter.setItemClickListener(this);
            this.recyclerView = findViewById(R.id.recycler_view);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            this.recyclerView.setAdapter(adapter);
            ViewGroup.LayoutParams params = this.recyclerView.getLayoutParams();
            // The list height is one item height times min(count, 5). With 3 items it is 3 rows
            // tall; with 8 items it is 5 rows tall and the rest scroll. The cast assumes the
            // layout places recycler_view inside a RelativeLayout.
            if (items.size() <= 5) {
                ((RelativeLayout.LayoutParams) params).height = ResourceUtils.getDimensionOffset(R.dimen.feedback_dialog_item_height) * items.size();
            } else {
                ((RelativeLayout.LayoutParams) params).height = ResourceUtils.getDimensionOffset(R.dimen.feedback_dialog_item_height) * 5;
            }
            this.recyclerView.setLayoutParams(params);
        }

        /**
         * position is -1 when the selected row was tapped again. The clearing loop then leaves
         * nothing selected, and the bounds check below skips the set.
         */
        @Override
        public void onItemClick(int position) {
            //clear selected items
            for (int i = 0; i < items.size(); ++i) {
                items.get(i).isSelected = false;
            }

            //set selected item
            if (position != RecyclerView.NO_POSITION && position < items.size()) {
                items.get(position).isSelected = true;
            }
            // The listener gets the same value the adapter sent, including -1, after the flags are
            // already updated.
            listener.onItemSelected(position);

            //refresh items list
            adapter.notifyDataSetChanged();
            // Dismissal is posted 30 ms later on the application's handler rather than run at
            // once, so it happens after this click handling and the data-change notification have
            // returned.
            HighPlayerApplication.getInstance().handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 30);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

}
