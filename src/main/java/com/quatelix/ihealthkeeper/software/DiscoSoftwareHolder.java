/*
 * Fills one app row of the software list and drives its download button. refreshView writes the
 * name, description, size, download count and icon, then calls refreshState. refreshState works
 * out the button state from the stored download record and the installed-app lookup. onClick acts
 * on the state refreshState stored last, and the download manager it calls is fetched only inside
 * refreshState.
 */
package com.quatelix.ihealthkeeper.software;

import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseHolder;
import com.quatelix.ihealthkeeper.model.AppListBean;
import com.quatelix.ihealthkeeper.utils.ImageLoaderUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

public class DiscoSoftwareHolder extends BaseHolder<AppListBean.AppInfo> implements
		View.OnClickListener {
	
	private TextView mAppNameTv;
	private ImageView mAppIconIv;
	private TextView mAppDisTv;
	private TextView mAppSizeTv;
	private ProgressButton mDownloadBtn;

	private ImageLoaderUtil mImageLoaderUtil;
	private DownloadManager mDownloadManager;

	/**
	 * State and progress as last computed by refreshState; onClick reads mState, so it matches the
	 * row as last drawn.
	 */
	private int mState;
	private float mProgress;
	
	public DiscoSoftwareHolder (ImageLoaderUtil imageLoaderUtil)
	{
		this.mImageLoaderUtil = imageLoaderUtil;
	}

	@Override
	public View initView() {
		// The row's views are found once here and reused by refreshView each time the holder is
		// bound to another app.
		View view = View.inflate(UiUtil.getContext(),
				R.layout.disco_software_list_item, null);
		mDownloadBtn = (ProgressButton) view
				.findViewById(R.id.tv_software_download_btn);
		mAppNameTv = (TextView) view
				.findViewById(R.id.tv_software_app_name);
		mAppIconIv = (ImageView) view
				.findViewById(R.id.iv_software_app_icon);
		mAppDisTv = (TextView) view
				.findViewById(R.id.tv_software_app_dis);
		mAppSizeTv = (TextView) view
				.findViewById(R.id.tv_software_app_size);
		initListner();
		return view;
	}

	private void initListner() {
		mDownloadBtn.setOnClickListener(this);
	}

	@Override
	public void refreshView() {
		AppListBean.AppInfo appInfo = getT();
		mAppNameTv.setText(appInfo.name);
		mAppDisTv.setText(appInfo.short_description);
		
		// 设置App的大小与下载量
		mAppSizeTv.setText(String.format(
				UiUtil.getString(R.string.app_downloadnum_size),
				TransfUtil.formatNum(appInfo.downloadnum), 
				Formatter.formatFileSize(UiUtil.getContext(), appInfo.app_size)
				));
				
		mImageLoaderUtil.display(mAppIconIv, appInfo.icon_url);
		
		refreshState();
	}
	
	public void refreshState() {
		if (mDownloadManager == null) {
			mDownloadManager = DownloadManager.getInstance();
		}

		DownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(t);
		SysContainAppInfo sysContainAppInfo = SysAppDao.findByPkg(t.packagename);

		if (downloadInfo != null) {
			mState = downloadInfo.downloadState;
			// Progress is the downloaded fraction, e.g. 3,000,000 of 12,000,000 bytes gives 0.25,
			// shown as 25 on the button.
			mProgress = downloadInfo.currentSize / (float) downloadInfo.appSize;
		} else {
			mState = DownloadManager.STATE_NORMAL;
			mProgress = 0;
		}

		// An installed package always shows Open, whatever the record says; a record still marked
		// Open for a package no longer installed goes back to the not-downloaded state with no
		// progress.
		if (sysContainAppInfo != null) {
			mState = DownloadManager.STATE_OPEN;
			mProgress = 0;
		} else if (downloadInfo != null && downloadInfo.downloadState == DownloadManager.STATE_OPEN) {
			mState = DownloadManager.STATE_NORMAL;
			mProgress = 0;
		}
		// Each state sets its own label and the progress as a whole percent; only the downloading
		// state uses that number as its label, and a state not listed leaves the button unchanged.
		switch (mState) {
		case DownloadManager.STATE_NORMAL: //未下载   
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_download));
			mDownloadBtn.setmProgress((int)(mProgress * 100));
			break;
		case DownloadManager.STATE_WAITING: //等待中
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_waiting));
			mDownloadBtn.setmProgress((int)(mProgress * 100));
			break;
		case DownloadManager.STATE_DOWANLODING: //下载中
			mDownloadBtn.setmContent((int)(mProgress * 100) + "%");
			mDownloadBtn.setmProgress((int)(mProgress * 100));
			break;
		case DownloadManager.STATE_PAUSE: //下载暂停
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_paused));
			mDownloadBtn.setmProgress((int)(mProgress * 100));
			break;
		case DownloadManager.STATE_ERROR: //下载失败
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_error));
			mDownloadBtn.setmProgress((int)(mProgress * 100));
			break;
		case DownloadManager.STATE_COMPULE: //下载完成
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_downloaded));
			mDownloadBtn.setmProgress((int)(mProgress * 100));
			break;
		case DownloadManager.STATE_OPEN: //已安裝
			mDownloadBtn.setmContent(UiUtil.getString(R.string.app_state_open));
			mDownloadBtn.setmProgress((int)(mProgress * 100));
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// mDownloadManager is set only in refreshState, so this handler needs the row to have been
		// refreshed at least once.
		if (v.getId() ==  R.id.tv_software_download_btn) {
			switch (mState) {
			// Not-started, paused and failed entries go to download, while running and queued ones
			// go to pause.
			case DownloadManager.STATE_NORMAL:
			case DownloadManager.STATE_PAUSE:
			case DownloadManager.STATE_ERROR:
				mDownloadManager.download(getT());
				break;
			case DownloadManager.STATE_DOWANLODING:
			case DownloadManager.STATE_WAITING:
				mDownloadManager.pause(getT());
				break;
			case DownloadManager.STATE_COMPULE:
				// 安装后继续执行打开
				mDownloadManager.install(getT());
			// Reached directly for an installed app, and also by falling through from the
			// completed state after install.
			case DownloadManager.STATE_OPEN:
				mDownloadManager.open(getT());
				break;
			}
		}
	}

}
