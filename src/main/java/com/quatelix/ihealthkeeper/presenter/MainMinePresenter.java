/*
 * Backs the "mine" page. It shows the locally stored user at once, refreshes it from the server,
 * and broadcasts name, score and head-image changes to registered receivers. The constructor loads
 * the row for the saved user id and, when logged in, hands it to the view. getDataFromServer
 * fetches the profile; a background task writes it to preferences and the local table, then
 * updates the view. onResume rereads the row so edits made elsewhere show up.
 */
package com.quatelix.ihealthkeeper.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.presenter.view.IBaseView;
import com.quatelix.ihealthkeeper.presenter.view.MainMineView;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

/**
 * 我的-主页面
 */
public class MainMinePresenter extends BasePresenter<MainMineView> {
	/**
	 * 广播的命令，用于单独更新用户名
	 */
	public static final String UPDATE_USERNAME_REVICE_ACTION = "com.quatelix.ihealthkeeper.UPDATE_USERNAME";
	/**
	 * Score broadcasts carry their value under USER_MINE, name broadcasts under USERNAME, and
	 * head-image broadcasts carry no extra.
	 */
	public static final String UPDATE_SCORE_REVICE_ACTION = "com.quatelix.ihealthkeeper.UPDATE_SCORE";
	public static final String UPDATE_USER_HEAD_IMAGE_REVICE_ACTION = "com.quatelix.ihealthkeeper.UPDATE_USERHEADIMAGE";

	/**
	 * 积分
	 */
	public static final int SCROE_UP = 2;

	/**
	 * 用于更新用户名
	 */
	public static final String USERNAME = "username";
	/**
	 * 更新积分广播中携带积分的键
	 */
	public static final String USER_MINE = "user_mine";

	/**
	 * The current user's local row, found by the saved id. It is null when no row exists for that
	 * id.
	 */
	private UserData user = UserDao.findById(UserData.class,
			SharedPreUtil.getUserId());

	public MainMinePresenter(Context context, MainMineView view) {
		super(context, view);
		user = UserDao
				.findById(UserData.class, SharedPreUtil.getUserId());
		// This runs inside the constructor, so the view must already accept data and progress
		// calls when the presenter is built.
		getDataFromLocal();
	}

	/**
	 * 从本地SQliteApi获取用户信息
	 */
	private void getDataFromLocal() {
		if ((SharedPreUtil.getIsLogin()) && (user != null)) {
			// When integral is null, the progress stays up until getDataFromServer's callback
			// hides it. The cached user is shown either way. If the user is logged out or has no
			// row, the view gets nothing.
			if (user.integral == null) {
				mView.showProgress();
			}
			mView.handleData(user);
		}
	}

	/**
	 * 从网络获取用户信息
	 */
	public void getDataFromServer() {

		RsHealthApi.getUserInfo(new BaseRequestCallBack() {
			@Override
			public void onSuccess(String response) {
				mView.hideProgress();
				// The progress is hidden first. Parsing and the database writes then run off the
				// main thread, and the view is updated in onPostExecute.
				SaveUserInfoTask saveUserInfoTask = new SaveUserInfoTask(
						response, user, mView);
				saveUserInfoTask.execute();
			}
			@Override
			public void onFailure(HttpException error, String response) {
				super.onFailure(error, response);
				mView.hideProgress();
			}
		});
	}

	/**
	 * Static, so it keeps only the references passed in and none to the presenter.
	 */
	private static class SaveUserInfoTask extends
			AsyncTask<Void, Void, UserData> {
		private String response;
		private UserData user;
		private IBaseView<UserData> mMainMineView;

		public SaveUserInfoTask(String response, UserData user,
				IBaseView<UserData> view) {
			super();
			this.response = response;
			this.user = user;
			mMainMineView = view;
		}

		@Override
		protected UserData doInBackground(Void... params) {
			// The passed-in user is replaced by the parsed one. A reply that does not parse
			// returns null and leaves preferences and the database untouched.
			user = JsonUtil.json2Bean(response, UserData.class);
			if (user == null) {
				return null;
			}
			LogUtil.d("gyw height : " + user.height);
			LogUtil.d("gyw weight : " + user.weight);
			// Height and weight go to preferences as strings before the row is inserted or updated
			// by userid.
			SharedPreUtil.saveBodyHight(String.valueOf(user.height));
			SharedPreUtil.saveBodyWeight(String.valueOf(user.weight));
			UserData oldUser = UserDao.findById(UserData.class, user.userid);
			if (oldUser == null) {
				UserDao.save(user);
			} else {
				UserDao.update(user);
			}
			return user;
		}

		@Override
		protected void onPostExecute(UserData result) {
			// A null result means the parse failed, and the view keeps what it already shows.
			if (result != null) {
				mMainMineView.handleData(result);
			}
		}
	}

	public void onResume() {
		user = UserDao.findById(UserData.class,
				SharedPreUtil.getUserId());
		// Unlike getDataFromLocal, this passes the row on without checking the login flag or null.
		mView.handleData(user);
	}

	/**
	 * 当用户修个昵称后，发起修改用户名广播
	 * 
	 * @param username
	 */
	public static void updateUserNameInfo(String username) {
		Intent i = new Intent(UPDATE_USERNAME_REVICE_ACTION);
		i.putExtra(USERNAME, username);
		// Sent through the application context, so any receiver registered for the action gets it,
		// whichever screen sends it.
		UiUtil.getContext().sendBroadcast(i);
	}

	/**
	 * 发起更新用户积分的广播
	 * 
	 * @param code
	 */
	public static void updateUserScoreInfo(String code) {
		Intent i = new Intent(UPDATE_SCORE_REVICE_ACTION);
		i.putExtra(USER_MINE, code);
		UiUtil.getContext().sendBroadcast(i);
	}

	/**
	 * 用户修改头像后，发起的更新广播的命令
	 */
	public static void updateUserHeadImgInfo() {
		Intent i = new Intent(UPDATE_USER_HEAD_IMAGE_REVICE_ACTION);
		UiUtil.getContext().sendBroadcast(i);
	}
	/**
	 * 暂未实现
	 * @param scroe
	 */
	public static void addScroe(int scroe) {
	
	}
}
