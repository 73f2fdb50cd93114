/*
 * Lists download tasks that are not yet installed and lets the user act on them or delete them.
 * initData registers with the EventBus and starts a background load of every record in the
 * waiting, downloading, paused, error or completed state. Each record is converted to an AppInfo
 * in the shared appInfoList, which backs a manage-type adapter. Rows leave that list when a
 * DownloadInfo is posted or when a delete confirmed in a dialog finishes. A row's delete button
 * posts its app id as a String, which opens that dialog. The adapter observes the download manager
 * only between onResume and onPause.
 */
package com.quatelix.ihealthkeeper.software;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.model.AppListBean.AppInfo;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AppManageActivity2 extends RsBaseActivity {

	private ListView mListView;
	
	private ManagerAdapter managerAdapter;
	
	 private DownloadManager mDownloadManager;
	 private List<DownloadInfo> downloadInfoList;
	 /**
	  * Rows shown by the adapter; it stays null when the load found no task, which the
	  * DownloadInfo handler checks before using it.
	  */
	 private List<AppInfo> appInfoList;
	 public RelativeLayout mEmptyView;
	@Override
	public void initContentView() {
		setContentView(R.layout.app_task_fragment);
	}
	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.task_lv);
		// 先将 emptyView 添加到同级的 ViewGroup中（为了后续使用 lv.setEmptyView要求）
		mEmptyView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.view_no_data, (ViewGroup) mListView.getParent(), false);
		TextView tvNoData = (TextView) mEmptyView
				.findViewById(R.id.tv_no_data);
		tvNoData.setText("暂时没有下载任务\r\n    快去下载吧!");
		// Stays hidden until hintView hands it to the list; AdapterView then shows it while the
		// adapter is missing or empty.
		mEmptyView.setVisibility(View.GONE);
		((ViewGroup) mListView.getParent()).addView(mEmptyView);
		setTitle("下载管理");
		
	}
	
	@Override
	public void initListener() {
		
	}
	
	@Override
	public void initData() {
		EventBus.getDefault().register(this);
		ManagerTask managerTask = new ManagerTask();
		managerTask.execute();
	}
	
	/**
	 * Runs on the main thread for each posted DownloadInfo, such as those the install receiver
	 * posts. Removal matches through AppInfo equality, because the clone is a new object.
	 */
	public void onEventMainThread(DownloadInfo downloadInfo){
		// 列表尚未加载或没有任务时无需处理
		if(appInfoList == null || managerAdapter == null){
			return;
		}
		AppInfo appInfo = AppInfo.clone(downloadInfo);
		appInfoList.remove(appInfo);
		managerAdapter.notifyDataSetChanged();
		// When the last row goes, the empty view is attached so the list shows it.
		if(appInfoList.isEmpty()){
			hintView();
		}
	}
	
	
	class ManagerTask extends AsyncTask<Void, Void, List<AppInfo>>{

		@Override
		protected void onPreExecute() {
			
		};
		
		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			// Only these five states count as tasks, so records in the normal or opened state
			// never appear here.
			downloadInfoList = DownloadDao.findAllConditionStatus(DownloadManager.STATE_WAITING, DownloadManager.STATE_DOWANLODING,
					DownloadManager.STATE_PAUSE, DownloadManager.STATE_ERROR, DownloadManager.STATE_COMPULE);
			// An empty result returns null rather than an empty list, and appInfoList stays null;
			// onPostExecute then shows the empty view.
			if(!downloadInfoList.isEmpty()){
				appInfoList = new ArrayList<AppInfo>();
				for (DownloadInfo downloadInfo : downloadInfoList) {
					AppInfo appInfo = AppInfo.clone(downloadInfo);
					appInfoList.add(appInfo);
				}
				return appInfoList;
			}
			return null;
			
		}
		
		@Override
		protected void onPostExecute(List<AppInfo> result) {
			if(result!= null){
				// Only the first successful load creates the adapter and starts observing; a later
				// run only calls notifyDataSetChanged on the existing adapter.
				if(managerAdapter == null){
					managerAdapter = new ManagerAdapter(mListView, result);
					mListView.setAdapter(managerAdapter);
					managerAdapter.startObser();
				}else{
					managerAdapter.notifyDataSetChanged();
				}
			}else {
				// 空布局显示
				hintView();
			}
		};
		@Override
		protected void onCancelled() {
			ToastUtil.showShortToast(UiUtil.getContext(),
					"请稍后再试...");
			super.onCancelled();
		}
		
	}
	private  void hintView(){
		// 空布局显示
		mListView.setEmptyView(mEmptyView);
	}

	private class ManagerAdapter extends DiscoSoftwareAdapter{

		public ManagerAdapter(ListView listView, List<AppInfo> list) {
			super(listView, list,ShowType.MANAGE);
		}
		
	}
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * Receives the app id posted by a row's delete button. The record is read from DownloadDao on
	 * the main thread and wrapped in a one-item list for the confirmation dialog.
	 */
	public void onEventMainThread(String app_id) {
		DownloadInfo downloadInfo = DownloadDao.get(app_id);
		List<DownloadInfo> dInfoList = new ArrayList<DownloadInfo>();
		dInfoList.clear();
		dInfoList.add(downloadInfo);
		showDeleteDialog(dInfoList);
	}
	
	private void showDeleteDialog(final List<DownloadInfo> downloadInfoList) {
		String appName = "所有";
		// With exactly one record, the message names that app; any other size keeps the generic
		// label.
		if(downloadInfoList.size() == 1){
			appName = downloadInfoList.get(0).appName;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否清除 " + appName + " 任务记录和安装包?");
		builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion runs only after the user confirms; the negative button just closes the
				// dialog.
				DeleteAllTask deleteAllTask = new DeleteAllTask(downloadInfoList);
				deleteAllTask.execute();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	} 
	class DeleteAllTask extends AsyncTask<Void, Void, List<AppInfo>>{
		
		private List<DownloadInfo> downloadInfoList;
		public DeleteAllTask(List<DownloadInfo> downloadInfoList){
			this.downloadInfoList = downloadInfoList;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			// Each task is cancelled through the download manager. Its row leaves the list backing
			// the adapter on the main thread, in onPostExecute, where the adapter is notified.
			for (DownloadInfo downloadInfo : downloadInfoList) {
				AppInfo appInfo = AppInfo.clone(downloadInfo);
				// The manager singleton is fetched on first use and kept in the activity field.
				if (mDownloadManager == null) {
					mDownloadManager = DownloadManager.getInstance();
				}
				mDownloadManager.cancel(appInfo);
			}
			
			
			return appInfoList;
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			for (DownloadInfo downloadInfo : downloadInfoList) {
				// Rows are matched through AppInfo.clone and equality, as in the DownloadInfo
				// handler.
				result.remove(AppInfo.clone(downloadInfo));
			}
			managerAdapter.notifyDataSetChanged();
			if(result.isEmpty()){
				// 空布局显示
				hintView();
			}
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter exists only after a successful load. When it does, it re-registers as
		// observer and redraws, because callbacks made while paused were not received.
		if (managerAdapter != null) {
			managerAdapter.startObser();
			managerAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (managerAdapter != null) {
			// Stops observing so download callbacks don't refresh the rows of a paused screen.
			managerAdapter.stopObser();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the register call made in initData.
		EventBus.getDefault().unregister(this);
	}
}
