/*
 * Renders a content column as a title bar with up to two tag shortcuts above a two-column grid of
 * at most twelve recommended videos with 16:9 thumbnails. bindData fills the title and tag labels
 * and wires one shared listener that maps each tag view back to its tag. It then passes the videos
 * to the nested adapter. Tapping the title opens the whole column, tapping a tag opens its site or
 * tag list, and tapping a video opens its url in SiteActivity.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.highplayer.base.biz.bean.ContentColumn;
import com.zalvilor.highplayer.base.biz.bean.RecommendVideoBean;
import com.zalvilor.highplayer.base.biz.bean.TagBean;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.main.VideoListActivity;
import com.zalvilor.highplayer.site.SiteActivity;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.mig.commonframework.common.SystemUtility;

import java.util.LinkedList;
import java.util.List;

/**
 * The two constants pair view type 3 with the layout resource used to inflate this holder.
 */
public class TypeThreeViewHolder extends XViewHolder<ContentColumn> {

    public static final int VIEW_HOLDER_TYPE = 3;

    public static final int VIEW_RES_ID = R.layout.item_content_three;

    private TypeThreeAdapter mAdapter;

    private TextView mTypeName;

    private TextView mTag1;

    private TextView mTag2;

    /**
     * All view lookups and the grid setup happen once here, so bindData only updates content and
     * listeners when the holder is reused.
     */
    public TypeThreeViewHolder(View view, Context context) {
        super(view, context);
        final RecyclerView recyclerView = view.findViewById(R.id.content_type_three_list);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(context, R.drawable.content_def_divider));
        mAdapter = new TypeThreeAdapter(context);
        recyclerView.setAdapter(mAdapter);

        mTypeName = view.findViewById(R.id.content_type_three_title_tv);
        mTag1 = view.findViewById(R.id.content_type_three_tag1);
        mTag2 = view.findViewById(R.id.content_type_three_tag2);
    }

    @Override
    public void bindData(final ContentColumn data, Context context) {
        super.bindData(data, context);
        // A null title is shown as empty text, so a reused holder never keeps the previous
        // column's title.
        if (data.title != null) {
            mTypeName.setText(data.title);
        } else {
            mTypeName.setText("");
        }

        List<TagBean> tags = data.tags;
        // One listener serves both tag views. It reads data.tags only when a click happens, and it
        // picks the tag by the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagBean tagBean;
                switch (v.getId()) {
                    case R.id.content_type_three_tag1:
                        // mTag1 shows the second tag
                        tagBean = data.tags.get(1);
                        openTag(tagBean);
                        break;
                    case R.id.content_type_three_tag2:
                        tagBean = data.tags.get(0);
                        openTag(tagBean);
                        break;
                    default:
                        break;
                }
            }
        };
        // With no tags both labels are hidden, and no new listeners are attached.
        if (tags == null || tags.isEmpty()) {
            mTag1.setVisibility(View.GONE);
            mTag2.setVisibility(View.GONE);
        } else {
            // With one tag only mTag2 is shown, and it holds tags[0]. With two or more, mTag2
            // holds tags[0] and mTag1 holds tags[1], and any further tags are not shown.
            if (tags.size() < 2) {
                setTagText(mTag2, tags.get(0));
                mTag2.setVisibility(View.VISIBLE);
                mTag1.setVisibility(View.GONE);
            } else {
                setTagText(mTag2, tags.get(0));
                setTagText(mTag1, tags.get(1));
                mTag2.setVisibility(View.VISIBLE);
                mTag1.setVisibility(View.VISIBLE);
            }

            // Both listeners are attached even when mTag1 is hidden. A view that is GONE receives
            // no taps, so the listener's get(1) runs only when a second tag exists.
            mTag2.setOnClickListener(onClickListener);
            mTag1.setOnClickListener(onClickListener);
        }

        // A null video list leaves the adapter's current videos in place but still refreshes the
        // grid.
        mAdapter.setVideos(data.recommendVideos);
        // The title opens VideoListActivity for the whole column, using the column id and the
        // "column" kind.
        mTypeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoListActivity.start(mContext, data.columnId, "column", data.title);
            }
        });
    }

    /**
     * A null tag or a null title shows as empty text instead of reaching setText with null.
     */
    private void setTagText(TextView tagView, TagBean tagBean) {
        if (tagBean == null || tagBean.title == null) {
            tagView.setText("");
        } else {
            tagView.setText(tagBean.title);
        }
    }

    /**
     * Uses the same rule as the tag tiles in TypeOneViewHolder. A non-empty url opens the site,
     * and otherwise the tag's video list opens.
     */
    private void openTag(TagBean tag) {
        if (!TextUtils.isEmpty(tag.url)) {
            SiteActivity.start(mContext, tag.url, false);
        } else {
            VideoListActivity.start(mContext, tag.tagId, "tag", tag.title);
        }
    }

    @Override
    public int getViewHolderType() {
        return VIEW_HOLDER_TYPE;
    }


    private static class TypeThreeAdapter extends RecyclerView.Adapter {

        private Context context;

        private LayoutInflater inflater;

        /**
         * The list starts as an empty LinkedList, so getItemCount returns 0 before the first
         * setVideos call.
         */
        private List<RecommendVideoBean> videos;

        public TypeThreeAdapter(Context context) {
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
            bindItemHolder((TypeFourVideoViewHolder) holder, position);
        }

        /**
         * Attaching only passes through to the default RecyclerView behaviour by way of
         * attachItemHolder.
         */
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            attachItemHolder((TypeFourVideoViewHolder) holder);
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        public TypeFourVideoViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_content_column4_video, parent, false);
            ImageView thumbView = view.findViewById(R.id.video_thumb);
            // two columns with side margins and a gap between them; thumbnails are 16:9
            int itemWidth = (SystemUtility.getScreenWidth() - ResourceUtils.dpToPixels(16.0F) * 2 - ResourceUtils.dpToPixels(10.0F)) / 2;
            // The division runs before the multiplication, so the width is truncated first. For
            // example, 477 / 16 = 29, and 29 * 9 gives a height of 261 pixels.
            int imageHeight = itemWidth / 16 * 9;
            // The height is fixed when the holder is created, so every cell keeps the same 16:9
            // thumbnail box whatever image later loads.
            thumbView.getLayoutParams().height = imageHeight;

            Drawable drawableBG = view.findViewById(R.id.video_thumb_fg).getBackground();
            // Sets level 1 on the overlay's background drawable. What that level displays depends
            // on the drawable resource.
            drawableBG.setLevel(1);
            return new TypeFourVideoViewHolder(view);
        }

        public void bindItemHolder(TypeFourVideoViewHolder holder, int position) {
            final RecommendVideoBean video = videos.get(position);
            // Clearing cancels any load still pending on a recycled thumbnail, so an earlier
            // video's cover cannot land on this cell.
            Glide.clear(holder.thumbView);
            Glide.with(context).load(video.cover).centerCrop().placeholder(R.drawable.local_video_play).error(R.drawable.local_video_play).into(holder.thumbView);
            holder.titleView.setText(video.title);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SiteActivity.start(context, video.url, false);
                }
            });
        }

        public void attachItemHolder(TypeFourVideoViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }


        /**
         * Caps the grid at twelve videos. A longer list is replaced by a subList view backed by
         * the caller's list.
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
}
