/*
 * Shows R.layout.fragment_content and sets up its IRecyclerView as a vertical list backed by an
 * XRecyclerViewAdapter. No view types are registered and no data is set here, so the list starts
 * empty.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;

import com.aspsine.irecyclerview.IRecyclerView;
import com.zalvilor.highplayer.base.BaseFragment;
import com.zalvilor.videoplayer.you.media.R;

public class XRecyclerViewFragment extends BaseFragment {
    private static final String TAG = XRecyclerViewFragment.class.getSimpleName();
    private XRecyclerViewAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_content;
    }

    @Override
    protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(inflater, savedInstanceState);
        initRecyclerView();
    }

    private void initRecyclerView() {
        IRecyclerView xlist = (IRecyclerView) findView(R.id.main_content_xlist);

        adapter = new XRecyclerViewAdapter(getContext());

        xlist.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        xlist.setAdapter(adapter);

    }
}
