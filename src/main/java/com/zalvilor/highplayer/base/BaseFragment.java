/*
 * Base fragment that inflates the layout from getLayoutId, fills annotated view fields with the
 * same injector the activity uses, and then hands over to initView. Context and activity are
 * captured in onAttach, so they are available before the view exists.
 */
package com.zalvilor.highplayer.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getLayoutId(), fills the annotated view fields, then calls initView.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected Context mContext;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Taken from the fragment's host at attach time; it can differ from context when the host
        // is not an Activity.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Stopping at BaseFragment limits injection to subclass fields.
        BaseActivity.injectViews(this, getClass(), BaseFragment.class, rootView);
        initView(inflater, savedInstanceState);
        return rootView;
    }

    protected abstract int getLayoutId();

    /**
     * Called once the layout is inflated and the annotated fields are set.
     */
    protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
    }

    protected View findView(int id) {
        // Returns null before onCreateView has stored the root.
        return rootView == null ? null : rootView.findViewById(id);
    }
}
