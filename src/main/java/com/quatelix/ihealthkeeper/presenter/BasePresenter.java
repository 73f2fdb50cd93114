/*
 * Base for presenters. It keeps the context and the view that subclasses call back into, and it
 * holds the date-range type strings sent to the server.
 */
package com.quatelix.ihealthkeeper.presenter;

import android.content.Context;

import com.quatelix.ihealthkeeper.presenter.view.IBaseView;

public class BasePresenter<T extends IBaseView> {

	public static final String TYPE_WEEK = "week";
	public static final String TYPE_MON = "mon";
	public static final String TYPE_YEAR = "year";
	/**
	 * When HealthCountPresenter gets TYPE_ALL, it switches to the request that takes a page index.
	 */
	public static final String TYPE_ALL = "all";

	protected Context mContext;
	protected T mView;

	public BasePresenter(Context context, T view) {
		mContext = context;
		mView = view;
	}

}
