/*
 * Displays either the browsing history or the saved bookmarks in one RecyclerView, chosen by a
 * single viewType switch: 1 for history, 0 for bookmarks. getItemViewType and getItemCount both
 * read that switch, so every row uses the same holder type and the count comes from the matching
 * list. onBindViewHolder wires the taps: name and icon taps open the address in SiteActivity and
 * report a PageEvent, and a history row's arrow hands its model to the registered
 * OnHistoryClickListener. Bookmark icons come from bindIcon, which picks a bundled drawable, a
 * stored bitmap or a favicon fetched through Glide from the address built by buildFaviconUrl.
 */
package com.zalvilor.highplayer.site.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.site.SiteActivity;
import com.zalvilor.highplayer.site.model.SiteHistoryModel;
import com.zalvilor.highplayer.site.model.SiteModel;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;

import java.util.LinkedList;

public class SiteWebsiteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Held by reference from setHistoryList, so edits made elsewhere to the same list show up on
     * the next bind.
     */
    public LinkedList<SiteHistoryModel> historyList;
    public LinkedList<SiteModel> bookmarkList;
    private OnHistoryClickListener historyClickListener;
    private static final String logTag = SiteWebsiteAdapter.class.getSimpleName();

    public int getViewType() {
        return viewType;
    }

    /**
     * Selects which list the adapter shows: 1 for history, 0 for bookmarks, and any other value
     * gives an item count of 0; setting it does not refresh the RecyclerView by itself.
     */
    public int viewType;

    public SiteWebsiteAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The viewType argument here is the adapter-wide viewType, because getItemViewType returns
        // it for every position.
        if (viewType == 1) {
            holder = new HistoryItemViewHolder(inflater.inflate(R.layout.site_item_history, parent, false));
        } else if (viewType == 0) {
            holder = new CollectItemViewHolder(inflater.inflate(R.layout.site_item_bookmarks, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HistoryItemViewHolder) {
            // The size check skips a bind whose position is past the current list, for example
            // after the list was swapped or shrunk without a refresh; such a row keeps the text
            // and listeners it already had.
            if (null != historyList && position < historyList.size()) {
                final HistoryItemViewHolder historyItemViewHolder = (HistoryItemViewHolder) holder;
                final SiteHistoryModel model = historyList.get(position);
                // A history row without a stored title shows its raw address instead.
                if (!TextUtils.isEmpty(model.getName())) {
                    historyItemViewHolder.nameView.setText(model.getName());
                } else {
                    historyItemViewHolder.nameView.setText(model.getUri());
                }
                // The listener captures this position's model, so listeners are reattached on each
                // bind to keep recycled rows pointing at the right entry.
                historyItemViewHolder.nameView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SiteActivity.start(context, model.getUri(), true);
                        // Records "2001" as SiteActivity's page source and reports a PageEvent
                        // tagged with the current main page; the icon listener below repeats
                        // exactly these steps.
                        SiteActivity.pageSource = "2001";
                        PageEvent pageEvent = new PageEvent(MainActivity.getCurrentPage(), "2001", "6", "2");
                        DataReporter.getReporter().report(pageEvent);
                    }
                });

                historyItemViewHolder.arrowView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row's model is passed to the listener only while the history list is
                        // non-empty.
                        if (!historyList.isEmpty()) {
                            historyClickListener.onHistoryClick(model);
                        }
                    }
                });

                historyItemViewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SiteActivity.start(context, model.getUri(), true);
                        SiteActivity.pageSource = "2001";
                        PageEvent pageEvent = new PageEvent(MainActivity.getCurrentPage(), "2001", "6", "2");
                        DataReporter.getReporter().report(pageEvent);
                    }
                });
            }
        } else if (holder instanceof CollectItemViewHolder) {
            if (null != bookmarkList && position < bookmarkList.size()) {
                CollectItemViewHolder collectItemViewHolder = (CollectItemViewHolder) holder;
                final SiteModel model = bookmarkList.get(position);
                // Title first, then address; if both are empty the text is left untouched, so a
                // recycled row can keep the previous bookmark's text.
                if (!TextUtils.isEmpty(model.getName())) {
                    collectItemViewHolder.nameView.setText(model.getName());
                } else if (!TextUtils.isEmpty(model.getUrl())) {
                    collectItemViewHolder.nameView.setText(model.getUrl());
                }
                bindIcon(collectItemViewHolder.iconView, model);
                collectItemViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SiteActivity.start(context, model.getUrl(), true);
                        SiteActivity.pageSource = "2001";
                        // Same steps as a history tap, but the PageEvent carries "7" where history
                        // rows send "6".
                        PageEvent pageEvent = new PageEvent(MainActivity.getCurrentPage(), "2001", "7", "2");
                        DataReporter.getReporter().report(pageEvent);
                    }
                });
                collectItemViewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SiteActivity.start(context, model.getUrl(), true);
                        SiteActivity.pageSource = "2001";
                        PageEvent pageEvent = new PageEvent(MainActivity.getCurrentPage(), "2001", "7", "2");
                        DataReporter.getReporter().report(pageEvent);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the list that matches viewType; a null list counts as 0.
        if (this.viewType == 1) {
            if (null != historyList)
                return historyList.size();
        } else if (viewType == 0) {
            if (null != bookmarkList) {
                return bookmarkList.size();
            }
        }
        return 0;
    }

    /**
     * Stores the reference only; no refresh is triggered here, so the new rows appear once the
     * RecyclerView is told to redraw.
     */
    public void setHistoryList(LinkedList<SiteHistoryModel> historyList) {
        this.historyList = historyList;
    }

    public void setBookmarkList(LinkedList<SiteModel> bookmarkList) {
        this.bookmarkList = bookmarkList;
    }

    /**
     * Holds the icon, title and arrow views of one history row, looked up once when the row is
     * inflated.
     */
    public class HistoryItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private ImageView arrowView;

        public HistoryItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.contact_icon);
            nameView = itemView.findViewById(R.id.name);
            arrowView = itemView.findViewById(R.id.contact_arrow);
        }
    }

    public class CollectItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView iconView;

        public CollectItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.contact_icon);
            nameView = itemView.findViewById(R.id.name);
        }
    }

    private Context context;

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Returning the same type for every position keeps the list homogeneous: all history rows or
     * all bookmark rows.
     */
    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    public void setHistoryClickListener(OnHistoryClickListener historyClickListener) {
        this.historyClickListener = historyClickListener;
    }

    public void bindIcon(ImageView imageView, SiteModel siteBookmark) {
        // Cancels any load still pending for this recycled ImageView so that an earlier bookmark's
        // favicon cannot land on it later.
        Glide.clear(imageView);
        if (siteBookmark.getUrl() == null) {
            imageView.setImageResource(R.drawable.bookmark_adreesslist);
            return;
        }
        if (AppInfo.isDebug()) {
            NLog.d(logTag, siteBookmark.getUrl());
        }

        // Matched as substrings anywhere in the address; a stored bitmap is used only when neither
        // site matches, and Glide's network fetch only when there is no bitmap either, with the
        // default drawable as placeholder and error image.
        if (siteBookmark.getUrl().contains("www.youtube.com") || siteBookmark.getUrl().contains("m.youtube.com")) {
            imageView.setImageResource(R.drawable.ic_youtube);
        } else if (siteBookmark.getUrl().contains("www.dailymotion.com")) {
            imageView.setImageResource(R.drawable.ic_dailymotion);
        } else if (siteBookmark.getIcon() != null) {
            imageView.setImageBitmap(siteBookmark.getIcon());
        } else {
            String favIcon = buildFaviconUrl(siteBookmark.getUrl());
            Glide.with(context)
                    .load(favIcon)
                    .placeholder(R.drawable.bookmark_adreesslist)
                    .error(R.drawable.bookmark_adreesslist)
                    .into(imageView);

        }
    }

    public final String buildFaviconUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int startIndex = url.indexOf("//");
        if (startIndex == -1) {
            return "";
        } else {
            startIndex += 2;
        }
        // host ends at the first path, parameter, query or fragment delimiter
        int endIndex = startIndex;
        int len = url.length();
        // endIndex advances together with i, so after a break it sits on the delimiter, and with
        // no delimiter it ends at the string length.
        for (int i = startIndex; i < len; i++, endIndex++) {
            char c = url.charAt(i);
            if ((c == '/') || (c == ';') || (c == '?') || (c == '#')) {
                break;
            }
        }
        if (endIndex <= startIndex) {
            return "";
        }
        if (AppInfo.isDebug()) {
            NLog.d(logTag, url.substring(startIndex, endIndex) + "/favicon.ico");
        }
        return "https://" + url.substring(startIndex, endIndex) + "/favicon.ico";
    }

    public interface OnHistoryClickListener {
        void onHistoryClick(SiteHistoryModel history);
    }
}
