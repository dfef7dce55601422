/*
 * Adapts a list of ContentBean rows to a RecyclerView, building view holders by reflection from a
 * registry of view types. getItemViewType asks each bean for its type. onCreateViewHolder looks
 * that type up, inflates the mapped layout and calls the holder class's (View, Context)
 * constructor. onBindViewHolder then hands the bean to bindData. setData replaces the list and
 * addData appends to it, and both rebind every row.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.highplayer.main.bean.ContentBean;
import com.tcl.framework.log.NLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class XRecyclerViewAdapter extends RecyclerView.Adapter {
    /**
     * A LinkedList, so each get(position) during binding walks the list from an end.
     */
    protected List<ContentBean> items = new LinkedList<>();
    private Map<Integer, XViewHolder.ViewHolderInfo> holderTypes = new HashMap<>();
    private LayoutInflater inflater;
    private Context context;

    public XRecyclerViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * @see ContentBean  注册view type
     *
     * @param viewType        viewholder type
     * @param viewHolderClass viewHolder
     * @param layoutResId     layoutResId
     */
    public void registerViewType(int viewType, Class viewHolderClass, int layoutResId) {
        XViewHolder.ViewHolderInfo viewHolderInfo = new XViewHolder.ViewHolderInfo(viewHolderClass, layoutResId);
        // Registering a type again replaces its earlier class and layout.
        holderTypes.put(viewType, viewHolderInfo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((XViewHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not item identity, so they change when rows shift.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<? extends ContentBean> contentItems) {
        items.clear();
        items.addAll(contentItems);
        notifyDataSetChanged();
    }

    public void addData(List<? extends ContentBean> contentItems) {
        items.addAll(contentItems);
        notifyDataSetChanged();
    }

    public XViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Creating a holder with no types registered fails at once.
        if (holderTypes == null || holderTypes.isEmpty()) {
            throw new IllegalStateException("this viewType is null, please add viewType to adapter!!");
        }
        XViewHolder viewHolder = null;
        XViewHolder.ViewHolderInfo viewHolderInfo = holderTypes.get(viewType);

        //如果子类没有初始化该类型的viewType，则给他给一个默认的viewType
        if (viewHolderInfo == null)
            viewHolderInfo = holderTypes.get(1);

        Class clazz = viewHolderInfo.getViewHolderClass();
        try {
            //获取对应viewHolder的构造函数
            Constructor constructor = clazz.getConstructor(View.class, Context.class);
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params.
            viewHolder = (XViewHolder) constructor.newInstance(inflater.inflate(viewHolderInfo.getLayoutResId(), parent, false), context);
        } catch (NoSuchMethodException e) {
            NLog.printStackTrace(e);
            throw new IllegalArgumentException(" Viewholder init fail");
        } catch (IllegalAccessException e) {
            NLog.printStackTrace(e);
            throw new IllegalArgumentException(" Viewholder init fail");
        } catch (InstantiationException e) {
            NLog.printStackTrace(e);
            throw new IllegalArgumentException(" Viewholder init fail");
        } catch (InvocationTargetException e) {
            NLog.printStackTrace(e);
            throw new IllegalArgumentException(" Viewholder init fail");
        }
        return viewHolder;
    }


    public void bindViewHolder(XViewHolder holder, final int position) {
        // A position past the end of the list throws instead of binding stale data.
        if (items == null || items.size() <= position) {
            throw new IllegalArgumentException("data size < position");
        }
        holder.bindData(items.get(position), context);
    }

    @Override
    public int getItemViewType(int position) {
        if (items.size() > position) {
            return items.get(position).getViewHolderType();
        } else {
            // Positions past the list fall back to the base adapter's default type.
            return super.getItemViewType(position);
        }
    }
}
