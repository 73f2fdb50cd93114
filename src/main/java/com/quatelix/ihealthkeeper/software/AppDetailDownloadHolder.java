/*
 * Puts one app's download state into a ProgressButton and turns button taps into download actions.
 * refreshState works out mState and mProgress from the DownloadManager record and from whether the
 * app is installed, then sets the label and fill. onClick picks an action from the last computed
 * mState. After startObser, state and progress callbacks for the same app_id repost refreshView,
 * and stopObser must be called to unregister. mDownloadManager is first fetched in refreshState,
 * so onClick depends on refreshView having run.
 */
package com.quatelix.ihealthkeeper.software;

import android.view.View;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseHolder;
import com.quatelix.ihealthkeeper.model.AppListBean;
import com.quatelix.ihealthkeeper.utils.UiUtil;

public class AppDetailDownloadHolder extends BaseHolder<AppListBean.AppInfo>
		implements View.OnClickListener, DownloadManager.DownloadObser {

	
	private ProgressButton mDownloadBtn;
	private DownloadManager mDownloadManager;
	/**
	 * 状态
	 */
	private  int mState;
	/**
	 * 进度
	 */
	private float mProgress;

	

	@Override
	public View initView() {
		mDownloadBtn = new ProgressButton(UiUtil.getContext());
		initListner();
		return mDownloadBtn;
	}

	private void initListner() {
		mDownloadBtn.setOnClickListener(this);
	}

	@Override
	public void refreshView() {
		refreshState();
	}

	/**
	 *  根据状态刷新界面
	 */
	private void refreshState() {
		if (mDownloadManager == null) {
			mDownloadManager = DownloadManager.getInstance();
		}
		DownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(t);

		SysContainAppInfo sysContainAppInfo = SysAppDao.findByPkg(t.packagename);

		if (downloadInfo != null) {
			mState = downloadInfo.downloadState;
			// The float cast avoids integer division: with currentSize 512 and appSize 2048 the
			// result is 0.25, which shows as 25.
			mProgress = downloadInfo.currentSize
					/ (float) downloadInfo.appSize;
		} else {
			mState = DownloadManager.STATE_NORMAL;
			mProgress = 0;
		}

		// An installed app always shows Open. If the app is not installed but its record says
		// STATE_OPEN, it is shown as downloaded so that a tap offers to install it.
		if (sysContainAppInfo != null) {
			mState = DownloadManager.STATE_OPEN;
			mProgress = 0;
		} else {
			if (downloadInfo != null
					&& downloadInfo.downloadState == DownloadManager.STATE_OPEN) {
				mState = DownloadManager.STATE_COMPULE;
				mProgress = downloadInfo.currentSize
						/ (float) downloadInfo.appSize;
			}
		}

		switch (mState) {
		case DownloadManager.STATE_NORMAL: // 未下载
			mDownloadBtn.setmContent(UiUtil
					.getString(R.string.app_state_download));
			mDownloadBtn.setmProgress((int) (mProgress * 100));
			break;
		case DownloadManager.STATE_WAITING: // 等待中
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_waiting));
			mDownloadBtn.setmProgress((int) (mProgress * 100));
			break;
		case DownloadManager.STATE_DOWANLODING: // 下载中
			// While downloading, the label is the whole percent; 0.256 shows as "25%".
			mDownloadBtn.setmContent((int) (mProgress * 100) + "%");
			mDownloadBtn.setmProgress((int) (mProgress * 100));
			break;
		case DownloadManager.STATE_PAUSE: // 暂停
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_paused));
			mDownloadBtn.setmProgress((int) (mProgress * 100));
			break;
		case DownloadManager.STATE_ERROR: // 出错
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_error));
			mDownloadBtn.setmProgress((int) (mProgress * 100));
			break;
		case DownloadManager.STATE_COMPULE: // 已下载
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_downloaded));
			mDownloadBtn.setmProgress((int) (mProgress * 100));
			break;
		case DownloadManager.STATE_OPEN: // 已安装
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_open));
			mDownloadBtn.setmProgress((int) (mProgress * 100));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// Normal, paused and failed states start or resume the download; waiting and downloading
		// states pause it.
		switch (mState) {
		case DownloadManager.STATE_NORMAL:
		case DownloadManager.STATE_PAUSE: 
		case DownloadManager.STATE_ERROR:
			mDownloadManager.download(getT());
			break;
		case DownloadManager.STATE_WAITING:
		case DownloadManager.STATE_DOWANLODING: 
			mDownloadManager.pause(getT());
			break;
		case DownloadManager.STATE_COMPULE: 
			mDownloadManager.install(getT());
			break;
		case DownloadManager.STATE_OPEN: 
			mDownloadManager.open(getT());
			break;
		default:
			break;
		}
	}

	/**
	 * Registers with the shared manager; AppDetailsActivity2.onDestroy calls stopObser to undo
	 * this.
	 */
	public void startObser() {
		DownloadManager.getInstance().registDownloadObser(this);
	}

	public void stopObser() {
		DownloadManager.getInstance().unregistDownloadObser(this);
	}

	@Override
	public void onDownloadStateChanged(DownloadInfo info) {
		refreshHolder(info);
	}

	@Override
	public void onDownloadProgressChanged(DownloadInfo info) {
		refreshHolder(info);
	}

	private void refreshHolder(DownloadInfo info) {
		AppListBean.AppInfo appInfo = getT();
		// The observer hears about every download, so only events whose app_id matches this
		// holder's app trigger a redraw.
		if (appInfo.app_id.equals(info.app_id)) {
			UiUtil.post(new Runnable() {
				@Override
				public void run() {
					refreshView();
				}
			});
		}
	}

}
