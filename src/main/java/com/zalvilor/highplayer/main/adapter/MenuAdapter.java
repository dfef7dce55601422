/*
 * Shows a list of ContentItem rows, each with an icon and a title, and reports a tapped row's item
 * to an optional listener. The RecyclerView callbacks call newViewHolder to inflate rows and
 * bindItem to fill them. MenuViewHolder is an inner class, so it reads the adapter's list and
 * listener at click time.
 */
package com.zalvilor.highplayer.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.main.bean.ContentItem;
import com.zalvilor.videoplayer.you.media.R;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    /**
     * Held as given, not copied. getItemCount calls size on it, so it must not be null, and
     * outside changes show only after the adapter is notified.
     */
    private List<ContentItem> items;
    private Context context;
    private OnItemClickListener itemClickListener;


    public MenuAdapter(List<ContentItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public MenuViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_menu, parent, false);
        return new MenuViewHolder(view);
    }

    public void bindItem(MenuViewHolder holder, int position) {
        ContentItem item = items.get(position);
        // item.iconRes is used directly as a drawable resource id, so it must hold a valid one.
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);
        holder.title.setTextColor(ResourceUtils.getColor(R.color.local_video_name));
    }

    @Override
    public MenuAdapter.MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MenuAdapter.MenuViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private TextView title;
        private LinearLayout container;


        public MenuViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.menu_item_icon);
            title = itemView.findViewById(R.id.menu_item_title);
            container = itemView.findViewById(R.id.menu_item_linear);
            // The whole row, not only the icon or title, is the tap target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so the item matches the row's current adapter
            // position. A row being removed or not yet laid out has none, and its tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            ContentItem item = items.get(position);
            if (itemClickListener != null)
                itemClickListener.onItemClick(item);
        }
    }

    /**
     * May be set, or cleared with null, at any time. onClick reads the field on each tap and skips
     * the call when it is null.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ContentItem item);
    }
}
