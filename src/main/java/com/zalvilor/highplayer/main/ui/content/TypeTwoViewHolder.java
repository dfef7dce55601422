/*
 * Renders a content column as a title followed by a vertical list of at most twelve recommended
 * videos, each row with a thumbnail, title and description. The constructor sets up the inner
 * RecyclerView once. bindData sets the title text and its click target, then gives the videos to
 * the nested adapter. The adapter binds each row and opens the video's url in SiteActivity on tap.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.highplayer.base.biz.bean.ContentColumn;
import com.zalvilor.highplayer.base.biz.bean.RecommendVideoBean;
import com.zalvilor.highplayer.main.VideoListActivity;
import com.zalvilor.highplayer.site.SiteActivity;
import com.zalvilor.videoplayer.you.media.R;

import java.util.LinkedList;
import java.util.List;

/**
 * The two constants pair view type 2 with the layout resource used to inflate this holder.
 */
public class TypeTwoViewHolder extends XViewHolder<ContentColumn> {

    public static final int VIEW_HOLDER_TYPE = 2;

    public static final int VIEW_RES_ID = R.layout.item_content_type_two;

    private TypeTwoAdapter mAdapter;

    private TextView mTypeName;

    public TypeTwoViewHolder(View view, Context context) {
        super(view, context);
        final RecyclerView recyclerView = view.findViewById(R.id.content_type_two_list);
        // LinearLayoutManager with a context alone lays the rows out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        mAdapter = new TypeTwoAdapter(context);
        recyclerView.setAdapter(mAdapter);

        // Declaring a fixed size tells RecyclerView that changes to the adapter's contents do not
        // change the list's own bounds. It can then skip re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);
        mTypeName = view.findViewById(R.id.content_type_two_title_tv);
    }

    @Override
    public void bindData(final ContentColumn data, Context context) {
        super.bindData(data, context);
        // A null title becomes empty text, so a reused holder does not keep the previous column's
        // title.
        if (data.title != null) {
            mTypeName.setText(data.title);
        } else {
            mTypeName.setText("");
        }

        // A null list keeps the adapter's current videos but still refreshes the rows.
        mAdapter.setVideos(data.recommendVideos);
        mTypeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title opens VideoListActivity for the whole column, using its id and the
                // "column" kind.
                VideoListActivity.start(mContext, data.columnId, "column", data.title);
            }
        });
    }

    @Override
    public int getViewHolderType() {
        return VIEW_HOLDER_TYPE;
    }


    private static class TypeTwoAdapter extends RecyclerView.Adapter {

        private Context context;

        private LayoutInflater inflater;

        /**
         * The list starts as an empty LinkedList, so the adapter reports zero rows until setVideos
         * supplies data.
         */
        private List<RecommendVideoBean> videos;

        public TypeTwoAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.videos = new LinkedList<RecommendVideoBean>();
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((TypeTwoItemHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        public TypeTwoItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_content_type_two_item, parent, false);
            return new TypeTwoItemHolder(view);
        }

        /**
         * A null title or description becomes empty text, so a recycled row never shows stale text
         * from another video.
         */
        public void bindItemHolder(TypeTwoItemHolder holder, int position) {
            final RecommendVideoBean video = videos.get(position);
            Glide.with(context).load(video.cover).placeholder(R.drawable.local_video_play).error(R.drawable.local_video_play).into(holder.thumb);
            if (video.title == null) {
                holder.titleView.setText("");
            } else {
                holder.titleView.setText(video.title);
            }

            if (video.descr == null) {
                holder.contentView.setText("");
            } else {
                holder.contentView.setText(video.descr);
            }

            // This itemView is the field declared in TypeTwoItemHolder, which hides
            // RecyclerView.ViewHolder.itemView. The listener therefore goes on the video_item view
            // found inside the row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SiteActivity.start(context, video.url, false);
                }
            });
        }

        /**
         * Keeps at most the first twelve videos. A longer list is replaced by a subList view
         * backed by the caller's list.
         */
        public void setVideos(List<RecommendVideoBean> list) {
            if (list != null) {
                if (list.size() > 12) {
                    videos = list.subList(0, 12);
                } else {
                    videos = list;
                }
            }
            notifyDataSetChanged();
        }
    }

    private static class TypeTwoItemHolder extends RecyclerView.ViewHolder {

        public ImageView thumb;

        public TextView titleView;

        public TextView contentView;

        /**
         * This field shares its name with the inherited itemView, so inside this holder it refers
         * to the view with id video_item.
         */
        public ViewGroup itemView;

        public TypeTwoItemHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.item_two_video_thumb);
            titleView = itemView.findViewById(R.id.item_two_video_title);
            contentView = itemView.findViewById(R.id.item_two_video_content);
            this.itemView = itemView.findViewById(R.id.video_item);
        }
    }
}
