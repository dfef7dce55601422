/*
 * Shows a single-choice list of strings in a RecyclerView. The row at the selected position is
 * marked with an icon, and taps are reported to a listener. Callers pass the strings with setItems
 * and the chosen index with setSelectedPosition, and binding then fills each row from those
 * fields. The row whose text equals the SD card setting string is enabled only when external
 * storage paths are found; otherwise it is greyed out.
 */
package com.zalvilor.highplayer.settings.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.highplayer.base.utils.ExternalStorageUtils;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.videoplayer.you.media.R;

import java.util.ArrayList;
import java.util.List;

public class SecondaryAdapter extends RecyclerView.Adapter<SecondaryAdapter.ItemViewHolder> {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Must be set through setItems before the list is laid out, because getItemCount and binding
     * read it directly.
     */
    private List<String> items;

    /**
     * Starts at 0, so the first row shows the selection icon until another position is set. The
     * setter only stores the value and does not redraw rows already bound.
     */
    private int selectedPosition;

    private OnItemClickListener listener;



    public SecondaryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<String> items) {

        this.items = items;
    }

    public void setSelectedPosition(int position) {

        this.selectedPosition = position;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        bindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.item_setting_select, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);

        return itemViewHolder;
    }

    public void bindItemViewHolder(final ItemViewHolder holder, int position) {

        String value = items.get(position);
        holder.titleText.setText(value);

        // Only the row whose index equals selectedPosition shows the icon. GONE removes the icon
        // from the layout of every other row.
        if (selectedPosition == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        // The SD card row is found by comparing against the localized label text. The storage
        // lookup runs again each time that row is bound.
        if(ResourceUtils.getString(R.string.setting_secondary_sd).equals(value)){
            // sd卡设置项目
            ExternalStorageUtils externalStorage = new ExternalStorageUtils();
            ArrayList<String> paths = externalStorage.getExternalStoragePaths();
            // A null or empty path list means no external card, so the row is drawn in the message
            // color and disabled so it does not take taps.
            if (paths != null && !paths.isEmpty()) {
                holder.titleText.setTextColor(ResourceUtils.getColor(R.color.local_video_name));
                holder.itemView.setEnabled(true);
            }else{
                holder.titleText.setTextColor(ResourceUtils.getColor(R.color.local_video_msg));
                holder.itemView.setEnabled(false);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the position at tap time rather than the one captured at bind time, so the
                // reported value matches the row even after items have moved.
                int position = holder.getAdapterPosition();
                String value = items.get(position);
                if (listener != null) {
                    listener.onItemClick(value, position);

                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {

        this.listener = listener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView selectedIcon;

        private TextView titleText;

        public ItemViewHolder(View itemView) {

            super(itemView);

            selectedIcon = itemView.findViewById(R.id.item_setting_select);
            titleText = itemView.findViewById(R.id.item_setting_text);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(String item, int position);
    }
}
