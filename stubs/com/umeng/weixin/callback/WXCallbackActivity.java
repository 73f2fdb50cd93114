/**
 * Stand-in for the Umeng share and sign-in SDK (not rebuilt): base of the Activity the WeChat app
 * calls back after a sign-in or share. The stand-in never opens WeChat, so this is a plain
 * Activity.
 */
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
