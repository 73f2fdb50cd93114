/*
 * Uses the Umeng Weibo share callback activity as it is, adding no behavior.
 */
package com.quatelix.ihealthkeeper;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
