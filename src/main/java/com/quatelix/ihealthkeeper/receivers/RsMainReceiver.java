/*
 * Starts the main background service when the device finishes booting; a shutdown broadcast is
 * only logged, and any other action is ignored.
 */
package com.quatelix.ihealthkeeper.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatelix.ihealthkeeper.utils.LogUtil;

/**
 * 程序功能暂时只有开机自启动
 */
public class RsMainReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	//收到开机广播
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
        	LogUtil.d("gyw >>>>>>>>>  开机了 ");
        	LogUtil.d("gyw >>>>>>>>>  开机了 ");
            // Goes through the static helper, so RsMainService decides whether to log in or start
            // step counting at once.
            RsMainService.startA();
        }else if(Intent.ACTION_SHUTDOWN.equals(intent.getAction())){
        	LogUtil.d("gyw >>>>>>>>>>>>>>  关机了 ");
        	LogUtil.d("gyw >>>>>>>>>>>>>>  关机了 ");
        }
    }
}
