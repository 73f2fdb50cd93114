package com.quatelix.ihealthkeeper.utils.helper;

import android.app.Activity;

import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity 管理器: every RsBaseActivity/BaseActivity adds itself when it is created; exit() closes
 * them all and ends the signed-in session.
 */
public class RsAppStackManager {

	private static RsAppStackManager instance = new RsAppStackManager();

	/** Activities in creation order; finished ones are dropped when the next one is added. */
	private List<Activity> activityList = new ArrayList<Activity>();

	private RsAppStackManager() {
	}

	public static RsAppStackManager getInstance() {
		return instance;
	}

	/**
	 * 添加Activity. Activities already finishing are dropped first, so closed screens are not held.
	 */
	public void addActivity(Activity activity) {
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityList.add(activity);
	}

	/**
	 * 退出: finishes every held activity that is not finishing yet and clears the list. The
	 * process is left running. Callers are logout (MineSettingFragment), a changed password
	 * (MineFixPwdFragment, which has just started MainLoginActivity; that activity is not created
	 * yet, so it is not held and stays) and status 118 (login expired, BaseRequestCallBack), so the
	 * stored session is ended too: no user id, no token, not logged in. The next start then signs
	 * in as a visitor.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();

		SharedPreUtil.saveUserId("");
		SharedPreUtil.saveToken("");
		SharedPreUtil.saveIsLogin(false);
	}
}
