/*
 * Shows a fixed "about" page: an HTML app introduction rendered into a text view, the installed
 * version name, and a top bar whose left button closes the page.
 */
package com.quatelix.ihealthkeeper.activitys;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.utils.PackageUtil;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

/**
 * Description: 关于我们页面
 */
public class AboutIhealthActivity extends RsBaseActivity {


    @ViewInject(R.id.top_bar_mine_about_we)
    RsTopBar mTopBar;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_setting_aboutihealth);
    }

    @Override
    public void initView() {
        TextView contentView = (TextView) findViewById(R.id.about_health_content);
        String content = "<html><head><title><strong>应用介绍：</strong></title></head><body><p>方便简洁好用的计步运动、健康体检APP，全天候运动体检，轻松查看和分享每天的运动、体检情况，能把每天的运动、体检情况分享到微博、微信、QQ等；根据用户使用情况赢取积分。</P><p><strong>运动：</strong></P><p>只要您随时携带手机，无需购置运动手环等硬件，自动记录每天的行走步数、测量卡路里的消耗、步行高低峰实时显示、数据自动备份保存。</P><p><strong>健康：</strong></P><p>适配多种体检设备，直观显示体检结果，多种展示方式，支持体检值手动录入。</P><p><strong>发现：</strong></P><p>主要为用户提供每日健康最新资讯，满足用户多样化需求。</P></body></html>";
        // Html.fromHtml turns the markup into styled text, so the strong tags show as bold section
        // headings inside a plain TextView.
        contentView.setText(Html.fromHtml(content));

        //版本号
        TextView versionView = (TextView) findViewById(R.id.tv_version);
        // Prefixes "V" and appends " For Android" to the version name, e.g. version name 2.3 shows
        // "V2.3 For Android".
        versionView.setText("V"+ PackageUtil.getVersionName(this)+" For Android");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // Only the left button does anything here; the right click is left empty.
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
            @Override
            public void onTopBarRightClick(View v) {

            }

            @Override
            public void onTopBarLeftClick(View v) {
                finish();
            }
        });
    }
}
