/*
 * Offers a search box and a grid of hot search words. On start it asks for hot words when the
 * network is up, and otherwise draws the grid from the JSON last cached under "searchdata".
 * Replies handled by doPostHttp are parsed into hotWordsBean, shown through a new grid adapter and
 * cached for offline use. Tapping a hot word or the search button opens SearchResultActivity with
 * the keyword under SEARCH_KEYWORD.
 */
package com.quatelix.ihealthkeeper.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.adapter.HotwordsGridViewAdapter;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.model.HotWordsBean;
import com.quatelix.ihealthkeeper.software.AppManageActivity2;
import com.quatelix.ihealthkeeper.software.SearchResultActivity;
import com.quatelix.ihealthkeeper.utils.ACache;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.NetWorkUtil;
import com.quatelix.ihealthkeeper.utils.SystemUtil;
import com.quatelix.ihealthkeeper.utils.ToJson;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class SearchActivity extends RsBaseActivity {

	/**
	 * iv_load and iv_warn are hidden in initView, but iv_load still gets a click listener that
	 * opens the app manager screen.
	 */
	private ImageView back, iv_top_search, iv_load, iv_warn;
	private EditText et_top_search;
	private Button iv_update;
	private LinearLayout layout_back, top_search_bar, keyword_lv;
	private GridView hotwords_GridView;
	private HotwordsGridViewAdapter adapter;
	private HotWordsBean hotWordsBean;
	private TextView typeid_tv;
	private int times = 1;
	@Override
	public void initContentView() {
		setContentView(R.layout.activity_search);
	}

	@Override
	public void initView() {
		back = (ImageView) findViewById(R.id.back);
		iv_top_search = (ImageView) findViewById(R.id.iv_top_search);
		iv_load = (ImageView) findViewById(R.id.iv_load);
		iv_warn = (ImageView) findViewById(R.id.iv_warn);
		iv_load.setVisibility(View.GONE);
		iv_warn.setVisibility(View.GONE);
		et_top_search = (EditText) findViewById(R.id.et_top_search);
		iv_update = (Button) findViewById(R.id.iv_update);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		keyword_lv = (LinearLayout) findViewById(R.id.keyword_lv);
		typeid_tv = (TextView) findViewById(R.id.typeid_tv);
		hotwords_GridView = (GridView) findViewById(R.id.hotwords_GridView);
		top_search_bar = (LinearLayout) findViewById(R.id.top_search_bar);
		top_search_bar.setFocusable(true);
		top_search_bar.setFocusableInTouchMode(false);
		keyword_lv.setVisibility(View.VISIBLE);
		typeid_tv.setVisibility(View.GONE);
		// Starts as an empty bean and is replaced by each setData call; the grid click reads its
		// keylist.
		hotWordsBean = new HotWordsBean();
	}

	@Override
	public void initData() {
		if(NetWorkUtil.isNetworkConnected(getApplicationContext())){
			PosthotWords(1 + "");
		}else{
			// Offline with no cached copy, the grid stays empty.
			if(getCacheStr("searchdata") != null){
				setData(getCacheStr("searchdata"));
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		iv_top_search.setOnClickListener(this);
		iv_load.setOnClickListener(this);
		et_top_search.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		iv_update.setOnClickListener(this);
		hotwords_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
				// The position indexes keylist directly, so the adapter built from the same bean
				// must list the words in keylist order.
				intent.putExtra(SearchResultActivity.SEARCH_KEYWORD, hotWordsBean.keylist.get(position));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_update:
				PosthotWords(1 + "");
				break;
			case R.id.back:
				finish();
				break;
			case R.id.iv_load:
				startIntent(AppManageActivity2.class);
				break;
			case R.id.iv_top_search:
				// Whitespace is trimmed before the empty check, so a query of only spaces shows
				// the toast instead of searching.
				String content = et_top_search.getText().toString().trim();
				if (content.equals("")) {
					ToastUtil.showShortToast(getApplicationContext(), "搜索内容不得为空,请输入搜索内容");
				} else {
					Bundle bundle = new Bundle();
					bundle.putString(SearchResultActivity.SEARCH_KEYWORD, content);
					startIntent(bundle,SearchResultActivity.class);
					// The search screen closes after starting the result screen, unlike a hot-word
					// tap, which leaves it open.
					finish();
				}
				break;
			case R.id.layout_back:
				finish();
			default:
				break;
		}
	}

	/**
	 * Sends content as a UTF-8 string body in a POST to url and handles the reply asynchronously
	 * through xUtils. If the encoding fails, the request is still sent without that body. A
	 * non-null parsed result is shown and cached; otherwise the "res" field of the raw reply is
	 * shown as a long toast. The type argument is not read.
	 */
	public void doPostHttp(String content, String url, final int type) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();  //设置参数
		try {
			StringEntity entity = new StringEntity(content, "UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showShortToast(mActivity, getString(R.string.net_connect_outtime));
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (JsonUtil.getResult(responseInfo) != null) {
					setData(JsonUtil.getResult(responseInfo));
					setCacheStr("searchdata",JsonUtil.getResult(responseInfo));
				} else {
					ToastUtil.showLongToast(UiUtil.getContext(), JsonUtil.getJsonValue(responseInfo.result, "res").toString());
				}
			}
		});
	}


	/**
	 * Builds the hot-word request JSON from the page string, phone brand, model and device id;
	 * initData and the refresh button both pass page "1".
	 */
	private void PosthotWords(String times) {
		ToJson.toJsonHotWords(times,SystemUtil.getBrand(),SystemUtil.getPhoneModel(), SystemUtil.getDeviceId(getApplicationContext()));
	}

	private void setData(String result){
		// Each result replaces the whole bean and a fresh adapter is set, so the grid shows only
		// the latest list.
		hotWordsBean = (HotWordsBean) JsonUtil.jsonToBean(result, HotWordsBean.class);
		LogUtil.d("hotWordsBean", "" + hotWordsBean.toString());
		adapter = new HotwordsGridViewAdapter(getApplicationContext(), hotWordsBean);
		hotwords_GridView.setAdapter(adapter);
	}

	public void getDataFromServer(String url, RequestParams params, RequestCallBack<String> callBack) {
		HttpUtils httpUtils = new HttpUtils();
		// Lets this HttpUtils instance run up to four requests at once.
		httpUtils.configRequestThreadPoolSize(4);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}


	public void search() {
		startIntent(SearchResultActivity.class);
	}

	public void searchLoad() {
		startIntent(AppManageActivity2.class);
	}

	/**
	 * Request parameters carrying phone maker, model, device id and platform as body fields under
	 * the keys man, model, devid and platform.
	 */
	class BaseParams extends RequestParams {

		public BaseParams(Context context) {
			addBodyParameter("man", SystemUtil.getBrand());
			addBodyParameter("model", SystemUtil.getPhoneModel());
			addBodyParameter("devid", SystemUtil.getDeviceId(context));
			addBodyParameter("platform", SystemUtil.getPlatform());
		}
	}

	/**
	 * 设置缓存
	 *
	 * @param name
	 * @param data
	 */
	public void setCacheStr(String name, String data) {
		// Empty or null data is skipped, so a blank reply cannot overwrite an existing cached
		// copy.
		if(TextUtils.isEmpty(data)){
			return;
		}
		ACache.get(this).put(name, data);
	}

	/**
	 * 读取缓存
	 * @param name
	 * @return
	 */
	public String getCacheStr(String name){
		// initData treats a null return as no cached copy.
		return ACache.get(this).getAsString(name);
	}

	/**
	 * 无捆绑数据的页面跳转
	 * @param intentto
	 */
	public void startIntent(Class<?> intentto){
		startIntent(null,intentto);
	}

	/**
	 * 有捆绑数据的页面跳转
	 * @param bundle
	 * @param intentto
	 */
	public void startIntent(Bundle bundle,Class<?> intentto){
		Intent intent = new Intent(mActivity,intentto);
		// A null bundle, as passed by the one-argument overload, starts the screen with no extras.
		if(bundle != null){
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
