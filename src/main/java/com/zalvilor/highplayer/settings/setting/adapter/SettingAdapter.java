/*
 * Renders a mixed settings list in which each element's class picks the row layout.
 * GroupSettingItem becomes a header, ChildSettingItem a tappable row with a value on its right,
 * and SwitchSettingItem a row with a slide switch. getItemViewType maps these classes to 0, 1 and
 * 2, and onCreateViewHolder and onBindViewHolder use the same numbers to inflate and cast. Taps on
 * child rows go to the registered listener. Switch changes are written straight to the "setting"
 * preferences, with extra download and analytics handling for two keys.
 */
package com.zalvilor.highplayer.settings.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.highplayer.base.utils.CacheUtils;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.base.utils.FileSizeUtils;
import com.zalvilor.highplayer.base.utils.StorageSizeUtils;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.settings.setting.bean.ChildSettingItem;
import com.zalvilor.highplayer.settings.setting.bean.GroupSettingItem;
import com.zalvilor.highplayer.settings.setting.bean.SwitchSettingItem;
import com.zalvilor.highplayer.settings.setting.view.SlideSwitchButton;
import com.zalvilor.highplayer.videodownload.DownloadHelper;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;

import java.util.List;

/**
 * 设置适配器
 * 
 * 
 */
public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected static final String TAG = SettingAdapter.class.getSimpleName();
	private Context context;

	private LayoutInflater inflater;

	/**
	 * Kept as the list passed to the constructor; the class of each element decides its row's view
	 * type.
	 */
	private List<Object> items;

	private OnItemClickListener listener;

	public SettingAdapter(Context context, List<Object> items) {

		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {

		return items.size();
	}

	@Override
	public int getItemViewType(int position) {

		// Picks the view type from the element's class. For example, a GroupSettingItem at
		// position 3 yields 0, and binding then casts that holder to GroupItemViewHolder.
		return items.get(position) instanceof GroupSettingItem ? 0
				: items.get(position) instanceof ChildSettingItem ? 1
						: items.get(position) instanceof SwitchSettingItem ? 2
								: super.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder viewHolder = null;
		View view = null;
		if (viewType == 0) {
			view = inflater.inflate(R.layout.layout_item_setting_group, parent,
					false);
			viewHolder = new GroupItemViewHolder(view);
		} else if (viewType == 1) {
			view = inflater.inflate(R.layout.layout_item_setting_child, parent,
					false);
			viewHolder = new ChildItemViewHolder(view);
		} else if (viewType == 2) {
			view = inflater.inflate(R.layout.layout_item_setting_toggle, parent,
					false);
			viewHolder = new SwitchItemViewHolder(view);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

		int type = getItemViewType(position);
		final Object item = items.get(position);
		switch (type) {
		case 0:
			GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) holder;
			GroupSettingItem groupSettingItem = (GroupSettingItem) item;
			if (null != groupSettingItem) {
				groupItemViewHolder.titleText.setText(groupSettingItem.title);
				// Header rows flagged with showStorageInfo replace their title with the external
				// available size, a slash and the total size. Each size is formatted by
				// FileSizeUtils and inserted into the information string.
				if(groupSettingItem.showStorageInfo){
					groupItemViewHolder.titleText.setTextColor(ResourceUtils.getColor(R.color.local_video_msg));
					String storageSizes = FileSizeUtils.formatFileSize(StorageSizeUtils.getExternalAvailableSize())
							+ "/"
							+ FileSizeUtils.formatFileSize(StorageSizeUtils.getExternalTotalSize());
					groupItemViewHolder.titleText.setText(String.format(ResourceUtils.getString(R.string.setting_item_child_information), storageSizes));
				}else{
					// The color is reset on every bind because a recycled header may previously
					// have shown storage info in the message color.
					groupItemViewHolder.titleText.setTextColor(ResourceUtils.getColor(R.color.setting_item_group));
				}
			}
			break;
		case 1:
			final ChildItemViewHolder childItemViewHolder = (ChildItemViewHolder) holder;
			final ChildSettingItem childSettingItem = (ChildSettingItem) item;
			if (null != childSettingItem) {
				childItemViewHolder.titleText.setText(childSettingItem.title);
				// The clear-cache row is recognized by its localized title. It shows the current
				// cache size right-aligned, and INVISIBLE hides the arrow while keeping its space.
				if(ResourceUtils.getString(R.string.setting_item_child_clear_cache).equals(childSettingItem.title)){
					childItemViewHolder.valueText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
					childItemViewHolder.valueText.setText(getCacheSize());
					childItemViewHolder.arrowIcon.setVisibility(View.INVISIBLE);
				} else {
					childItemViewHolder.arrowIcon.setVisibility(View.VISIBLE);
					childItemViewHolder.valueText.setText(childSettingItem.value);
				}
			}

			// Every child row, including the clear-cache row, passes its item to the listener;
			// nothing happens when no listener is set.
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (listener != null) {
						listener.onItemClick(childSettingItem);
					}
				}
			});
			break;
		case 2:

			final SwitchItemViewHolder switchItemViewHolder = (SwitchItemViewHolder) holder;
			final SwitchSettingItem switchSettingItem = (SwitchSettingItem) item;
			if (null != switchSettingItem) {
				switchItemViewHolder.titleText.setText(switchSettingItem.title);
				// The old listener is removed before the state is restored. Otherwise, setting the
				// value on a recycled holder would write preferences or cancel downloads for the
				// item that row showed before.
				switchItemViewHolder.switchButton.setOnCheckedChangeListener(null);
				// Unboxes the Boolean field, so checked must be non-null by the time the row is
				// bound.
				switchItemViewHolder.switchButton.setCheckedImmediately(switchSettingItem.checked);
				switchItemViewHolder.switchButton
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

								// Keeps the item in step with the switch so that a later rebind
								// restores the new state.
								switchSettingItem.checked = isChecked;

								// One PrefsHelper on the "setting" file is created at the first
								// toggle and then shared by all switch rows.
								if(prefs == null){
									prefs = new PrefsHelper("setting");
								}

								prefs.putBoolean(switchSettingItem.key, isChecked);

								// The key is dereferenced here, so every SwitchSettingItem needs a
								// non-null key.
								if (switchSettingItem.key.equals("allowNoWifiDownload")) {

									// 是否允许无wifi下载下载
									int netIndex = isChecked ? 0 : 1;
									// Switching on gives netIndex 0 and switching off gives 1, and
									// that index is handed to cancelDownload.
									DownloadHelper.cancelDownload(netIndex);

									NLog.e(TAG, "netIndex", netIndex);
								}

								if (switchSettingItem.key.equals("filterShortVideo")) {

									// report toggling of the short video filter switch
									PageEvent pageEvent = new PageEvent("5001",
											"5003", "9", "2");
									// Sent on every change of this switch, on or off, with fixed
									// identifier strings.
									DataReporter.getReporter().report(pageEvent);
								}
							}
						});
			}
			break;
		default:
			break;
		}
	}

	public String getCacheSize(){

		// Falls back to an empty string when CacheUtils throws, so the clear-cache row shows no
		// value instead of failing the bind.
		String size = "";

		try {
			size = CacheUtils.getCacheSize(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return size;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {

		this.listener = listener;
	}

    /**
     * Created lazily by the switch listener and stays null until the first toggle.
     */
    private PrefsHelper prefs = null;

	public class GroupItemViewHolder extends RecyclerView.ViewHolder {

		private TextView titleText;

		public GroupItemViewHolder(View itemView) {

			super(itemView);

			titleText = itemView.findViewById(R.id.setting_text_group);
		}
	}

	public class ChildItemViewHolder extends RecyclerView.ViewHolder {

		private ImageView arrowIcon;

		private TextView titleText;

		/**
		 * 值/帮助文字
		 */
		private TextView valueText;

		public ChildItemViewHolder(View itemView) {

			super(itemView);

			titleText = itemView.findViewById(R.id.setting_item_left_text);
			valueText = itemView.findViewById(R.id.setting_item_right_text);
			arrowIcon = itemView.findViewById(R.id.setting_item_right_arrow);
		}
	}

	public class SwitchItemViewHolder extends RecyclerView.ViewHolder {

		private TextView titleText;

		private SlideSwitchButton switchButton;

		public SwitchItemViewHolder(View itemView) {
			
			super(itemView);

			titleText = itemView.findViewById(R.id.setting_item_switch_text);
			switchButton = itemView.findViewById(R.id.slide_switch);
		}
	}

	public interface OnItemClickListener {

		void onItemClick(ChildSettingItem item);
	}
}
