/*
 * Splash screen that starts Umeng analytics and, after about three seconds, opens MainActivity and
 * closes itself. With no network it just waits the full delay. Online, it looks up the saved user
 * id locally; if no stored user is found it calls the presenter's loginVisitor. The
 * enterNextActivity callback then schedules the same move. Time spent on the lookup or login is
 * subtracted from the wait.
 */
package com.quatelix.ihealthkeeper.activitys.rs;

import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.presenter.MainLoginPresenter;
import com.quatelix.ihealthkeeper.presenter.view.MainLoginView;
import com.quatelix.ihealthkeeper.utils.ChannelUtil;
import com.quatelix.ihealthkeeper.utils.NetWorkUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsUmengManage;
import com.umeng.analytics.MobclickAgent;

public class RsWelcomeActivity extends RsBaseActivity implements MainLoginView{

    private static final long DELAY_MILLIS = 3000L;

    private MainLoginPresenter presenter;
    /**
     * Set only on the online path, before the user lookup; both delay formulas subtract the time
     * elapsed since then.
     */
    private long startTime = 0;
    private long endTime = 0;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_rs_welcome);
    }

    @Override
    public void initView() {
        String channel = ChannelUtil.getChannel(UiUtil.getContext());
        //渠道定制
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", channel);
        MobclickAgent.startWithConfigure(config);
        RsUmengManage.getInstance().openActivityDurationTrack();

    }

    @Override
    public void initData() {

        presenter = new MainLoginPresenter(this,this);

        if(!NetWorkUtil.isNetworkConnected(RsWelcomeActivity.this)){
            UiUtil.getHandler().postDelayed(new EnterTask(this),DELAY_MILLIS);
        }else{
            startTime = System.currentTimeMillis();
            UserData user = UserDao.findById(UserData.class, SharedPreUtil.getUserId());
            if(user!=null){
                endTime = System.currentTimeMillis();
                // Example: a lookup taking 40 ms leaves 2960 ms of wait; a negative remainder just
                // posts the task without delay.
                UiUtil.getHandler().postDelayed(new EnterTask(this),DELAY_MILLIS - (endTime - startTime));
            }else{
                presenter.loginVisitor();
            }

        }

    }

    @Override
    public void initListener() {

    }


    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void handleData(UserData user) {
    }

    @Override
    public void enterNextActivity() {
        endTime = System.currentTimeMillis();
        // Counts from startTime, so a visitor login taking 1200 ms leaves 1800 ms before entering.
        UiUtil.getHandler().postDelayed(new EnterTask(this),DELAY_MILLIS - (endTime - startTime));
    }

    /**
     * A static nested class, so it reaches the activity only through this field, not through an
     * implicit outer reference.
     */
    static class EnterTask implements Runnable {

        RsWelcomeActivity activity;
        public EnterTask(RsWelcomeActivity activity){
            this.activity= activity;
        }

        @Override
        public void run() {
            // A welcome screen the user already left opens nothing.
            if (!activity.isFinishing()) {
                MainActivity.startA();
                activity.finish();
            }
        }
    }
}
