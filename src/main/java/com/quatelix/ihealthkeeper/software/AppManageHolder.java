/*
 * Binds one AppInfo to a row of the download-manager list: name, icon, status text, a progress bar
 * and a progress button. refreshState asks the download manager for the row's record and the
 * installed-apps table for its package, picks a display state, and fills the views for it. It
 * stores that state in mState so onClick can choose between download, pause, install and open. The
 * delete button only posts the app id on the EventBus, leaving the confirmation to whichever
 * screen subscribes.
 */
package com.quatelix.ihealthkeeper.software;

import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseHolder;
import com.quatelix.ihealthkeeper.model.AppListBean.AppInfo;
import com.quatelix.ihealthkeeper.utils.ImageLoaderUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import de.greenrobot.event.EventBus;

public class AppManageHolder extends BaseHolder<AppInfo> implements View.OnClickListener {

	private TextView mAppNameTv;
	private TextView mAppSizeTv;
	private ImageView mAppIconIv;
	private ProgressButton mDownloadBtn;
	private ImageView mDeleteBtn;
	private ProgressBar mProgressBar;
	/**
	 * Fetched in refreshState; onClick uses it, so refreshState must have run first, which
	 * refreshView ensures.
	 */
	private DownloadManager mDownloadManager;
	/**
	 * Display state chosen by the last refreshState; it drives both the row's look and what a
	 * button click does.
	 */
	private int mState;
	/**
	 * Fraction downloaded, from 0 to 1; the views show it multiplied by 100.
	 */
	private float mProgress;
	private ImageLoaderUtil mImageLoaderUtil;
	private DownloadInfo downloadInfo;
	
	public AppManageHolder(ImageLoaderUtil imageLoaderUtil) {
		mImageLoaderUtil = imageLoaderUtil;
	}
	@Override
	public View initView() {
		View view = View.inflate(UiUtil.getContext(), R.layout.disco_software_manager_list_item, null);
		mDownloadBtn = (ProgressButton) view.findViewById(R.id.tv_software_download_btn);
		mAppNameTv = (TextView) view.findViewById(R.id.tv_software_app_name);
		mAppIconIv = (ImageView) view.findViewById(R.id.iv_software_app_icon);
		mAppSizeTv = (TextView)  view.findViewById(R.id.tv_software_app_size);
		
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		mDeleteBtn = (ImageView) view.findViewById(R.id.iv_software_delete_btn);
		
		initListner();
		
		return view;
	}

	
	private void initListner() {
		mDownloadBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
	}

	@Override
	public void refreshView() {
		AppInfo appInfo = getT();
		mAppNameTv.setText(appInfo.name);
		// Placeholder text. refreshState sets it again for every state.
		mAppSizeTv.setText("等待安装");

		mImageLoaderUtil.display(mAppIconIv, appInfo.icon_url);
		
		refreshState();
	}
	
	public void refreshState() {
		if (mDownloadManager == null) {
			mDownloadManager = DownloadManager.getInstance();
		}
		
		downloadInfo = mDownloadManager.getDownloadInfo(t);
		//应用是否已安装的判断
		SysContainAppInfo sysContainAppInfo = SysAppDao.findByPkg(t.packagename);

		if(downloadInfo != null){
			mState = downloadInfo.downloadState;
			// The cast makes this a floating-point division: 3,000,000 of 12,000,000 bytes gives
			// 0.25.
			mProgress = (float)downloadInfo.currentSize / downloadInfo.appSize;
		}else{
			mState = DownloadManager.STATE_NORMAL;
			mProgress = 0.0F;
		}
		
		// An installed package overrides any download state and shows as opened with no progress.
		if(sysContainAppInfo  != null){
			mState = DownloadManager.STATE_OPEN;
			mProgress = 0.0f;
		}else{
			if(downloadInfo != null){
				// A record still marked opened, whose package is missing from the installed table,
				// is shown as downloaded, so the button offers install again.
				if(downloadInfo.downloadState == DownloadManager.STATE_OPEN){
					mState = DownloadManager.STATE_COMPULE;
					mProgress = (float)downloadInfo.currentSize / downloadInfo.appSize;
				}
			}
		}
		// Every branch sets the button's progress to 100; only the downloading state puts a
		// percentage in its text.
		switch (mState) {
		case DownloadManager.STATE_NORMAL:// 未下载
			mProgressBar.setVisibility(View.INVISIBLE);
			mAppSizeTv.setText("等待安装");
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_download));
			mDownloadBtn.setmProgress(100);
			break;
		case DownloadManager.STATE_WAITING: // 等待下载
			mProgressBar.setVisibility(View.INVISIBLE);
			mAppSizeTv.setText("等待任务开始....");
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_waiting));
			mDownloadBtn.setmProgress(100);
			break;
		case DownloadManager.STATE_DOWANLODING:// 开始下载
			mProgressBar.setVisibility(View.VISIBLE);
			// Shows current and total size, each formatted with Formatter.formatFileSize.
			mAppSizeTv.setText(String.format(UiUtil.getString(R.string.app_current_size),Formatter.formatFileSize(UiUtil.getContext(), downloadInfo.currentSize),Formatter.formatFileSize(UiUtil.getContext(), downloadInfo.appSize)));
			mProgressBar.setProgress((int)(mProgress*100));
			// The percentage is truncated: 0.257 becomes "25%".
			mDownloadBtn.setmContent((int) (mProgress * 100) + "%");
			mDownloadBtn.setmProgress(100);
			break;
		case DownloadManager.STATE_PAUSE:// 下载暂停
			mProgressBar.setVisibility(View.VISIBLE);
			mAppSizeTv.setText("已暂停");
			mProgressBar.setProgress((int)(mProgress*100));
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_paused));
			mDownloadBtn.setmProgress(100);
			break;
		case DownloadManager.STATE_ERROR:// 下载失败
			mAppSizeTv.setText("任务出错");
			mProgressBar.setVisibility(View.INVISIBLE);
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_error));
			mDownloadBtn.setmProgress(100);
			break;
		case DownloadManager.STATE_COMPULE:// 下载成功
			mAppSizeTv.setText("等待安装");
			mProgressBar.setVisibility(View.INVISIBLE);
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_downloaded));
			mDownloadBtn.setmProgress(100);
			break;
		case DownloadManager.STATE_OPEN:// 安装成功
			mAppSizeTv.setText("已安装");
			mProgressBar.setVisibility(View.INVISIBLE);
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_open));
			mDownloadBtn.setmProgress(100);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_software_download_btn) {


			// Clicks follow the state stored by the last refreshState, not a fresh lookup.
			switch (mState) {
			case DownloadManager.STATE_NORMAL:// 未下载
			case DownloadManager.STATE_PAUSE:// 暂停下载
			case DownloadManager.STATE_ERROR:// 下载失败
				// Normal, paused and error all start or resume the download.
				mDownloadManager.download(getT());
				break;
			case DownloadManager.STATE_DOWANLODING:// 开始下载
			case DownloadManager.STATE_WAITING: // 等待下载
				mDownloadManager.pause(getT());
				break;
			case DownloadManager.STATE_COMPULE:// 安装下载
				mDownloadManager.install(getT());
				// 继续执行打开
			case DownloadManager.STATE_OPEN:// 已安装
				mDownloadManager.open(getT());
				break;
			default:
				break;
			}

		} else if (v.getId() == R.id.iv_software_delete_btn) {
			// The app id String is what the manage screen's String handler listens for; greenrobot
			// EventBus also delivers it to any other subscriber registered for String events.
			EventBus.getDefault().post(getT().app_id);
		}
	}

}
