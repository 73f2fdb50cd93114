/*
 * Activity that adds nothing to the Umeng WeChat callback activity it extends.
 */
package com.quatelix.ihealthkeeper.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
