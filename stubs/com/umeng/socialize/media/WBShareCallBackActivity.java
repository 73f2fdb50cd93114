/**
 * Stand-in for the Umeng share and sign-in SDK (not rebuilt): base of the Activity the Weibo app
 * calls back after a share. The stand-in never opens the Weibo app, so this is a plain Activity.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
