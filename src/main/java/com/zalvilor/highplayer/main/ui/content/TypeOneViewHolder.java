/*
 * Shows a content column as a two-column grid of at most four tag tiles, each with an icon and a
 * title. The holder builds its inner RecyclerView once in the constructor, and bindData hands the
 * column's tags to the nested adapter. The adapter trims that list, rebinds every tile and sends a
 * tap either to the tag's web page or to a video list filtered by the tag.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.highplayer.base.biz.bean.ContentColumn;
import com.zalvilor.highplayer.base.biz.bean.TagBean;
import com.zalvilor.highplayer.main.VideoListActivity;
import com.zalvilor.highplayer.site.SiteActivity;
import com.zalvilor.videoplayer.you.media.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The two constants pair the view type number with the layout resource inflated for this holder.
 */
public class TypeOneViewHolder extends XViewHolder<ContentColumn> {

    public static final int VIEW_HOLDER_TYPE = 1;

    public static final int VIEW_RES_ID = R.layout.item_content_type_one;

    private TypeOneAdapter mAdapter;

    public TypeOneViewHolder(View view, Context context) {
        super(view, context);
        final RecyclerView recyclerView = view.findViewById(R.id.content_type_one_list);
        // Two spans, so the at most four tiles form up to two rows of two.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));

        // The divider drawable is drawn between the album-style columns by the custom decoration.
        recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(context, R.drawable.content_type_one_divider));
        mAdapter = new TypeOneAdapter(context);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void bindData(ContentColumn data, Context context) {
        super.bindData(data, context);
        // A column whose tags are null binds an empty list instead, so a reused holder clears its
        // grid rather than keeping the previous column's tiles.
        List<TagBean> tags = new ArrayList<>();
        if (data.tags != null) {
            tags = data.tags;
        }
        mAdapter.setTags(tags);
    }

    @Override
    public int getViewHolderType() {
        return VIEW_HOLDER_TYPE;
    }


    /**
     * Nested adapter that owns the tag list shown in the grid and opens a tag when its tile is
     * tapped.
     */
    private static class TypeOneAdapter extends RecyclerView.Adapter {

        private Context context;

        private LayoutInflater inflater;

        private List<TagBean> tags;

        public TypeOneAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps only the first four tags. For example, six tags become subList(0, 4), which is a
         * view backed by the caller's list, so later changes to that list show through. A null
         * list keeps the current tags but still triggers a full refresh.
         */
        public void setTags(List<TagBean> list) {
            if (list != null) {
                if (list.size() > 4) {
                    tags = list.subList(0, 4);
                } else {
                    tags = list;
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((TypeOneItemHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }

        public TypeOneItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_content_type_one_item, parent, false);
            return new TypeOneItemHolder(view);
        }

        public void bindItemHolder(TypeOneItemHolder holder, int position) {
            // A holder with no adapter position has nothing to show, so binding stops before
            // tags.get could be called with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            final TagBean tag = tags.get(position);
            // A new listener is set on every bind, so a recycled tile opens the tag it now shows
            // and not one from an earlier bind.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTag(tag);
                }
            });
            holder.nameView.setText(tag.title);
            // Glide shows the splash logo while the icon loads and keeps it if the load fails.
            Glide.with(context).load(tag.icon).placeholder(R.drawable.app_splash_logo).error(R.drawable.app_splash_logo).into(holder.icon);
        }

        /**
         * A tag with a non-empty url opens that address in SiteActivity. Otherwise it opens
         * VideoListActivity with the tag id, the "tag" kind and the tag title.
         */
        private void openTag(TagBean tag) {
            if (!TextUtils.isEmpty(tag.url)) {
                SiteActivity.start(context, tag.url, false);
            } else {
                VideoListActivity.start(context, tag.tagId, "tag", tag.title);
            }
        }
    }

    /**
     * Caches the tile's clickable layout, icon and name views so binding skips repeated lookups.
     */
    private static class TypeOneItemHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;

        public ImageView icon;

        public TextView nameView;

        public TypeOneItemHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.content_type_one_item);
            icon = itemView.findViewById(R.id.content_type_one_icon);
            nameView = itemView.findViewById(R.id.content_type_one_name);
        }
    }
}
