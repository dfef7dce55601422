/*
 * Base activity that inflates a shared layout with view stubs for content, progress and no-network
 * states, and switches between them based on network availability and local data. Subclasses
 * supply the views through the inflate methods and implement reload. checkNetworkAndLoad chooses
 * the view to show and whether to start a reload. The progress and no-network views are inflated
 * on first use and after that only made visible or hidden.
 */
package com.zalvilor.highplayer.base.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.network.NetworkHelper;

public abstract class LoadableActivity extends BaseActivity implements Reloadable{

	protected View progressView;
	protected View errorView;
	protected View contentView;
	protected View noNetworkView;
	public ImageView navigationButton;

	private RelativeLayout toolbar;
	private ViewStub progressStub;
	private ViewStub failStub;
	private ViewStub contentStub;
	private ViewStub noNetworkStub;


	/**
	 * Offline, it shows content if local data exists and the no-network view if not, then returns
	 * false. Online, it shows progress only when there is no local data, calls reload and returns
	 * true, so existing content stays visible during a refresh.
	 */
	public boolean checkNetworkAndLoad(){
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
     * Defaults to no local data; a subclass overrides it to keep content on screen while offline
     * or refreshing.
     */
    public boolean hasLocalData(){
        return false;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laodable);
		toolbar = findViewById(R.id.video_toolbar);

		contentStub = findViewById(R.id.stub_content);
		progressStub = findViewById(R.id.stub_progress);
		failStub = findViewById(R.id.stub_fail);
		noNetworkStub = findViewById(R.id.stub_no_network);

		// Content is inflated at once in onCreate, and showProgressView and showNoNetworkView
		// depend on contentView being non-null.
		contentView = inflateContent(contentStub);

		navigationButton = findViewById(R.id.navigation);
		navigationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoadableActivity.this.finish();
			}
		});
	}

	protected void showContentView(){
		// Nothing is changed while the activity is finishing, so views are left alone during
		// teardown.
		if(isFinishing())
			return;
		if(progressView != null)
			progressView.setVisibility(View.GONE);
		if(noNetworkView != null)
			noNetworkView.setVisibility(View.GONE);
		if(errorView != null)
			errorView.setVisibility(View.GONE);
		if(contentView != null)
			contentView.setVisibility(View.VISIBLE);
		// The toolbar is hidden once content is shown, and no method here shows it again.
		if(toolbar != null)
			toolbar.setVisibility(View.GONE);
	}

	protected void showProgressView(){
		if(isFinishing())
			return;
		if(errorView != null)
			errorView.setVisibility(View.GONE);
		if(noNetworkView != null)
			noNetworkView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		// Inflated once and then reused; a null return from the subclass leaves progress hidden
		// and leads to another inflate attempt on the next call.
		if(progressView == null) {
			progressView = inflateProgress(progressStub);
		}
		if(progressView != null)
			progressView.setVisibility(View.VISIBLE);
	}

	protected void showNoNetworkView(){
		if(isFinishing())
			return;
		if(errorView != null)
			errorView.setVisibility(View.GONE);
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
	 * Each inflate method receives the matching stub, which can be inflated only once, and returns
	 * the view to toggle; that view is kept in its field.
	 */
	protected abstract View inflateProgress(ViewStub stub);

	protected abstract View inflateNoNetwork(ViewStub stub);

	protected abstract View inflateContent(ViewStub stub);
}
