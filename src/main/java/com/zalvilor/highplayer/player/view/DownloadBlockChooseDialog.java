/*
 * Lets the user pick one quality of a video for download from a radio-button list, and passes the
 * choice to a listener. setShowData must be called before the dialog is first shown, because
 * onCreate hands that list to the adapter. The saved "definition" level then preselects a row, and
 * a tap on a row moves the selection. The Download and Cancel buttons only call the listener's
 * onDownload or onCancel and leave dismissal to it. The nested adapter formats each row's quality
 * level and file size, and it keeps the selected position that getSelectDataItem reads back.
 */
package com.zalvilor.highplayer.player.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zalvilor.highplayer.base.utils.FileSizeUtils;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;

import java.text.NumberFormat;
import java.util.List;

public class DownloadBlockChooseDialog extends Dialog implements View.OnClickListener {
    private List<VideoSharpnessBean> mDataList;
    private OnEventListener mOnEventListener;

    private DownloadChooseBlackAdapter mAdapter;

    private PrefsHelper mSPMgr;

    public DownloadBlockChooseDialog(Context context) {
        // Uses the download_dialog style and asks for a window of 300 by 180 dp, converted to
        // pixels for the screen density.
        super(context, R.style.download_dialog);

        Window mWindow = getWindow();
        // If the window has no decor view or no attributes, the size stays as the style sets it.
        if (mWindow.getDecorView() == null) {
            return;
        }

        WindowManager.LayoutParams lp = mWindow.getAttributes();
        if (lp == null) {
            return;
        }

        getContext().getResources().getDisplayMetrics();
        lp.width = FileSizeUtils.dipToPixels(context, 300);
        lp.height = FileSizeUtils.dipToPixels(context, 180);
    }

    @Override
    public void onBackPressed() {
        // The superclass only cancels a cancelable dialog, so the explicit dismiss also closes a
        // non-cancelable one on Back.
        super.onBackPressed();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_download_black_choose);

        // The adapter keeps the list it gets here, so a list passed to setShowData after the first
        // show does not reach it.
        mAdapter = new DownloadChooseBlackAdapter(getContext());
        mAdapter.setDatas(mDataList);

        initUI();
    }

    private void initUI() {
        ListView mListView = findViewById(R.id.listview);

        TextView mCancelBT = findViewById(R.id.cancel);
        mCancelBT.setOnClickListener(this);

        TextView mDownloadBT = findViewById(R.id.download);
        mDownloadBT.setOnClickListener(this);

        mListView.setAdapter(mAdapter);

        if (mSPMgr == null) {
            mSPMgr = new PrefsHelper("setting");
        }

        // Levels 0 to 3 are tested below, and 1 is used when nothing is saved. Any other value
        // matches no row, which leaves the adapter's starting position 0 selected.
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

                    // The tests form an else-if chain and each checks only an upper bound, so a
                    // level also matches every lower height and the last matching row wins.
                    // Example with level 1 and heights 144, 360, 720: 144 and 360 both pass the
                    // 720 test, so the position ends at 1, and 720 matches nothing. Rows with no
                    // "x" are never preselected.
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Stores the tapped row and redraws, so only that row's radio button is checked.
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
        // Neither button dismisses the dialog; the listener has to do that.
        switch (v.getId()) {
            case R.id.download:
                if (mOnEventListener != null) {
                    // The item passed is null when the list is null or shorter than the selected
                    // position.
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
        public void onCancel(DownloadBlockChooseDialog dialog);

        public void onDownload(DownloadBlockChooseDialog dialog, VideoSharpnessBean selectItem);
    }

    public void setOnEventListener(OnEventListener eventListener) {
        this.mOnEventListener = eventListener;
    }

    /**
     * mSelectPosition starts at 0, so the first row is checked until initUI or a tap changes it.
     */
    private static class DownloadChooseBlackAdapter extends BaseAdapter {
        private List<VideoSharpnessBean> mDataList;
        private Context mContext;
        private LayoutInflater mInflater;
        private int mSelectPosition;

        public DownloadChooseBlackAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        public void setSelectPosition(int position) {
            this.mSelectPosition = position;
        }

        public VideoSharpnessBean getSelectDataItem() {
            return mDataList != null
                    && mDataList.size() > mSelectPosition ? mDataList
                    .get(mSelectPosition) : null;
        }

        public void setDatas(List<VideoSharpnessBean> info) {
            this.mDataList = info;
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList != null ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoSharpnessBean tBean = (VideoSharpnessBean) getItem(position);

            // Uses the ViewHolder nested in DownloadChooseDialog's adapter. It is reachable here
            // because both classes are in the same package.
            DownloadChooseDialog.DownloadChooseAdapter.ViewHolder holder = null;

            if (tBean == null) {
                // A null element in the list produces a null row view.
                convertView = null;
            } else {
                if (convertView == null) {
                    holder = new DownloadChooseDialog.DownloadChooseAdapter.ViewHolder();

                    convertView = mInflater.inflate(R.layout.dialog_dwonload_black_choose_content,
                            null);

                    holder.mRadioButton = convertView.findViewById(android.support.v7.appcompat.R.id.radio);
                    holder.mClarityTV = convertView.findViewById(R.id.clarity);
                    holder.mSizeTV = convertView.findViewById(R.id.size);

                    // The holder is stored on the tag so that a recycled row can skip the
                    // findViewById lookups.
                    convertView.setTag(holder);
                } else {
                    holder = (DownloadChooseDialog.DownloadChooseAdapter.ViewHolder) convertView.getTag();
                }

                // The checked state is set on every call because a recycled view may still show
                // another row's state.
                if (position == mSelectPosition) {
                    holder.mRadioButton.setChecked(true);
                } else {
                    holder.mRadioButton.setChecked(false);
                }

                // Uses the same height levels as the other dialogs, so "1280x720" gives 720 and
                // level3. If the size is empty or has no "x", the label is not set, and a recycled
                // row keeps the text of its earlier row.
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

                // fileSize is a byte count. Dividing by 1048576 gives mebibytes, shown with at
                // most one decimal in the default locale, so 5767168 gives "5.5" followed by the
                // MB string. A value that cannot be parsed is logged and the text is left as it
                // was.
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

        static class ViewHolder {
            public RadioButton mRadioButton;
            public TextView mClarityTV, mSizeTV;
        }
    }
}
