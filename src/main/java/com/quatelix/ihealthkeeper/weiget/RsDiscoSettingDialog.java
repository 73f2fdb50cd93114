/*
 * A full-screen popup that lists saved setting items as checkboxes in a grid and reports which
 * ones are chosen. A background task reads the item list as JSON from shared preferences, parses
 * it, stores it in dataList and then sets the grid adapter. A tap toggles an item's checkbox and
 * adds it to or removes it from checkedDataSet. The sure button merges in the saved items still
 * marked "1", marks them all "1", joins their nids with "||", sends the string through the API and
 * closes the popup.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.rs.MainDiscoSettingData;
import com.quatelix.ihealthkeeper.model.rs.MainDiscoSettingData.DiscoSettingItemData;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 发现界面Title设置弹出框
 */
public class RsDiscoSettingDialog extends PopupWindow{
	
	private View mView;// 弹出框视图
	private Context mContext;// 与控件绑定的activity
	/**
	 * These fields stay null until ViewUtils.inject fills them from mView in the constructor.
	 */
	@ViewInject(R.id.gv_disco_setting) GridView mGv;// gridView控件
	@ViewInject(R.id.tv_disco_setting_sure_btn) TextView mSureBtn;// 确定按钮标签
	
	private List<DiscoSettingItemData> dataList;// 数据
	/**
	 * Items checked by a tap land here; the sure button adds the items saved as "1" that are
	 * still checked.
	 */
	private Set<DiscoSettingItemData> checkedDataSet = new HashSet<DiscoSettingItemData>();
	
	/**
	 * 构造函数
	 * @param context
	 */
	public RsDiscoSettingDialog(Context context) {
		this(context,null);
	}
	
	/**
	 * 构造方法
	 * @param context
	 * @param contentView
	 */
	public RsDiscoSettingDialog(Context context, View contentView) {
		super(context);
		mView = contentView;
		this.mContext = context;
		// With no contentView given, this class inflates its own layout. Either view is injected;
		// it must hold the grid and the sure button.
		if(mView == null) {
			mView = View.inflate(mContext, R.layout.view_top_disco_setting, null);
		}
		// Injection must come before init and initListener, which use mGv; it also binds operate
		// to the sure button through @OnClick.
		ViewUtils.inject(this,mView);
		init();
		initData();
		initListener();
	}

	/**
	 * 初始化视图
	 */
	private void init() {
		this.setContentView(mView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimTop);
		// The background drawable goes with focusable; the 0x22 alpha lays a faint black tint over
		// the full-screen window.
		this.setBackgroundDrawable(new ColorDrawable(0x22000000));
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The grid stays empty until the task's onPostExecute sets the adapter. If the stored JSON
		// parses to null, the grid stays empty and dataList is never set.
		new DiscoSettingTask(mContext, mGv).execute();
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The inflated item view is itself the CheckBox, so this cast holds; the tap flips
				// it by hand.
				CheckBox cb = (CheckBox) view;
				cb.setChecked(!cb.isChecked());
				DiscoSettingItemData itemData = dataList.get(position);
				if(cb.isChecked()) {
					checkedDataSet.add(itemData);
				} else {
					// Unchecking clears the saved flag so that operate does not add the item back.
					// Checking leaves selected alone until operate sets it to "1".
					itemData.selected = "0";
					checkedDataSet.remove(itemData);
				}
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}
	
	/**
	 * 弹出框显示方法
	 */
	public void show(){
		if(mContext != null && mContext instanceof Activity) {
			// The popup drops down below the top bar of the owning Activity; with any other kind
			// of context nothing is shown.
			showAsDropDown(((Activity) mContext).findViewById(R.id.top_bar_disco));
		}
	}
	
	/**
	 * 数据适配器
	 */
	public static class DiscoSettingAdapter extends BaseAdapter {
		
		List<DiscoSettingItemData> dataList;
		Context context;
		
		public DiscoSettingAdapter(Context context, List<DiscoSettingItemData> result) {
			dataList = result;
			this.context = context;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null) {
				convertView = View.inflate(context, R.layout.view_top_disco_setting_item, null);
				holder = new ViewHolder();
				// The root of the item layout is the CheckBox, kept in the tag so recycled views
				// skip inflating.
				holder.mNameCb = (CheckBox) convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DiscoSettingItemData data = dataList.get(position);
			holder.mNameCb.setText(data.name);
			// Only the exact string "1" shows as checked; null or any other value shows as
			// unchecked.
			if("1".equals(data.selected)) {
				holder.mNameCb.setChecked(true);
			} else {
				holder.mNameCb.setChecked(false);
			}
			return convertView;
		}
	 }
	
	/**
	 * viewHolder
	 */
	static class ViewHolder {
		CheckBox mNameCb;
	}
	
	/**
	 * 读取本地保存的设置数据并填充到gridView
	 */
	class DiscoSettingTask extends AsyncTask<Void, Void, List<DiscoSettingItemData>>{
		
		private GridView gv;
		private Context context;

		public DiscoSettingTask(Context context, GridView gv) {
			this.context = context;
			this.gv = gv;
		}
		
		@Override
		protected List<DiscoSettingItemData> doInBackground(Void... params) {
			String discoSettingInfoJson = SharedPreUtil.getInterestContent();
			MainDiscoSettingData data = JsonUtil.json2Bean(discoSettingInfoJson, MainDiscoSettingData.class);
			if(data != null) {
				// The outer dataList is set here as well as returned, so taps and operate index
				// the same list the adapter shows.
				dataList = data.lists;
				return dataList;
			} else {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(List<DiscoSettingItemData> result) {
			if(null != result) {
				gv.setAdapter(new DiscoSettingAdapter(context, result));
			}
				
		}
	}
	
	/**
	 * 点击确定按钮
	 * @param view
	 */
	@OnClick(R.id.tv_disco_setting_sure_btn) void operate(View view) {
		// Example: saved items A and B are "1", the user unchecks B (now "0") and checks C, so the
		// set becomes {A, C}.
		if (dataList != null) {
			for (DiscoSettingItemData data : dataList) {
				if ("1".equals(data.selected)) {
					checkedDataSet.add(data);
				}
			}
		}
		LogUtil.d("gyw :" + checkedDataSet.toString());
		final StringBuilder sb = new StringBuilder();
		for (DiscoSettingItemData data : checkedDataSet) {
			data.selected = "1";
			sb.append(data.nid + "||");
		}
		if(!TextUtils.isEmpty(sb.toString())) {
			// This strips the trailing "||", so "3||7||" becomes "3||7". With nothing chosen the
			// string stays empty and is still sent. HashSet order is not fixed, so the nids can
			// arrive in any order.
			sb.delete(sb.length() - 2, sb.length());
		}
		RsHealthApi.reportDiscoSettingData(sb.toString(),new BaseRequestCallBack() {
			@Override
			public void onSuccess(String json) {
				// The reply is parsed as a plain Object, and the result is not used.
				JsonUtil.json2Bean(json, Object.class);
			}
		});
		// The popup closes as soon as the request is sent, without waiting for the reply.
		dismiss();
	}
}
