/*
 * Checks connectivity and animates a banner view when the network changes. isNetworkConnected is a
 * static check of the active network. registerRecivier binds a receiver to the given FrameLayout
 * and registers it for connectivity broadcasts on UiUtil's context. unRisterRecivier unregisters
 * that receiver from the same context. On each broadcast the receiver fades and slides the banner
 * to match the current state.
 */
package com.quatelix.ihealthkeeper.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;

public class NetWorkUtil {
    /**
     * Holds the receiver from the latest registerRecivier call so that unRisterRecivier can remove
     * it.
     */
    private NetWorkRecivier netWorkBroadcast;

    
    /**
     * 检测网络状态
     * 
     * @param context
     *            上下文获取网络管理器
     * @return 网络是否打开
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // With no active network the method returns false instead of dereferencing null.
        return networkInfo != null ? networkInfo.isAvailable() : false;
    }
    public void registerRecivier(FrameLayout fl){
        netWorkBroadcast = new NetWorkRecivier(fl);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on UiUtil's context, which is the same context
        // unRisterRecivier uses to unregister it.
        UiUtil.getContext().registerReceiver(netWorkBroadcast, filter);
    }
    
    public void unRisterRecivier(){
        if (netWorkBroadcast != null) {
            UiUtil.getContext().unregisterReceiver(netWorkBroadcast);
        }
    }

    
    /**
     * 网络状态变化广播接收者
     */
    private class NetWorkRecivier extends BroadcastReceiver {
        private FrameLayout mNetFl;
        public NetWorkRecivier(FrameLayout fl){
            mNetFl = fl;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // When connected, the banner fades to alpha 0 and moves up by its height; when
            // offline, it fades to alpha 1 and moves down by its height. Both animations run
            // together over 2000 ms. The height is read at broadcast time, so a banner that has
            // not been laid out yet (height 0) only fades.
            if (mNetFl!=null) {
                ObjectAnimator al,tr;
                if (isNetworkConnected(context)) {// 有网
                    al = ObjectAnimator.ofFloat(mNetFl, "alpha", 0f);
                    tr = ObjectAnimator.ofFloat(mNetFl, "translationY", -mNetFl.getHeight());
                }else {//无网
                    al = ObjectAnimator.ofFloat(mNetFl, "alpha", 1f);
                    tr = ObjectAnimator.ofFloat(mNetFl, "translationY", mNetFl.getHeight());
                }
                AnimatorSet set = new AnimatorSet();
                set.play(al).with(tr);
                set.setDuration(2000).start();
            }
        }
    }
}
