/*
 * Holds one list row, built and tagged in the constructor and redrawn by setT.
 */
package com.quatelix.ihealthkeeper.base;

import android.view.View;

/**
 * Adapter中的Holder基类
 */
public abstract class BaseHolder<T> {
	protected View mRootView;
	protected T t;
	protected int positon;

	public BaseHolder() {
		// initView runs before the subclass constructor body, so it must not use fields that
		// constructor sets.
		this.mRootView = initView();
		mRootView.setTag(this);
	}

	public View getRootView() {
		return mRootView;
	}

	public T getT() {
		return t;
	}

	public abstract View initView();

	public void setT(T t) {
		this.t = t;
		refreshView();
	}

	public abstract void refreshView();

	public int getPositon() {
		return positon;
	}

	public void setPositon(int positon) {
		this.positon = positon;
	}

}
