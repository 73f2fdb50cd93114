/*
 * Runs app downloads as one shared instance, keeping each app's progress in a DownloadInfo record
 * stored through DownloadDao and reporting every change to registered observers. download() loads
 * or creates the record and fetches the query-id record for the package if none is stored. When
 * the record is normal, failed or paused, it sets the state to waiting and starts a DownloadTask,
 * kept in a map by app_id. The task's callbacks move the record through downloading to complete or
 * error, saving and notifying at each step. pause, cancel and install act on the same record, and
 * EventBus DownloadInfo events are passed on to observers after registerEventBus.
 */
package com.quatelix.ihealthkeeper.software;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.model.AppDownloadBean;
import com.quatelix.ihealthkeeper.model.AppListBean.AppInfo;
import com.quatelix.ihealthkeeper.utils.FileUtil;
import com.quatelix.ihealthkeeper.utils.HealthKeeperApi;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.NetWorkUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 显示、下载、暂停、安装、打开
 */
public class DownloadManager {

	/**正常*/
	public static final int STATE_NORMAL = 1;
	/**等待*/
	public static final int STATE_WAITING = 2;
	/**下载中*/
	public static final int STATE_DOWANLODING = 3;
	/**暂停*/
	public static final int STATE_PAUSE = 4;
	/**错误*/
	public static final int STATE_ERROR = 5;
	/**下载完成*/
	public static final int STATE_COMPULE = 6;
	/**打开*/
	public static final int STATE_OPEN = 7;

	/**
	 * One HttpUtils instance is shared by every DownloadTask to start its transfer.
	 */
	private HttpUtils httpUtils;

	/**
	 * Created on first use by getInstance.
	 */
	private static DownloadManager mInstance;

	/**
	 * Running tasks by app_id: an entry is added when a download starts and is removed on success,
	 * failure, pause or cancel. Entries are also removed from task callbacks, which do not hold
	 * the manager's lock.
	 */
	private Map<String, DownloadTask> downloadTaskMap;

	/**
	 * Guarded by synchronizing on the list itself, so registering, unregistering and notifying do
	 * not overlap across threads.
	 */
	private List<DownloadObser> obsers;

	public static DownloadManager getInstance() {
		// Locking on the class means callers racing at first use still share a single instance.
		synchronized (DownloadManager.class) {
			if (mInstance == null) {
				mInstance = new DownloadManager();
			}
		}
		return mInstance;
	}
	
	private DownloadManager(){
		downloadTaskMap = new ConcurrentHashMap<String, DownloadTask>();
		obsers = new ArrayList<DownloadObser>();
		httpUtils = new HttpUtils();
	}

	/**
	 * 获取appInfo对应的DownloadInfo
	 * 
	 * @param appInfo
	 * @return
	 */
	public synchronized DownloadInfo getDownloadInfo(AppInfo appInfo) {
		
		// Null when this app has no stored record yet.
		return DownloadDao.get(appInfo.app_id);
	}

	/**
	 * 下载应用
	 * 
	 * @param appInfo
	 */
	public synchronized void download(final AppInfo appInfo) {
		// 查找数据库
		DownloadInfo downloadInfo = DownloadDao.get(appInfo.app_id);
		if (downloadInfo == null) {
			// First download of this app: build the record from appInfo and persist it, so later
			// updates have a row to change.
			downloadInfo = DownloadInfo.clone(appInfo);
			DownloadDao.save(downloadInfo);
		}
		
		
		// The query-id record is keyed by package name. When it is missing it is fetched
		// asynchronously and stored by appQueryIdCallBack, whatever the download state is.
		AppDownloadBean appQueryIdInfo = AppQueryIdDao.findById(appInfo.packagename);
		if(appQueryIdInfo == null){
			HealthKeeperApi.getDiscoSoftwareDownloadData(appInfo.app_id, appQueryIdCallBack);
		}
		
		// 仅在未下载、出错或暂停时开始下载
		if (downloadInfo.downloadState == DownloadManager.STATE_NORMAL
				|| downloadInfo.downloadState == DownloadManager.STATE_ERROR
				|| downloadInfo.downloadState == DownloadManager.STATE_PAUSE) {
			// Waiting is saved and broadcast before the task starts, so the UI shows waiting until
			// onStart switches the state to downloading.
			downloadInfo.downloadState = DownloadManager.STATE_WAITING;
			DownloadDao.update(downloadInfo);
			notifyStateChanged(downloadInfo);
			final DownloadTask task = new DownloadTask(downloadInfo);
			// Stored before excute so that pause or cancel can find the task. A task already
			// stored under the same app_id is replaced.
			downloadTaskMap.put(downloadInfo.app_id, task);

			task.excute();
		}
	}
	
	
	/**
	 * 暂停下载
	 * @param appInfo
	 */
	public synchronized void pause(AppInfo appInfo) {
		DownloadInfo downloadInfo = DownloadDao.get(appInfo.app_id);
		if (downloadInfo != null) {
			// currentSize is kept, and download() accepts the paused state, so a later download
			// call starts a new task for the same url and path.
			downloadInfo.downloadState = DownloadManager.STATE_PAUSE;
			DownloadDao.update(downloadInfo);
			notifyStateChanged(downloadInfo);
		} else {
			return;
		}
		// 取消任务
		cancelTask(appInfo);
	}
	
	/**
	 * 取消下载
	 * @param appInfo
	 */
	public synchronized void cancel(AppInfo appInfo) {
		DownloadInfo downloadInfo = DownloadDao.get(appInfo.app_id);
		if (downloadInfo != null) {
			// Reset to normal with size 0 so that download() will start again from scratch. Unlike
			// pause, no observer is notified here.
			downloadInfo.downloadState = DownloadManager.STATE_NORMAL;
			downloadInfo.currentSize = 0;
			DownloadDao.update(downloadInfo);
		} else {
			return;
		}
		// 取消任务
		cancelTask(appInfo);
		// 删除文件
		FileUtil.deleteFile(downloadInfo.path);
	}
	
	/** 
	 * 安装应用
	 * @param appInfo 
	 */
	public synchronized void install(final AppInfo appInfo) {

		// With a network the install starts at once. Offline, the user must confirm, because the
		// message warns that no points are added without a network.
		if (NetWorkUtil.isNetworkConnected(UiUtil.getContext())) {

			installApp(appInfo);

		} else {
			// AlertDialog needs an Activity context, so the static current activity from the base
			// class is used, not the application context.
			AlertDialog.Builder builder = new AlertDialog.Builder(RsBaseActivity.mActivity);
			builder.setMessage("当前无网络，安装app后将无积分增加，确认安装?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					installApp(appInfo);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	}
	
	
	/**
	 * Installs only a file that is complete on disk; otherwise it resets the record and downloads
	 * again.
	 */
	public synchronized void installApp(AppInfo appInfo){
		DownloadInfo downloadInfo = DownloadDao.get(appInfo.app_id);
		File file = new File(downloadInfo.path);
		// Completeness check: the stored size must be nonzero and equal to the file's length. For
		// example, currentSize 5000000 with a 4800000-byte file goes to the else branch.
		if (downloadInfo.currentSize != 0
				&& file.exists()
				&& file.length() == downloadInfo.currentSize) {
			if (appInfo != null) {
				// 开始安装
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				// Needed because the installer is started from the application context rather than
				// from an Activity.
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setDataAndType(
						Uri.parse("file://" + downloadInfo.path),
						"application/vnd.android.package-archive");
				UiUtil.getContext().startActivity(installIntent);
			}
		} else {
			// 文件的大小不对，重新下载
			file.delete();
			downloadInfo.currentSize = 0;
			// The state must be reset before download(), which starts only from normal, error or
			// pause. A stale complete state would leave download() doing nothing.
			downloadInfo.downloadState = DownloadManager.STATE_NORMAL;
			DownloadDao.update(downloadInfo);
			// 重新下载
			download(appInfo);
		}
	}
	
	/** 
	 * 打开应用
	 * @param appInfo 应用信息
	 */
	public synchronized void open(AppInfo appInfo) {

		// Any failure to launch, including a package with no launch intent, is only printed.
		try {
			Context context = UiUtil.getContext();
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager
					.getLaunchIntentForPackage(appInfo.packagename);
			context.startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 取消下载任务
	 * 
	 * @param appInfo
	 */
	private void cancelTask(AppInfo appInfo) {
		// Removing first means a later lookup by app_id finds no task while the transfer is being
		// stopped.
		DownloadTask task = downloadTaskMap.remove(appInfo.app_id);
		if (task != null) {
			task.cancel();
		}
	}
	
	/**
	 * 下载任务
	 * 
	 */
	class DownloadTask {
		/**
		 * Set by excute; cancel relies on it, so a task is cancelled only after it has been
		 * executed.
		 */
		private HttpHandler<File> httpHandler;
		private DownloadInfo mInfo;

		public DownloadTask(DownloadInfo info) {
			mInfo = info;
		}

		public void excute() {
			// 异步执行
			httpHandler = httpUtils.download(mInfo.url, mInfo.path, true, true,
					new RequestCallBack<File>() {
				// Set in onStart and used by onFailure to delete the partial file.
				private File file;

				/**
				 * 下载失败时调用
				 */
				@Override
				public void onFailure(HttpException error, String msg) {
					// 下载错误了
					mInfo.downloadState = DownloadManager.STATE_ERROR;
					//删除文件
					file.delete();
					//文件大小置为0
					mInfo.currentSize = 0;
					// 更新数据库状态
					DownloadDao.update(mInfo);
					// 通知观察者(adapter)
					notifyStateChanged(mInfo);
					// 移除当前任务
					downloadTaskMap.remove(mInfo.app_id);
				}

				/**
				 * 累加和自定义进度时调用
				 */
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					// Saved on each progress callback. installApp later compares this value with
					// the file length.
					mInfo.currentSize = current;
					// 更新数据库状态
					DownloadDao.update(mInfo);
					// 通知观察者(adapter)
					notifyProgressChanged(mInfo);
				}

				/**
				 * 当开始下载任务时调用
				 */
				@Override
				public void onStart() {
					super.onStart();
					mInfo.downloadState = DownloadManager.STATE_DOWANLODING;
					// 更新数据库状态
					DownloadDao.update(mInfo);
					// 通知观察者(adapter)
					notifyStateChanged(mInfo);
					
					file = new File(mInfo.path);
				}

				/**
				 * 下载成功时调用
				 */
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					// currentSize stays at the last onLoading value, which lets installApp's
					// length check pass.
					mInfo.downloadState = DownloadManager.STATE_COMPULE;
					// 更新数据库状态
					DownloadDao.update(mInfo);
					// 通知观察者(adapter)
					notifyStateChanged(mInfo);
					// 移除当前任务
					downloadTaskMap.remove(mInfo.app_id);
				}
			});
		}

		public void cancel() {
			httpHandler.cancel();
		}

	}
	
	/**
	 * 注册观察者
	 * @param obser
	 */
	public void registDownloadObser(DownloadObser obser){
		synchronized (obsers) {
			// Prevents the same observer from being added twice and so notified twice per change.
			if(!obsers.contains(obser)){
				obsers.add(obser);
			}
		}
	}
	/**
	 * 反注册观察者
	 * @param obser
	 */
	public void unregistDownloadObser(DownloadObser obser){
		synchronized (obsers) {
			obsers.remove(obser);
		}
	}
	
	/**
	 * 通知观察者状态改变
	 */
	private void notifyStateChanged(DownloadInfo downloadInfo){
		// Callbacks run on the thread that changed the state, while the list lock is held.
		synchronized (obsers) {
			for(DownloadObser obser : obsers){
				obser.onDownloadStateChanged(downloadInfo);
			}
		}
	}
	/**
	 * 通知观察者下载进度改变
	 */
	private void notifyProgressChanged(DownloadInfo downloadInfo){
		synchronized (obsers) {
			for(DownloadObser obser : obsers){
				obser.onDownloadProgressChanged(downloadInfo);
			}
		}
	}
	
	/**
	 * 观察者（适配器）
	 * 
	 */
	public interface DownloadObser{
		/**
		 * 下载状态改变时调用
		 * @param downloadInfo
		 */
		public void onDownloadStateChanged(DownloadInfo downloadInfo);
		/**
		 * 下载进度改变时调用
		 * @param downloadInfo
		 */
		public void onDownloadProgressChanged(DownloadInfo downloadInfo);
	}
	
	public void registerEventBus(){
		// Guard so a second call does not register this instance with EventBus twice.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}
	public void unregisterEventBus(){
		EventBus.getDefault().unregister(this);
	}
	/** 
	 * EventBus 回调：收到下载信息后通知观察者状态改变
	 */
	public void onEventMainThread(DownloadInfo downloadInfo) {
		notifyStateChanged(downloadInfo);
	}
	
	/**
	 * Shared by all download() calls: it parses the response JSON into an AppDownloadBean and
	 * saves it, which is the record download() looks up by package name.
	 */
	static BaseRequestCallBack appQueryIdCallBack = new BaseRequestCallBack() {

		@Override
		public void onSuccess(String str) {

			LogUtil.d(" gyw DownloadInfo str" + str);
			AppDownloadBean appDownloadBean = JsonUtil.json2Bean(str,AppDownloadBean.class);
			AppQueryIdDao.save(appDownloadBean);
		}
	};
	
}
