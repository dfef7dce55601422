/*
 * Adapts a list of strings into rows inflated from lay_about_text_item, one row per string, and
 * forwards row taps to an optional OnItemClickListener with the row's position at tap time.
 * onCreateViewHolder and onBindViewHolder only delegate to the public createItemViewHolder and
 * bindItem, which do the real work.
 */
package com.zalvilor.highplayer.settings.about;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.videoplayer.you.media.R;

import java.util.List;

public class AboutAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<String> items;
    private OnItemClickListener listener;

    /**
     * Keeps the caller's list itself, so later changes to it show once the adapter is notified;
     * getItemCount reads its size.
     */
    public AboutAdapter(Context context, List<String> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Has to be set before the rows are bound, because a bind without a listener sets no click.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ItemViewHolder.
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.lay_about_text_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        holder.textView.setText(items.get(position));
        if (listener != null) {
            // hasOnClickListeners exists from API 15. On those versions a recycled view keeps the
            // listener from its first bind and gets no new one. Older versions set a fresh
            // listener on every bind.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if (!holder.itemView.hasOnClickListeners()) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read when the tap happens, not captured at bind, so
                            // a row that has moved reports where it is now. The listener field is
                            // also read at tap time, so a replacement listener receives taps on
                            // rows bound earlier.
                            int position = holder.getPosition();
                            listener.onItemClick(view, position);
                        }
                    });
                }
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = holder.getPosition();
                        listener.onItemClick(view, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private ImageView arrowView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.about_text_item);
            this.arrowView = itemView.findViewById(R.id.about_arrow);
        }
    }
}
