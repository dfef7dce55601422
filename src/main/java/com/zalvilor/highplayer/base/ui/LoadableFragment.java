/*
 * Base fragment that lays out stubs for content, progress, failure and no-network states and shows
 * one of them at a time. initView inflates the content stub at once. The subclass inflates the
 * other states the first time they are shown, and after that they are only made visible or hidden.
 * checkNetworkAndLoad picks the state from network availability and local data and calls reload
 * when online; subclasses later call showContentView or showFailedView once loading ends.
 */
package com.zalvilor.highplayer.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.zalvilor.highplayer.base.BaseFragment;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.network.NetworkHelper;

/**
 * Base fragment for fragment who need network to get data
 *
 */
public abstract class LoadableFragment extends BaseFragment implements Reloadable{

	protected View progressView;
	protected View failView;
	protected View contentView;
	protected View noNetworkView;

	private ViewStub progressStub;
	private ViewStub failStub;
	private ViewStub contentStub;
	private ViewStub noNetworkStub;

	/**
	 * 检查网络并做对应的加载
	 */
	public boolean checkNetworkAndLoad(){
		// Example: online with no local data, it shows the progress view, calls reload and returns
		// true; offline with local data, it shows content and returns false without reloading.
		boolean hasLocal = hasLocalData();
		boolean isNetworkAvailable = NetworkHelper.sharedHelper().isNetworkAvailable();
		if(!isNetworkAvailable){
			if(!hasLocal){
				showNoNetworkView();
			} else {
				showContentView();
			}
		}else{
			if(!hasLocal){
				showProgressView();
			}
			reload();
			return true;
		}
		return false;
	}

	/**
	 * 本地是否已有数据可以显示, 控制网络请求部分的对应显示
	 */
	public boolean hasLocalData(){
		// Defaults to no local data, so an offline check shows the no-network view and an online
		// check shows progress.
		return false;
	}

	@Override
	protected int getLayoutId() {
		// The layout has to contain the four stubs that initView looks up by id.
		return R.layout.fragment_loadable;
	}

	/**
	 * 初始化内容区
	 */
	@Override
	protected void initView(LayoutInflater inflater,Bundle savedInstanceState) {

		contentStub = (ViewStub) findView(R.id.stub_content);
		progressStub = (ViewStub) findView(R.id.stub_progress);
		failStub = (ViewStub) findView(R.id.stub_fail);
		noNetworkStub = (ViewStub) findView(R.id.stub_no_network);

		// Only the content stub is inflated here; the progress, failure and no-network show
		// methods set contentView's visibility without a null check, so it must be non-null before
		// they run.
		contentView = inflateContent(contentStub);
	}

	protected void showContentView(){
		// Changes are skipped once the fragment has been detached from its UI.
		if(isDetached())
			return;
		if(progressView != null)
			progressView.setVisibility(View.GONE);
		if(noNetworkView != null)
			noNetworkView.setVisibility(View.GONE);
		if(failView != null)
			failView.setVisibility(View.GONE);
		if(contentView != null)
			contentView.setVisibility(View.VISIBLE);
	}

	protected void showProgressView(){
		if(isDetached())
			return;
		if(failView != null)
			failView.setVisibility(View.GONE);
		if(noNetworkView != null)
			noNetworkView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		if(progressView == null) {
			progressView = inflateProgress(progressStub);
		}
		if(progressView != null)
			progressView.setVisibility(View.VISIBLE);
	}

	/**
	 * Called by subclasses when a load fails; it hides the other states and inflates the failure
	 * stub on first use.
	 */
	protected void showFailedView(){
		if(isDetached())
			return;
		if(progressView != null)
			progressView.setVisibility(View.GONE);
		if(noNetworkView != null)
			noNetworkView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		// Inflated once and then reused; a null return keeps the failure state hidden and leads to
		// another inflate attempt next time.
		if(failView == null) {
			failView = inflateFailed(failStub);
		}
		if(failView != null)
			failView.setVisibility(View.VISIBLE);
	}

	protected void showNoNetworkView(){
		if(isDetached())
			return;
		if(failView != null)
			failView.setVisibility(View.GONE);
		if(progressView != null)
			progressView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		if(noNetworkView == null) {
			noNetworkView = inflateNoNetwork(noNetworkStub);
		}
		if(noNetworkView != null)
			noNetworkView.setVisibility(View.VISIBLE);
	}

	/**
	 * Each receives the matching stub and returns the view to toggle; a null return keeps that
	 * state hidden.
	 */
	protected abstract View inflateProgress(ViewStub stub);

	protected abstract View inflateFailed(ViewStub stub);

	protected abstract View inflateNoNetwork(ViewStub stub);

	protected abstract View inflateContent(ViewStub stub);

}
