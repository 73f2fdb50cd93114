/*
 * Reacts to package-added and package-removed broadcasts for apps that have a matching download
 * record. onReceive takes the package name from the intent data and hands it, with the action, to
 * a background task that looks the record up by package. On an add, the task marks the record
 * opened, copies it into the installed-apps table, posts it on the EventBus, deletes the
 * downloaded file and asks the report service to send an install-success code. On a remove, it
 * resets the record, deletes the installed-apps row and posts the record.
 */
package com.quatelix.ihealthkeeper.software;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.quatelix.ihealthkeeper.utils.FileUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * 应用安装信息接收者
 */
public class AppInstallReceiver2 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The package name is the scheme-specific part of a data URI: "package:com.example.app"
		// gives "com.example.app".
		String pkgName = intent.getData().getSchemeSpecificPart();
		// The action is passed to the constructor because the task's execute parameter carries
		// only the package name.
		AppInstanllTask appInstanllTask = new AppInstanllTask(intent.getAction());
		appInstanllTask.execute(pkgName);
		
	}

	class AppInstanllTask extends AsyncTask<String, Void, String> {
		private String action;
		public  AppInstanllTask(String action){
			this.action = action;
		}
		@Override
		protected String doInBackground(String... params) {
			String pkgName = params[0];
			
			DownloadInfo downloadInfo = DownloadDao.findByPkg(pkgName);
			// Packages with no download record are ignored.
			if(downloadInfo != null){
				LogUtil.d("dev download AppInstallReceiver2 : "+downloadInfo.toString());
				if(action.equals(Intent.ACTION_PACKAGE_ADDED)){//应用安装
					downloadInfo.downloadState = DownloadManager.STATE_OPEN;
					DownloadDao.update(downloadInfo);
				
					SysContainAppInfo sysContainAppInfo = SysContainAppInfo.clone(downloadInfo);
					SysAppDao.save(sysContainAppInfo);
					
					EventBus.getDefault().post(downloadInfo);
					
					// 删除下载的apk文件
					FileUtil.deleteFile(downloadInfo.path);
					
					//启动服务上报安装成功
					AppReportService2.startAppReport(AppReportService2.INSTALL_SUCCESS,pkgName,downloadInfo.app_id,downloadInfo.appName);
			
					LogUtil.d("dev 应用安装");
				}
				if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){//应用卸载
					// With the normal state and zero bytes held, the record reads as not
					// downloaded.
					downloadInfo.downloadState = DownloadManager.STATE_NORMAL;
					downloadInfo.currentSize = 0L;
					DownloadDao.update(downloadInfo);
					
					SysContainAppInfo sysContainAppInfo = SysContainAppInfo.clone(downloadInfo);
					SysAppDao.delete(sysContainAppInfo);
					
					EventBus.getDefault().post(downloadInfo);
					
					LogUtil.d("dev 应用卸载");
				}
			}
			return null;
		}
		
	}
}
