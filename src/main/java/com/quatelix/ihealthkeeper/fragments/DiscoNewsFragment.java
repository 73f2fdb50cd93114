/*
 * News tab of the discovery screen with all behaviour inherited from BaseDiscoFragment; instance
 * stores the type code under ARG_PARAM1 for onCreate.
 */
package com.quatelix.ihealthkeeper.fragments;

import android.os.Bundle;

/**
 * 该类是用来显示各个页面类型列表的界面
 */
public class DiscoNewsFragment extends BaseDiscoFragment {

	public static BaseDiscoFragment instance(String code) {
		DiscoNewsFragment newsFragment = new DiscoNewsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, code);
		newsFragment.setArguments(args);
		return newsFragment;
	}
}
