package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.DisplayUtil;

/**
 * 资讯详情、商城页面使用的 WebView。
 * Pages open inside the view (links too), with JavaScript and DOM storage on. A thin progress bar
 * along the top shows the loading progress and hides when the page is done.
 */
public class RsWebView extends WebView {

    private static final int PROGRESS_HEIGHT_DP = 3;

    private ProgressBar mProgressBar;

    public RsWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.disco_webview_progress));
        mProgressBar.setMax(100);
        addView(mProgressBar, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, PROGRESS_HEIGHT_DP), 0, 0));

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load in this view instead of an outside browser.
                return false;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * A null url (no page for this item) leaves the view blank.
     */
    @Override
    public void loadUrl(String url) {
        if (url == null) {
            mProgressBar.setVisibility(View.GONE);
            return;
        }
        super.loadUrl(url);
    }

    /**
     * 暂停页面中正在播放的视频。
     */
    public void pauseVideo() {
        super.loadUrl("javascript:(function(){var v=document.getElementsByTagName('video');"
                + "for(var i=0;i<v.length;i++){v[i].pause();}})()");
    }
}
