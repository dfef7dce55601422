/*
 * Shows a popup of sort and action options above a given view and reports the chosen option to a
 * listener as an integer. The constructor inflates the layout and wires all four option rows.
 * Before each showAt call the caller sets folderMode and sortOrder, which decide which rows are
 * visible. showAt then measures the content and positions the popup from that measured height, and
 * each click notifies the listener and dismisses.
 */
package com.zalvilor.highplayer.localvideo.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;

public class ShowTypePopup extends PopupWindow implements View.OnClickListener {

    private final String logTag = ShowTypePopup.class.getSimpleName();

    private Context context;
    private View contentView;

    private LinearLayout timeOption;
    private LinearLayout sizeOption;
    private LinearLayout folderOption;
    private LinearLayout deleteOption;

    private OnSortTypeListener sortTypeListener;

    private int contentWidth;
    private int contentHeight;

    /**
     * Set before showAt. When true, only the size and time rows are shown.
     */
    private boolean folderMode;

    /**
     * Read by showAt outside folder mode to choose which of the time and size rows to hide.
     */
    private String sortOrder;

    public ShowTypePopup(Context context){
        super(context);
        this.context = context;
        initViews();
    }

    public  void setFolderMode(boolean folderMode){
        this.folderMode = folderMode;
    }

    public void setSortOrder(String order){
        this.sortOrder = order;
    }

    /**
     * Called from the constructor. The popup wraps its content and is focusable, so it receives
     * touch and key events, including back, while shown.
     */
    public void initViews(){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_dialog_show_type,null);

        setContentView(contentView);

        sizeOption = contentView.findViewById(R.id.linear_type_size);
        timeOption = contentView.findViewById(R.id.linear_type_time);
        folderOption = contentView.findViewById(R.id.linear_type_folder);
        deleteOption = contentView.findViewById(R.id.linear_type_delete);

        sizeOption.setOnClickListener(this);
        timeOption.setOnClickListener(this);
        folderOption.setOnClickListener(this);
        deleteOption.setOnClickListener(this);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.show_type_popup_bg)));
    }

    public void showAt(View displayView){
        if(folderMode){
            folderOption.setVisibility(View.GONE);
            deleteOption.setVisibility(View.GONE);
            sizeOption.setVisibility(View.VISIBLE);
            timeOption.setVisibility(View.VISIBLE);
        }else{
            // One of the time and size rows is hidden depending on sortOrder. If neither branch is
            // taken, both rows keep the visibility left by the previous show.
            if(sortOrder == "sort_time"){
                timeOption.setVisibility(View.GONE);
                sizeOption.setVisibility(View.VISIBLE);

            }else if(sortOrder == "sort_size"){
                sizeOption.setVisibility(View.GONE);
                timeOption.setVisibility(View.VISIBLE);

            }

            folderOption.setVisibility(View.VISIBLE);
            deleteOption.setVisibility(View.VISIBLE);
        }

        // Measuring comes after the visibility changes, so GONE rows are left out of
        // contentHeight.
        measureContent();

        // When the anchor is GONE, the popup is shown at offset 0,0 with no gravity instead of
        // being placed relative to it.
        if(displayView.getVisibility()==View.GONE){
            showAtLocation(displayView,Gravity.NO_GRAVITY,0,0);
        }else{
            int [] location = new int[2];
            displayView.getLocationOnScreen(location);

            // The y offset puts the popup's bottom edge at the anchor's top. An anchor at screen y
            // 1500 with a 400-pixel content height gives y 1100. END gravity with the padding
            // dimension keeps the popup inset from the right edge.
            showAtLocation(displayView,Gravity.TOP|Gravity.END, ResourceUtils.getDimensionOffset(R.dimen.local_video_show_type_padding_right), location[1] - contentHeight);
        }
    }

    private void measureContent(){
        // UNSPECIFIED for both dimensions lets the content report its natural size with no parent
        // limit.
        contentView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        contentWidth = contentView.getMeasuredWidth();
        contentHeight = contentView.getMeasuredHeight();
    }

    @Override
    public void onClick(View v) {
        // The codes sent are folder 1, time 2, size 3 and delete 4. The popup dismisses after
        // notifying, and with no listener it only dismisses.
        switch (v.getId()){
            case R.id.linear_type_size:
                NLog.e(logTag,"linear_type_size");
                if(sortTypeListener!=null)
                    sortTypeListener.onSortTypeSelected(3);
                dismiss();
                break;
            case R.id.linear_type_time:
                NLog.e(logTag,"linear_type_time");
                if(sortTypeListener!=null)
                    sortTypeListener.onSortTypeSelected(2);
                dismiss();
                break;
            case R.id.linear_type_folder:
                NLog.e(logTag,"linear_type_folder");
                if(sortTypeListener!=null)
                    sortTypeListener.onSortTypeSelected(1);
                dismiss();
                break;

            case R.id.linear_type_delete:
                NLog.e(logTag,"linear_type_delete");
                if(sortTypeListener!=null)
                    sortTypeListener.onSortTypeSelected(4);
                dismiss();
                break;
        }
    }

    public void setOnSortTypeListener(OnSortTypeListener listener){
        this.sortTypeListener = listener;
    }

    public interface OnSortTypeListener{
        void onSortTypeSelected(int sortType);
    }
}
