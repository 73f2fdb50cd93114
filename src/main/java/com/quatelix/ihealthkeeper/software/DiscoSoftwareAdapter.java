/*
 * List adapter for AppInfo rows that also acts as a download-manager observer. Its ShowType picks
 * the row holder: AppManageHolder for MANAGE, DiscoSoftwareHolder otherwise. Between startObser
 * and stopObser, every state or progress callback re-renders the displayed holders whose app id
 * matches the changed record.
 */
package com.quatelix.ihealthkeeper.software;

import android.widget.ListView;

import com.quatelix.ihealthkeeper.base.BaseHolder;
import com.quatelix.ihealthkeeper.base.BaseRsAdapter;
import com.quatelix.ihealthkeeper.model.AppListBean.AppInfo;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import java.util.List;

public class DiscoSoftwareAdapter extends BaseRsAdapter<AppInfo> implements DownloadManager.DownloadObser {

	
	private ShowType type;
	public enum ShowType{
		MANAGE,NOAML
	}
	public DiscoSoftwareAdapter(ListView listView, List<AppInfo> list,ShowType type) {
		super(listView, list);
		this.type = type;
	}

	@Override
	public BaseHolder<AppInfo> getHolder() {
		return type == ShowType.MANAGE ? new AppManageHolder(mImageLoaderUtil):new DiscoSoftwareHolder(mImageLoaderUtil);
	}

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

	
	/**
	 * Only holders currently displayed are checked; each match's refreshView is posted through
	 * UiUtil.post instead of being called directly.
	 */
	private void refreshHolder(DownloadInfo info) {
		List<BaseHolder> displayHolder = getDisplayHolder();
		for (final BaseHolder<AppInfo> holder : displayHolder) {
			AppInfo appInfo = holder.getT();
			// Matching is by app id, so a callback redraws only that app's row.
			if (appInfo.app_id.equals(info.app_id)) {
				UiUtil.post(new Runnable() {
					@Override
					public void run() {
						holder.refreshView();
					}
				});
			}
		}
	}

	@Override
	public void onItemClickInner(int position) {
		// A row tap opens the details screen for that row's app id.
		AppInfo appInfo = mList.get(position);
		openAppDetailsActivity(appInfo.app_id);
	}

	public void openAppDetailsActivity(String appid) {
		// 打开详情界面
		AppDetailsActivity2.startA(appid);
	}

	

}
