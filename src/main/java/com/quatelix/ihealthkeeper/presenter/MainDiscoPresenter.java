/*
 * Fetches the disco setting data and stores the raw response through
 * SharedPreUtil.saveInterestContent. Nothing is parsed or passed to the view here, and every
 * callback other than onSuccess keeps BaseRequestCallBack's behaviour.
 */
package com.quatelix.ihealthkeeper.presenter;

import android.content.Context;

import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.presenter.view.MainDiscoView;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

public class MainDiscoPresenter extends BasePresenter<MainDiscoView> {

	public MainDiscoPresenter(Context context, MainDiscoView view) {
		super(context, view);
	}

	public void getDiscoSettingData() {
		RsHealthApi.getDiscoSettingData(discoSettingCallBack);
	}

	BaseRequestCallBack discoSettingCallBack = new BaseRequestCallBack() {

		@Override
		public void onSuccess(String response) {
			// The response is stored unparsed, so readers of the interest content must parse it
			// themselves.
			SharedPreUtil.saveInterestContent(response);
		}
	};

}
