/*
 * Connects a pc304 or pc_80b device through RsHealthDeviceManager. nextBtnClick disconnects any
 * temperature device, prepares the manager and either opens the test page at once when a device is
 * already connected, or starts the manager's connect Intent for a result. A result code of 1
 * counts as a successful connection and opens the test page. Opening the test page also finishes
 * the current container.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.content.Intent;
import android.os.Bundle;

import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthDeviceManager;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthTempGMDeviceManager;

public class MineLinkDeviceFragment extends BaseLinkDeviceFragment {

	private RsHealthDeviceManager mDeviceManager;


	@Override
	protected void initData() {
		//新四合一仪
		mDeviceManager = RsHealthDeviceManager.getInstance();

	}


	@Override
	public void nextBtnClick(String mDeviceType) {
		if (RsHealthTempGMDeviceManager.getInstance().isConnectDevices("device_dt_8861")) {
			RsHealthTempGMDeviceManager.getInstance().disConnectDevice();
		}
		// Any other device type is ignored.
		if ("device_pc304".equals(mDeviceType) ||"device_pc_80b".equals(mDeviceType)) {//新四合一仪
			mDeviceManager.prepareConnectDevice();
			connectPc304Device();
		}
	}

	private void enterNextActivity() {
		Bundle bundle = new Bundle();
		bundle.putString("arg_param1", mHealthType);
		bundle.putString("arg_param2", mDeviceType);
		// Opens the test page and then finishes this container; the host must be an
		// RsBaseActivity.
		HealthContainerActivity.startA(bundle,
				HealthContainerActivity.HealthPageType.HEALTH_DEVICE_TEST_FRAGMENT);
		((RsBaseActivity) mContext).finishContainer();
	}

	public static BaseLinkDeviceFragment instance(Bundle bundle) {
		MineLinkDeviceFragment f = new MineLinkDeviceFragment();
		f.setArguments(bundle);
		return f;
	}

	/**
	 * 连接新款四合一仪设备
	 */
	private void connectPc304Device(){
		// With a device already connected, the connect screen is skipped.
		if (mDeviceManager.isConnectDevice()) {
			ToastUtil.showShortToast(UiUtil.getContext(), "您已经绑定该了设备");
			enterNextActivity();
		} else {
			Intent mIntent = mDeviceManager.getConnectIntent(mDeviceType);
			// The request code must match the case in onActivityResult.
			startActivityForResult(mIntent, DEVICE_CONNECT_SUCCESS);
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
       		case DEVICE_CONNECT_SUCCESS:
        		LogUtil.d("连接成功" +" resultCode: "+resultCode);
        		// Any other result code leaves the user on this page without a message.
        		if(resultCode == 1){//连接成功绑定
        			ToastUtil.showLongToast(UiUtil.getContext(), "连接成功");
        			enterNextActivity();
        		}
        		break;

		default:
			break;
		}
    }
	
}
