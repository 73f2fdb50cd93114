/*
 * Hosts the app's four bottom tabs and schedules two repeating step alarms. initView builds a
 * FragmentTabHost from parallel arrays of fragment classes, icons, selected icons, names and tags,
 * all indexed by tab position, and onTabChanged either sends a guest back to the previous tab with
 * a login prompt or passes the switch to onPageSelected, which restyles every tab. initData starts
 * an upgrade check and a location client that onDestroy stops. Leaving by back key takes two
 * presses within two seconds, and the second one reports steps.
 */
package com.quatelix.ihealthkeeper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivity;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.fragments.rs.MainDiscoFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MainHealthFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MainMineFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MainSportFragment;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.presenter.MineSettingPresenter;
import com.quatelix.ihealthkeeper.step.StepReportService;
import com.quatelix.ihealthkeeper.step.StepService;
import com.quatelix.ihealthkeeper.utils.BDLocationClient;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsUmengManage;
import com.umeng.socialize.UMShareAPI;

import java.util.Calendar;

public class MainActivity extends RsBaseActivity implements
        TabHost.OnTabChangeListener {

    /**
     * 30 minutes in milliseconds (30 × 60 × 1000), the gap between step report alarms.
     */
    private static final int REPORT_INTERVAL = 1800000;
    /**
     * 24 hours in milliseconds (24 × 60 × 60 × 1000), so the step reset alarm repeats once a day.
     */
    private static final int RESET_INTERVAL = 86400000;
    private FragmentTabHost mTabHost;
    private LayoutInflater layoutInflater;
    /**
     * The tab order here fixes every index below: each of the other tab arrays needs at least as
     * many entries, and position 3 is the tab that requires login.
     */
    private Class fragmentArray[] = {MainSportFragment.class, MainHealthFragment.class
            , MainDiscoFragment.class, MainMineFragment.class};
    private int mImageViewArray[] = {R.drawable.jryd_03_01_tab_icon_default_yd,
            R.drawable.jryd_03_01_tab_icon_default_jk,
            R.drawable.jryd_03_01_tab_icon_default_fx,
            R.drawable.jryd_03_01_tab_icon_default_wd};
    private int mImageViewSelectedArray[] = {R.drawable.jryd_03_01_tab_icon_selected_yd
            , R.drawable.jryd_03_01_tab_icon_selected_jk
            , R.drawable.jryd_03_01_tab_icon_selectd_fx
            , R.drawable.jryd_03_01_tab_icon_selected_wd};
    /**
     * Tab labels come from a string array resource, read when the activity object is constructed.
     */
    private String[] mTabNameArray = UiUtil.getStringArray(R.array.mian_tab_name);
    public String[] mainTabTag = new String[]{"sport", "health", "discovery", "mine"};
    /**
     * Last tab that was allowed to show; onTabChanged falls back to it when a guest picks the
     * login-only tab.
     */
    private int currentPosition = 0;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_main_rs);
    }

    @Override
    public void initView() {
        layoutInflater = LayoutInflater.from(this);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.getTabWidget().setDividerDrawable(null);
        int count = fragmentArray.length;
        for(int i = 0; i < count; i++){
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mainTabTag[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
        // Tab 0 is highlighted directly because setCurrentTab on the tab that is already current
        // does not call onTabChanged.
        onPageSelected(0);
        mTabHost.setCurrentTab(0);
    }

    /**
     * Inflates one tab's indicator in its unselected look; onPageSelected later swaps in the
     * selected icon and color.
     */
    private View getTabItemView(int index){
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTabNameArray[index]);
        return view;
    }

    @Override
    public void initData() {
        presenter = new MineSettingPresenter(MainActivity.this, null);
        presenter.autoUpgrade(false);
        startLocation();
    }

    private LocationManager manager;
    private BDLocationClient client;
    /**
     * client is created only here and onDestroy calls stopLocation on it, so initData has to run
     * before the activity is destroyed.
     */
    private void startLocation() {
        client = new BDLocationClient();
        client.startLocation();
    }

    @Override
    public void initListener() {
        //设置定时任务,步数清零
        AlarmManager am = (AlarmManager) UiUtil.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent stepIntent = new Intent(UiUtil.getContext(), StepService.class);
        Bundle mBundle = new Bundle();
        stepIntent.putExtras(mBundle);
        // Both PendingIntents use request code 0, but they stay distinct because their intents
        // name different service classes.
        PendingIntent stepPendingIntent = PendingIntent.getService(UiUtil.getContext(), 0, stepIntent, 0);
        // The trigger is today at 23:59:59.000 local time; if that has already passed,
        // AlarmManager fires the first alarm at once, then every RESET_INTERVAL.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);//时
        calendar.set(Calendar.MINUTE, 59);//分
        calendar.set(Calendar.SECOND, 59);//秒
        calendar.set(Calendar.MILLISECOND, 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), RESET_INTERVAL, stepPendingIntent);

        //半小时上报步数
        Intent reportStepIntent = new Intent(UiUtil.getContext(), StepReportService.class);
        PendingIntent reportStepPendingIntent = PendingIntent.getService(UiUtil.getContext(), 0, reportStepIntent, 0);
        // First report one minute (60000 ms) from now, then every 30 minutes; RTC does not wake
        // the device, so a report due during sleep waits until it wakes.
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000, REPORT_INTERVAL, reportStepPendingIntent);
    }

    @Override
    public void onClick(View view) {
    }

    public void hideBottomTab() {
    }

    public void showBottomTab() {
    }

    /**
     * Valid positions are 0 to 3, matching the tab arrays.
     */
    public void onPageSelected(int position) {
        TabWidget widget = mTabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // Blocking descendant focus during the switch keeps tab item views from taking focus as
        // the current tab changes; the old setting is restored right after.
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
        // Every tab is reset to its default icon and unselected color first, so only the chosen
        // tab ends up with its selected icon and topbar_start_color.
        setItemUnSelected();
        ImageView imageView = (ImageView) mTabHost.getTabWidget().getChildAt(position).findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewSelectedArray[position]);
        TextView textView = (TextView) mTabHost.getTabWidget().getChildAt(position).findViewById(R.id.textview);
        textView.setTextColor(UiUtil.getColor(R.color.topbar_start_color));
    }

    private void setItemUnSelected() {
        // Loops over the widget's actual child count, so mImageViewArray needs an entry for every
        // added tab.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            ImageView imageView = (ImageView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.imageview);
            imageView.setImageResource(mImageViewArray[i]);
            TextView textView = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.textview);
            textView.setTextColor(UiUtil.getColor(R.color.menu_name_unselected));
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        final int position = mTabHost.getCurrentTab();
        // Guests cannot open position 3: for example, a guest on tab 1 who taps tab 3 is sent back
        // to tab 1, the login screen opens and a toast asks them to register.
        if (!SharedPreUtil.getIsLogin() && position == 3) {
            // Restoring the old tab calls onTabChanged again with currentPosition, which takes the
            // else branch and re-highlights that tab.
            mTabHost.setCurrentTab(currentPosition);
            MainLoginActivity.startA();
            Toast.makeText(MainActivity.this, "当前为游客用户，请注册后使用", Toast.LENGTH_SHORT).show();
        } else {
            currentPosition = position;
            onPageSelected(position);
        }
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 ms
            // is 1500 ms later, not over 2000, so steps are reported and the activity finishes.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                RsHealthApi.reportStepInfo(null);
                finish();
            }
            // Both branches consume the back key, so the default back handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the RsUmengManage call in onPause for each visible period.
        RsUmengManage.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        RsUmengManage.getInstance().onPause(this);
        LogUtil.i("[MainActivity] onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("[MainActivity] onDestroy");
        client.stopLocation();
    }

    private MineSettingPresenter presenter;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI so share flows started from this activity receive
        // their callbacks.
        UMShareAPI.get(MainActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts MainActivity from the app context; FLAG_ACTIVITY_CLEAR_TOP removes any activities
     * stacked above an existing MainActivity in the task.
     */
    public static void startA() {
        Intent intent = new Intent(UiUtil.getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UiUtil.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(" onNewIntent ");
    }
}
