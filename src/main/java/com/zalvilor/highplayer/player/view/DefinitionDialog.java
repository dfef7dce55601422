/*
 * Shows up to four quality choices for a video and reports the one tapped. The caller passes the
 * list with setData and a listener with setOnEventListener before the dialog is first shown,
 * because onCreate reads the list once to label the four TextViews. Each label comes from the
 * height part of a bean's size text. onClick maps the tapped view back to the list entry at the
 * same index, hands it to the listener and dismisses.
 */
package com.zalvilor.highplayer.player.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessBean;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;

import java.util.List;

public class DefinitionDialog extends Dialog implements View.OnClickListener{
	TextView one, two, three, four;
	private List<VideoSharpnessBean> mData;
	OnEventListener mOnEventListener;

	public DefinitionDialog(Context context, int theme) {
		super(context, theme);

	}
	
	public DefinitionDialog(Context context) {
	    // Uses the update_dialog style and lets a tap outside the dialog cancel it.
	    super(context, R.style.update_dialog);
	    this.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_definition_dialog);
		one = findViewById(R.id.definition_one);
		two = findViewById(R.id.definition_two);
		three = findViewById(R.id.definition_three);
		four = findViewById(R.id.definition_four);
		
		// With a null or empty list no view is labelled and no click listener is attached, so the
		// four views stay as the layout defines them.
		if (mData != null && !mData.isEmpty()) {
			int tLen = mData.size();
			
			for (int i = 0; i < tLen; i++) {
			    VideoSharpnessBean tBean = mData.get(i);
			    
			    String tTxt;
			    int pixelValue = 0;
			    
			    // The height is the text after the first "x", so "176x144" gives 144. An entry
			    // whose size is null or has no "x" gets no label, and its view is left as the
			    // layout defines it.
			    int idx = tBean.size == null ? -1 : tBean.size.indexOf("x"); // 176x144
	            if (idx != -1) {
	                try {
	                    pixelValue = Integer.parseInt(tBean.size.substring(idx + 1, tBean.size.length()));
	                } catch (Exception e) {
	                    NLog.printStackTrace(e);
	                }
	            
	                // Heights below 240, from 240 to 719, from 720 to 1079, and 1080 or more map
	                // to the four levels, so 360 gives level2 and 1080 gives level4.
	                if (pixelValue < 240) {
	                    tTxt = ResourceUtils.getString(R.string.definition_level1);
	                } else if (pixelValue < 720) {
	                    tTxt = ResourceUtils.getString(R.string.definition_level2);
	                } else if (pixelValue < 1080) {
	                    tTxt = ResourceUtils.getString(R.string.definition_level3);
	                } else {
	                    tTxt = ResourceUtils.getString(R.string.definition_level4);
	                }
				
	                // Only list indexes 0 to 3 have a view, so the fifth entry and any after it
	                // are not shown.
	                switch(i) {
	                case 0:
	                    one.setVisibility(View.VISIBLE);
	                    one.setText(tTxt);
	                    break;
				    case 1:
				        two.setVisibility(View.VISIBLE);
				        two.setText(tTxt);
					    break;
				    case 2:
				        three.setVisibility(View.VISIBLE);
				        three.setText(tTxt);
					    break;
				    case 3:
				        four.setVisibility(View.VISIBLE);
				        four.setText(tTxt);
					    break;
				    default:
				        break;
				    }
                }
            }
			
			one.setOnClickListener(this);
			two.setOnClickListener(this);
			three.setOnClickListener(this);
			four.setOnClickListener(this);
		}
	}

	public interface OnEventListener {
		public void onClick(VideoSharpnessBean mClickedVideoSharpnessBean);
	}

	public void setData(List<VideoSharpnessBean> mData) {
		this.mData = mData;
	}

	public void setOnEventListener(OnEventListener onEventListener) {
		this.mOnEventListener = onEventListener;
	}

	/**
	 * The view id picks the list index, so mData must keep the order in which onCreate labelled
	 * the views.
	 */
	@Override
	public void onClick(View v) {
		VideoSharpnessBean mClickedVideoSharpnessBean = null;
		switch (v.getId()) {
		case R.id.definition_one:
			mClickedVideoSharpnessBean = mData.get(0);
			mOnEventListener.onClick(mClickedVideoSharpnessBean);
			dismiss();
			break;
		case R.id.definition_two:
			mClickedVideoSharpnessBean = mData.get(1);
			mOnEventListener.onClick(mClickedVideoSharpnessBean);
			dismiss();
			break;
		case R.id.definition_three:
			mClickedVideoSharpnessBean = mData.get(2);
			mOnEventListener.onClick(mClickedVideoSharpnessBean);
			dismiss();
			break;
		case R.id.definition_four:
			mClickedVideoSharpnessBean = mData.get(3);
			mOnEventListener.onClick(mClickedVideoSharpnessBean);
			dismiss();
			break;

		default:
			break;
		}
	}
}
