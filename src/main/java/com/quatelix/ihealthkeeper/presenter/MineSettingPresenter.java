/*
 * Checks the server for a newer app build and guides the user through downloading and installing
 * it. autoUpgrade records whether the check came from the settings screen, which decides whether
 * progress and the "already latest" toast appear. A reply with isupd "1" stores the description,
 * URL and expected size and opens an upgrade dialog. Confirming reuses an APK in the download
 * directory if its length matches the expected size; otherwise it downloads the APK there, shows
 * percent progress, and opens the package installer when done.
 */
package com.quatelix.ihealthkeeper.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.AppUpgradeBean;
import com.quatelix.ihealthkeeper.presenter.view.MineSettingView;
import com.quatelix.ihealthkeeper.utils.FileUtil;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsUpgradeDialogView;

import java.io.File;

/**
 * @description 我的设置 逻辑控制
 */
public class MineSettingPresenter extends BasePresenter<MineSettingView> {

	/**
	 * Written by each autoUpgrade call and read later by every callback, so it holds the value
	 * from the most recent call.
	 */
	private boolean isFromSettingView = false;

	/**
	 * Created anew in each showUpgradeDialog. DownloadCallBack writes progress into it, and
	 * downloads start only from this dialog's button.
	 */
	private RsUpgradeDialogView rsUpgradeDialogView;
	// 升级文件
	private File upgradeApkFile;
	// 升级的安装包名字
	private String upgradeApkName;
	// 升级的内容
	private String appUpgradeDesc;
	// 升级的安装包路径
	private String appUpgradeUrl;
	// 升级的安装包大小
	private long size;

	BaseRequestCallBack upgradeCallBack = new BaseRequestCallBack() {
		@Override
		public void onStart() {
			// 只有从设置界面发起时才显示进度
			if (isFromSettingView) {
				mView.showProgress();
			}
		}

		@Override
		public void onSuccess(String response) {
			if (isFromSettingView) {
				mView.hideProgress();
			}
			parseUpgradeData(response);
		}

		@Override
		public void onFailure(HttpException error, String response) {
			super.onFailure(error, response);
			if (isFromSettingView) {
				mView.hideProgress();
			}
		}
	};

	public MineSettingPresenter(Context mContext, MineSettingView mView) {
		super(mContext, mView);
	}

	/**
	 * 自动升级
	 * 
	 * @param isSetting
	 *            是否从设置界面发起
	 * 
	 */
	public void autoUpgrade(boolean isSetting) {
		isFromSettingView = isSetting;
		RsHealthApi.rsAutoUpgrade(upgradeCallBack);
	}
 
	/**
	 * 解析当前app 升级数据
	 * 
	 * @param response
	 *            获取的数据
	 */
	private void parseUpgradeData(String response) {
		AppUpgradeBean appUpgradeBean = JsonUtil.json2Bean(response,
				AppUpgradeBean.class);
		if (appUpgradeBean != null) {
			setUpgradeData(appUpgradeBean);
		}
	}

	/**
	 * 设置app升级数据
	 * 
	 * @param data
	 */
	private void setUpgradeData(AppUpgradeBean data) {
		LogUtil.d(" gyw >>  " + data);
		// Any value other than "1", including null, is treated as up to date.
		if ("1".equals(data.isupd)) {// ==1 则需更新
			this.appUpgradeDesc = data.up_description;
			this.appUpgradeUrl = data.appurl;
			this.size = data.size;
			if (appUpgradeUrl != null) {
				// The file name is the text after the last slash: a URL ending in /app/v2.apk
				// gives v2.apk. With no slash, lastIndexOf returns -1 and the whole URL is used.
				this.upgradeApkName = appUpgradeUrl.substring(appUpgradeUrl
						.lastIndexOf("/") + 1);
			}
			showUpgradeDialog();
		} else {
			if (isFromSettingView) {
				// 点击设置按钮
				ToastUtil.showShortToast(UiUtil.getContext(), "当前是最新版本");
			}
		}
	}

	/**
	 * 显示apk升级提醒弹窗
	 */
	private void showUpgradeDialog() {
		rsUpgradeDialogView = new RsUpgradeDialogView(mContext);
		rsUpgradeDialogView.setmUpgradeMsg(appUpgradeDesc);
		rsUpgradeDialogView
				.setOnPosNegClickListener(new RsUpgradeDialogView.OnPosNegClickListener() {
					@Override
					public void posClickListener() {
						upgradeApkFile = new File(
								FileUtil.getDownloadDir(UiUtil.getContext()),
								upgradeApkName);
						LogUtil.d("gyw  upgradeApkFile   >>  "
								+ upgradeApkFile.length() + "  size :  " + size);
						// A file already in the download directory is reused only when its byte
						// length equals the size the server reported. Otherwise it is downloaded
						// again to the same path.
						if (upgradeApkFile.exists()
								&& upgradeApkFile.length() == size) {
							Uri uri = Uri.fromFile(upgradeApkFile);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(uri,
									"application/vnd.android.package-archive");
							UiUtil.startActivity(intent);
							rsUpgradeDialogView.dismissView();
						} else {
							downloadUpgrade();
						}
					}
				});
		rsUpgradeDialogView.show();
	}

	/**
	 * APK升级弹框点击升级或者更新开始下载的过程
	 */
	private void downloadUpgrade() {
		// Same directory and name as upgradeApkFile, so onSuccess opens exactly the file written
		// here.
		String target = FileUtil.getDownloadDir(UiUtil.getContext()) + "/"
				+ upgradeApkName;
		RsHealthApi.rsAutoUpgradeDownload(appUpgradeUrl, target,
				new DownloadCallBack());
	}

	/**
	 * 下载回调
	 */
	private class DownloadCallBack extends RequestCallBack<File> {

		@Override
		public void onStart() {
			rsUpgradeDialogView.setProgressRate("下载开始");
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			rsUpgradeDialogView.setMax(100);
			// Percent is current divided by total as a float, times 100 and truncated. For
			// example, 3,500 of 10,000 bytes gives 35 and the label "35%".
			rsUpgradeDialogView.setProgress((int) (((float) current / total) * 100));
			rsUpgradeDialogView.setProgressRate((int) (((float) current / total) * 100) + "%"); 
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			rsUpgradeDialogView.setProgressRate("下载完成");
			// upgradeApkFile was set in the click handler before the download began, and it names
			// the download target.
			Uri uri = Uri.fromFile(upgradeApkFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			UiUtil.startActivity(intent);
			rsUpgradeDialogView.dismissView();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The dialog stays open with the failure text, so pressing upgrade again re-runs the
			// size check and starts a new download.
			rsUpgradeDialogView.setProgressRate("下载失败");
			rsUpgradeDialogView.setCanCanceledOnTouchOutside();
		}
	}
}
