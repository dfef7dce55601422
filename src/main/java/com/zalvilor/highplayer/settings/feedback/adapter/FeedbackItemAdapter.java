/*
 * Shows a list of feedback items in a RecyclerView and marks each selected item with a colored
 * title, a visible check mark and a different line color. A click does not change the selection
 * here. The holder works out a position and hands it to the listener, and sends -1 when the tapped
 * row is already the selected one, so a second tap means "deselect". The adapter holds the
 * caller's own list and reads isSelected from it on every bind. To change the selection, the
 * caller edits those flags and then notifies the adapter.
 */
package com.zalvilor.highplayer.settings.feedback.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.highplayer.settings.feedback.bean.FeedbackItemBean;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.mig.commonframework.base.BaseApplication;

import java.util.List;

public class FeedbackItemAdapter extends RecyclerView.Adapter {

    private List<FeedbackItemBean> items;
    private OnItemClickListener itemClickListener;

    public FeedbackItemAdapter(List<FeedbackItemBean> items) {
        this.items = items;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter receives was built by
        // createItemViewHolder.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_question, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        FeedbackItemBean bean = items.get(position);
        holder.titleView.setText(bean.fbItemName);
        // Both branches set all three views, so a recycled holder never keeps the styling of the
        // row it showed before.
        if (bean.isSelected) {
            holder.titleView.setTextColor(BaseApplication.c().getResources().getColor(R.color.feedback_dialog_selected));
            holder.checkView.setVisibility(View.VISIBLE);
            holder.lineView.setBackgroundColor(BaseApplication.c().getResources().getColor(R.color.feedback_item_line_choose));
        } else {
            holder.titleView.setTextColor(BaseApplication.c().getResources().getColor(R.color.feedback_dialog_unselected));
            holder.checkView.setVisibility(View.GONE);
            holder.lineView.setBackgroundColor(BaseApplication.c().getResources().getColor(R.color.feedback_item_line));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Scans the whole list and returns the first index whose flag is set, or -1 when no item is
     * selected or the list is empty.
     */
    public int getSelectedPosition() {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).isSelected) { return i; }
        }
        return -1;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private ImageView checkView;
        private View lineView;

        public ItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_feedback_question_tv);
            checkView = view.findViewById(R.id.item_feedback_check);
            lineView = view.findViewById(R.id.line);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition gives NO_POSITION while the row's place in the data is unknown,
            // for example during a pending update, so such a tap is ignored.
            if (position != RecyclerView.NO_POSITION) {
                int selectedPosition = getSelectedPosition();
                if (itemClickListener != null) {
                    // If item 2 is selected, tapping row 2 sends -1 and tapping row 3 sends 3;
                    // with nothing selected (-1), any tap sends its own position.
                    itemClickListener.onItemClick((selectedPosition == position) ? -1 : position);
                }
            }
        }
    }

}
