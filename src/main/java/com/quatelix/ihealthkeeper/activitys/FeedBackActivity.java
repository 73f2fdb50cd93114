/*
 * Collects feedback text plus an optional contact and posts them to the server. The submit button
 * first checks the contact, which may be empty or must look like a phone number, QQ number or
 * email, then checks that the text has 1 to 200 characters and that the network is up before
 * sending. A toast reports each rejection and the successful submission.
 */
package com.quatelix.ihealthkeeper.activitys;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.utils.CommonUtils;
import com.quatelix.ihealthkeeper.utils.NetWorkUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

/**
 * Description 意见反馈页面
 */
public class FeedBackActivity extends RsBaseActivity {

    @ViewInject(R.id.top_bar_setting_feedback)
    RsTopBar mTopBar;

    @ViewInject(R.id.tv_next_btn_feedback)
    TextView mFeekBackBtn;

    private EditText et_submit;
    private EditText et_linkway;

    private String linkway; //关于投诉人的联系方式
    private String submitContent; //提交内容
    private LinearLayout ll_edittext;
    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    private ProgressDialog progressDialog;// 提交反馈的提示

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_setting_feedback);
    }

    @Override
    public void initView() {
        et_submit = (EditText) findViewById(R.id.et_submit);
        et_linkway = (EditText) findViewById(R.id.et_linkway);
        ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        ll_edittext.setOnClickListener(this);
        mFeekBackBtn.setOnClickListener(this);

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_edittext:
                // Tapping the surrounding container marks the feedback field as selected.
                et_submit.setSelected(true);
                break;
            case R.id.tv_next_btn_feedback:
                linkway = et_linkway.getText().toString();
                // An empty contact is accepted; a non-empty one must pass at least one of the
                // three format checks.
                if (linkway.isEmpty() || (CommonUtils.isMobileNO(linkway) || CommonUtils.isQQ(linkway) || CommonUtils.isEmail(linkway))) {
                    submitFeedBack();
                } else {
                    ToastUtil.showShortToast(this, "联系方式格式不对！");
                }
                break;

        }
    }


    /**
     * Returns false only for text over 200 characters, e.g. 201 is rejected and 200 passes; empty
     * text and no network show a toast but still return true, and the click handler ignores the
     * result.
     */
    private boolean submitFeedBack() {
        submitContent = et_submit.getText().toString();
        if (submitContent.length() > 200) {
            ToastUtil.showLongToast(UiUtil.getContext(), "内容不能超过200字");
            return false;
        } else if (submitContent.isEmpty()) {
            ToastUtil.showLongToast(UiUtil.getContext(), "内容不能为空");
        } else if (NetWorkUtil.isNetworkConnected(this)) {
            postFeedBack();
        } else {
            ToastUtil.showLongToast(this, this.getString(R.string.no_net));
        }
        return true;
    }


    /**
     * Sends the values captured in onClick and submitFeedBack, so those fields must be set before
     * this runs.
     */
    private void postFeedBack() {
        RsHealthApi.reportFeedBack(submitContent, linkway, callBack);
    }

    /**
     * Only success is reported; the entered text stays in the fields after submission.
     */
    BaseRequestCallBack callBack = new BaseRequestCallBack() {
        @Override
        public void onSuccess(String result) {
            ToastUtil.showShortToast(UiUtil.getContext(), "您的反馈已提交，谢谢您的参与");
        }
    };


    /**
     * Skips showing when the dialog is already visible, so repeated calls do not stack dialogs.
     */
    public void showProgressDialog(String msg) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(UiUtil.getContext());
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

}
