/*
 * Shows one health type's measurement history as a paged pull-to-refresh list, with buttons to
 * measure with a device or to enter data by hand. onRefresh and onLoadMore set pageIndex and the
 * isRefresh flag and then request a page. handleData later replaces or appends rows in
 * mHealthCountDataList, switches load-more on or off, and creates or refreshes the adapter. Single
 * measurements posted on EventBus between onCreate and onDestroy are inserted at the top of the
 * same list. The adapter reads that list by reference, so each change to it is followed by
 * notifyDataSetChanged or setAdapter.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.activitys.rs.MineDevContainerActivity;
import com.quatelix.ihealthkeeper.model.rs.HealthCountAllData;
import com.quatelix.ihealthkeeper.refresh.XListView;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthBloodpressureTTDeviceManager;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthDeviceManager;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthTempGMDeviceManager;
import com.quatelix.ihealthkeeper.weiget.RsEmptyView;
import com.quatelix.ihealthkeeper.weiget.RsListViewOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HealthAllCountFragment extends BaseHealthCountFragment implements XListView.IXListViewListener{
	@ViewInject(R.id.lv_health_all_count)
	XListView mListView ;
	@ViewInject(R.id.ll_bottom_btn_health_all_count)
	LinearLayout mBottomLl ;
	@ViewInject(R.id.tv_divice_test_health_all_count)
	TextView mDeviceTestTv ;
	@ViewInject(R.id.tv_input_data_health_all_count)
	TextView mInputDataTv ;
	
	/**
	 * Added beside the list in initView. It is only attached through setEmptyView once a load
	 * leaves the merged list empty.
	 */
	private RsEmptyView mEmptyView ;
	
	/**
	 * True means the next handleData call replaces the list, and false means it appends. It starts
	 * true, so the first page replaces.
	 */
	private boolean isRefresh = true;
	
	/**
	 * The adapter holds this same list, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	List<HealthCountAllData.HealthCountData>  mHealthCountDataList = new ArrayList<HealthCountAllData.HealthCountData>() ;
	
	private HealthAllCountAdatpter adatpter ;
	
	/**
	 * Device test goes through diviceTest. Manual input opens the input page with the health type
	 * under arg_param1, but for weight it is stopped with a toast while SharedPreUtil reports a
	 * body height of 0.
	 */
	@OnClick({R.id.tv_divice_test_health_all_count,R.id.tv_input_data_health_all_count})
	void openActivity(View v) {
		switch (v.getId()) {
		case R.id.tv_divice_test_health_all_count:
			diviceTest() ;
			break;

		case R.id.tv_input_data_health_all_count:
			if("weight".equals(mHealthType) && 0 == SharedPreUtil.getBodyHight()){
				ToastUtil.showShortToast(UiUtil.getContext(), "请完善身高信息");
				return ;
			}
			Bundle bundle = new Bundle() ;
			bundle.putString("arg_param1", mHealthType);
			HealthContainerActivity.startA(bundle, HealthContainerActivity.HealthPageType.HEALTH_INPUT_DATA_FRAGMENT);
			break;
		}
		
	}
	
	/**
	 * Puts code under ARG_PARAM1 and the health type under ARG_PARAM2 in the fragment arguments,
	 * which Android keeps when it re-creates the fragment.
	 */
	public static BaseHealthCountFragment instance(String code, String healthType) {
		BaseHealthCountFragment fragment = new HealthAllCountFragment();
		Bundle arg = new Bundle();
		arg.putString(ARG_PARAM1, code);
		arg.putString(ARG_PARAM2, healthType);
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	protected View initContentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_health_all_count, null);
		return view;
	}

	@Override
	protected void initView() {
		// 心电不需要手动录数据
		if("ECG".equals(mHealthType)){
			mInputDataTv.setVisibility(View.GONE);
			// With the input button gone, the device test button gets a different background
			// drawable.
			mDeviceTestTv.setBackgroundResource(R.drawable.xy_05_02_button_selector_dl);
		}
		// Sets the default device type for this page: device_ef700b4 for weight and device_pc304
		// for every other type. diviceTest may overwrite it later.
		if("weight".equals(mHealthType)){
			mDeviceType = "device_ef700b4" ;
		}else{
			mDeviceType = "device_pc304" ;
		}
		// The empty view's text depends on mDateType. It starts hidden and is added to the list's
		// parent, because ListView.setEmptyView only toggles a view that is already in the layout.
		mEmptyView = new RsEmptyView(mContext);
		mEmptyView.setContentDiscByDateTypeWithHelath(mDateType);
		mEmptyView.setVisibility(View.GONE);
		((ViewGroup)mListView.getParent()).addView(mEmptyView);
	
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		mListView.setXListViewListener(this);
		
		// Passes the footer height in pixels, together with the bottom button bar, to
		// RsListViewOnScrollListener.
		int footerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.health_footer_height);
		mListView.setOnScrollListener(new RsListViewOnScrollListener(mBottomLl,footerHeight));
	}

	/**
	 * Picks a device by health type and opens the device test page if that device reports
	 * connected. The checks run in order, and each success returns. Blood pressure tries
	 * device_bp_88a and temperature tries device_dt_8861; both then fall through to the
	 * device_pc304 check used by every non-weight type. Weight skips every check, so it always
	 * reaches the dialog. Each branch writes mDeviceType, so unconnected blood pressure leaves it
	 * as device_pc304.
	 */
	private void diviceTest() {
		if ("bloodPressure".equals(mHealthType)) {
			mDeviceType = "device_bp_88a" ;
			if(RsHealthBloodpressureTTDeviceManager.getInstance().isConnectDevices(mDeviceType)){
				Bundle bundle = new Bundle() ;
				bundle.putString("arg_param1", mHealthType);
				bundle.putString("arg_param2", mDeviceType);
				HealthContainerActivity.startA(bundle, HealthContainerActivity.HealthPageType.HEALTH_DEVICE_TEST_FRAGMENT);
				// Only the blood pressure path calls start on its manager, after the test page has
				// been launched.
				RsHealthBloodpressureTTDeviceManager.getInstance().start() ;
				return;
			}
		}
		if ("temperature".equals(mHealthType)) {
			mDeviceType = "device_dt_8861" ;
			if(RsHealthTempGMDeviceManager.getInstance().isConnectDevices(mDeviceType)){
				Bundle bundle = new Bundle() ;
				bundle.putString("arg_param1", mHealthType);
				bundle.putString("arg_param2", mDeviceType);
				HealthContainerActivity.startA(bundle, HealthContainerActivity.HealthPageType.HEALTH_DEVICE_TEST_FRAGMENT);
				return;
			}
		}
		if (!"weight".equals(mHealthType)) {
			mDeviceType = "device_pc304" ;
			if(RsHealthDeviceManager.isConnectDevices(mDeviceType)){
				Bundle bundle = new Bundle() ;
				bundle.putString("arg_param1", mHealthType);
				bundle.putString("arg_param2", mDeviceType);
				HealthContainerActivity.startA(bundle, HealthContainerActivity.HealthPageType.HEALTH_DEVICE_TEST_FRAGMENT);
				return;
			}
		}
		
		
		 //否则没有连接,弹出对话框,去设备连接页面
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("\r\n没有连接设备，点击\"确定\"去连接设备\r\n");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 去设备页面
				Bundle bundle  = new Bundle() ;
				bundle.putString("arg_param1", mHealthType);
				MineDevContainerActivity.startA(bundle, MineDevContainerActivity.MineDevPageType.MINE_MY_DIVECE_FRAGMENT);
			}
		});
		// A null listener means Cancel just dismisses the dialog.
		builder.setNegativeButton("取消", null);
		builder.show() ;
	}

	/**
	 * Receives one loaded page. The adapter is created on the first call and reused after that.
	 * stopLoad then ends whichever loading indicator was showing.
	 */
	@Override
	public void handleData(List<HealthCountAllData.HealthCountData> healthCountList) {

		// isRefresh is set by onRefresh or onLoadMore before the request, so it must be read before
		// the new data is merged.
		if(isRefresh){
			mHealthCountDataList.clear();
		}
		mHealthCountDataList.addAll(healthCountList);
		
		
		// A page with fewer than 10 rows is taken as the last one. For example, 10 rows keep
		// pull-to-load on and 7 rows turn it off.
		if(healthCountList.size()<10){
			mListView.setPullLoadEnable(false);
		}else{
			mListView.setPullLoadEnable(true);
		}
		
		// Only the merged list decides this, so an empty page appended to a non-empty list does
		// not show the empty view.
		if(mHealthCountDataList.size() == 0){
			mListView.setEmptyView(mEmptyView);
		}
		
		if(adatpter == null){
			adatpter = new HealthAllCountAdatpter(mContext,mHealthCountDataList,mHealthType) ;
			mListView.setAdapter(adatpter) ;
		}else{
			adatpter.notifyDataSetChanged();
		}
		
		stopLoad();
	}
	
	@Override
	public void onRefresh() {
		// Restarts at page 1, and marks the coming result to replace the list.
		pageIndex = 1 ;
		isRefresh = true ;
		p.getDataFromServer(String.valueOf(pageIndex),mDateType,mHealthType);
	}

	@Override
	public void onLoadMore() {
		// Advances the page before requesting it. The result will be appended.
		pageIndex ++ ;
		isRefresh = false ;
		p.getDataFromServer(String.valueOf(pageIndex),mDateType,mHealthType);
	}
	

	/**
	 * Stops both indicators, since handleData does not say which one ran. Then it stamps the
	 * header with the current time formatted by TransfUtil.
	 */
	public void stopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(TransfUtil.formatTime(System.currentTimeMillis()));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(" mainhelath  oncreate ");
		// Registering here and unregistering in onDestroy keeps events arriving while the fragment
		// is off screen, as long as it has not been destroyed.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(" mainhelath  onDestroy ");
		EventBus.getDefault().unregister(this) ;
	}
	
	/**
	 * EventBus calls this on the main thread for each posted HealthCountData. Only records whose
	 * hid matches this page's health type are prepended, so the newest one appears first.
	 */
	public void onEventMainThread(HealthCountAllData.HealthCountData healthCountData){
		if(healthCountData.hid.equals(mHealthType)){
			mHealthCountDataList.add(0, healthCountData) ;
			if(adatpter == null){ // the first page failed to load
				mListView.setAdapter(adatpter = new HealthAllCountAdatpter(mContext,mHealthCountDataList,mHealthType));
			}
			adatpter.notifyDataSetChanged();
			LogUtil.d(" 刷新全部  mHealthCountDataList : "+mHealthCountDataList);
		}
	}
	

	/**
	 * Caches a row's views so that recycled rows skip findViewById.
	 */
	static class ViewHolder{
		TextView judgeTv ;
		TextView dateTv ;
		TextView value1Tv ;
		TextView unit1Tv ;
		
		TextView value2Tv ;
		TextView unit2Tv ;
		TextView valueTv ;
		TextView unitTv ;
		RelativeLayout count1Rl ;
	}
	
	/**
	 * Shows the fragment's list without copying it. healthType is fixed when the adapter is built.
	 */
	class HealthAllCountAdatpter extends BaseAdapter{
		private LayoutInflater infalter ;
		private List<HealthCountAllData.HealthCountData> list ;
		private String healthType;
		public HealthAllCountAdatpter(Context context,List<HealthCountAllData.HealthCountData> list,String healthType) {
			infalter = LayoutInflater.from(context);
			this.list = list ;
			this.healthType = healthType ;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if(convertView == null){
				convertView = infalter.inflate(R.layout.item_lv_health_all_count, parent, false);
				holder = new ViewHolder() ;
				holder.judgeTv = (TextView) convertView.findViewById(R.id.tv_item_health_all_count_judge);
				holder.dateTv = (TextView) convertView.findViewById(R.id.tv_item_health_all_count_date);
				holder.value1Tv = (TextView) convertView.findViewById(R.id.tv_item_health_all_count_value1);
				holder.unit1Tv = (TextView) convertView.findViewById(R.id.tv_item_health_all_count_unit1);
				holder.value2Tv = (TextView) convertView.findViewById(R.id.tv_item_health_all_count_value2);
				holder.unit2Tv = (TextView) convertView.findViewById(R.id.tv_item_health_all_count_unit2);
				holder.valueTv = (TextView) convertView.findViewById(R.id.tv_item_health_all_count_value);
				holder.unitTv = (TextView) convertView.findViewById(R.id.tv_item_health_all_count_unit);
				holder.count1Rl = (RelativeLayout) convertView.findViewById(R.id.rl_item_health_all_count1) ;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			HealthCountAllData.HealthCountData data =  list.get(position);
			
			holder.judgeTv.setText(data.judge);
			holder.dateTv.setText(TransfUtil.formatHealthAllCountTime(data.time)) ;
			// Values are split on "/". For blood pressure, "120/80" gives value 120 and value2 80,
			// both with the same unit. Other types show only the first part, and types outside the
			// switch get no unit.
			String[] valueArr = data.value.split("/");
			
			
			// These defaults are reset on every call because rows are recycled. Without them, a
			// reused row would keep the previous row's second value.
			String value2 = "";
			String unit2 = "";
			
			String value = valueArr[0];
			String unit = "";
			holder.count1Rl.setVisibility(View.GONE);
			
			switch (healthType) {
			case  "bloodPressure":
				value = valueArr[0];
				value2 = valueArr[1];
				unit = UiUtil.getString(R.string.rs_main_health_bloodPressure_unit);
				unit2 = unit ;
				break;
			case  "oxygen":
				value = valueArr[0];
				unit = UiUtil.getString(R.string.rs_main_health_oxygen_unit);
				break;
			case  "weight":
				value = valueArr[0];
				unit = UiUtil.getString(R.string.rs_main_health_weight_unit);
				break;
			case  "bloodGlucose":
				value = valueArr[0];
				unit = UiUtil.getString(R.string.rs_main_health_bloodGlucose_unit);
				break;
			case  "ECG":
				value = valueArr[0];
				unit = UiUtil.getString(R.string.rs_main_health_ECG_unit);
				break;
			case  "temperature":
				value = valueArr[0];
				unit = UiUtil.getString(R.string.rs_main_health_temperature_unit);
				break;
			default:
				break;
			}
			
			holder.valueTv.setText(value);
			holder.unitTv.setText(unit);
			holder.value2Tv.setText(value2);
			holder.unit2Tv.setText(unit2);
			
			// The value1/unit1 pair is always cleared and count1Rl always hidden in this list.
			holder.value1Tv.setText("");
			holder.unit1Tv.setText("");
			
			return convertView;
		}
		
	}
}
