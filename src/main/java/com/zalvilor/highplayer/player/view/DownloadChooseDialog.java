/*
 * Presents a radio-button list of a video's quality options for download, in a window sized as a
 * fraction of the screen. setShowData must supply the list before the first show, because onCreate
 * gives it to the adapter. The stored "definition" level picks the row that starts selected, and a
 * tap on a row changes the selection. Download sends the selected bean to the listener and Cancel
 * only notifies it; neither one closes the dialog.
 */
package com.zalvilor.highplayer.player.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessBean;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;

import java.text.NumberFormat;
import java.util.List;

public class DownloadChooseDialog extends Dialog implements View.OnClickListener {
	private List<VideoSharpnessBean> mDataList;
	private OnEventListener mOnEventListener;
	
	private DownloadChooseAdapter mAdapter;

	private ListView mListView;
	private TextView mCancelBT, mDownloadBT;

	private PrefsHelper mSPMgr;
	private Window mWindow;
	
	private int index;

	public DownloadChooseDialog(Context context) {
		// Uses AlertDialogTheme and asks for 80% of the display width and 40% of its height, so a
		// 1080 by 1920 screen gives 864 by 768 pixels.
		super(context, R.style.AlertDialogTheme);
		mWindow= getWindow();
		if(mWindow.getDecorView()==null){
			return;
		}
		WindowManager.LayoutParams lp=mWindow.getAttributes();
		if(lp==null){
			return;
		}
		final DisplayMetrics d=this.getContext().getResources().getDisplayMetrics();
		lp.width=(int)(d.widthPixels * 8.0 / 10);
		lp.height=(int)(d.heightPixels * 4.0 / 10);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_download_choose);

		mAdapter = new DownloadChooseAdapter(getContext());
		mAdapter.setDatas(mDataList);

		initUI();
	}

	private void initUI() {
		mListView = findViewById(R.id.listview);

		mCancelBT = findViewById(R.id.cancel);
		mCancelBT.setOnClickListener(this);

		mDownloadBT = findViewById(R.id.download);
		mDownloadBT.setOnClickListener(this);

		mListView.setAdapter(mAdapter);
		
		if (mSPMgr == null) {
			mSPMgr = new PrefsHelper("setting");
		}
		
		// Levels 0 to 3 are matched below, and 1 is the default when nothing has been saved.
		int tDefinition = mSPMgr.getInt("definition", 1);
		
		if (mDataList != null) {
			for (int i = 0; i < mDataList.size(); i++) {
				VideoSharpnessBean tBean = mDataList.get(i);
				
				int tPixel = 0;
				
				int idx = tBean.size == null ? -1 : tBean.size.indexOf("x"); // 176x144
				if (idx != -1) {
					try {
						tPixel = Integer.parseInt(tBean.size.substring(idx + 1, tBean.size.length()));
					} catch (Exception e) {
						NLog.printStackTrace(e);
					}
					
					// The else-if tests each check only an upper bound, and later rows overwrite
					// earlier ones. Example with level 2 and heights 360, 720, 1080: 360 and 720
					// both pass the 1080 test, so the position ends at 1, and 1080 matches
					// nothing. With level 0 and heights 144, 360, only 144 matches, so position 0
					// stays.
					if (tPixel < 240 && tDefinition == 0) {
						mAdapter.setSelectPosition(i);
					} else if (tPixel < 720 && tDefinition == 1) {
						mAdapter.setSelectPosition(i);
					} else if (tPixel < 1080 && tDefinition == 2) {
						mAdapter.setSelectPosition(i);
					} else if (tPixel >= 1080 && tDefinition == 3) {
						mAdapter.setSelectPosition(i);
					}
				}
			}
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Redraws the list so that the checked radio button follows the tap.
				mAdapter.setSelectPosition(position);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	public void setShowData(List<VideoSharpnessBean> data) {
		this.mDataList = data;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download:
			if (mOnEventListener != null) {
				// Passes null when the list is null or shorter than the selected position.
				mOnEventListener.onDownload(this, mAdapter.getSelectDataItem());
			}
			break;
		case R.id.cancel:
			if (mOnEventListener != null) {
				mOnEventListener.onCancel(this);
			}
			break;
		default:
			break;
		}
	}

	public interface OnEventListener {
		public void onCancel(DownloadChooseDialog dialog);
		public void onDownload(DownloadChooseDialog dialog, VideoSharpnessBean selectItem);
	}

	public void setOnEventListener(OnEventListener eventListener) {
		this.mOnEventListener = eventListener;
	}

	/**
	 * Package-visible so that DownloadBlockChooseDialog can reuse its ViewHolder. The selection
	 * starts at position 0.
	 */
	static class DownloadChooseAdapter extends BaseAdapter {
		private List<VideoSharpnessBean> mDataList;
		private Context mContext;
		private LayoutInflater mInflater;
		private int mSelectPosition;

		public DownloadChooseAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		public void setSelectPosition(int position) {
			this.mSelectPosition = position;
		}
		
		public VideoSharpnessBean getSelectDataItem() {
			return mDataList != null && mDataList.size() > mSelectPosition? mDataList.get(mSelectPosition) : null;
		}

		public void setDatas(List<VideoSharpnessBean> info) {
			this.mDataList = info;
		}

		@Override
		public int getCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return mDataList != null ? mDataList.get(i) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoSharpnessBean tBean = (VideoSharpnessBean) getItem(position);

			ViewHolder holder = null;

			// A null element yields a null row view.
			if (tBean == null) {
				convertView = null;
			} else {
				if (convertView == null) {
					holder = new ViewHolder();

					convertView = mInflater.inflate(R.layout.dialog_download_choose_content, null);

					holder.mRadioButton = convertView.findViewById(android.support.v7.appcompat.R.id.radio);
					holder.mClarityTV = convertView.findViewById(R.id.clarity);
					holder.mSizeTV = convertView.findViewById(R.id.size);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				// The checked state is set explicitly because a recycled view may still show
				// another row's state.
				if (position == mSelectPosition) {
					holder.mRadioButton.setChecked(true);
				} else {
					holder.mRadioButton.setChecked(false);
				}
				
				// The height after "x" picks the label: "640x360" gives 360 and level2. A size
				// with no "x" leaves the label untouched, so a recycled row keeps its earlier
				// text.
				if (!TextUtils.isEmpty(tBean.size)) {
					try {
						int pixelValue = 0;
						
						int idx = tBean.size.indexOf("x"); // 176x144
						if (idx != -1) {
							try {
								pixelValue = Integer.parseInt(tBean.size.substring(idx + 1, tBean.size.length()));
							} catch (Exception e) {
								NLog.printStackTrace(e);
							}
							
							if (pixelValue < 240) {
								holder.mClarityTV.setText(R.string.definition_level1);
							} else if (pixelValue < 720) {
								holder.mClarityTV.setText(R.string.definition_level2);
							} else if (pixelValue < 1080) {
								holder.mClarityTV.setText(R.string.definition_level3);
							} else {
								holder.mClarityTV.setText(R.string.definition_level4);
							}
						}
					} catch (Exception e) {
						NLog.printStackTrace(e);
					}
				}
				
				// Bytes are divided by 1048576 and shown with at most one decimal, so 1572864
				// gives "1.5" followed by the MB string. A value that cannot be parsed is logged
				// and the old text stays.
				if (!TextUtils.isEmpty(tBean.fileSize)) {
					try {
						long temfilesize = Long.parseLong(tBean.fileSize);
						NumberFormat nf = NumberFormat.getInstance();
						nf.setMaximumFractionDigits(1);
						holder.mSizeTV.setText(nf.format(temfilesize / 1048576.0) + ResourceUtils.getString(R.string.MB));
					} catch (Exception e) {
						NLog.printStackTrace(e);
					}
				}
			}

			return convertView;
		}

		/**
		 * DownloadBlockChooseDialog's adapter fills these same three fields from its own row
		 * layout, so the radio, clarity and size ids must exist in both row layouts.
		 */
		static class ViewHolder {
			public RadioButton mRadioButton;
			public TextView mClarityTV, mSizeTV;
		}
	}
}
