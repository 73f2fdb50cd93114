package com.quatelix.ihealthkeeper.presenter.view;

/**
 * ui view层都有的方法
 */
public interface IBaseView<T> {

    /**
     * 显示操作进度
     */
    void showProgress();

    /**
     * 隐藏操作进度
     */
    void hideProgress();

    /**
     * 根据通信结果处理界面逻辑显示
     *
     * @param data 界面使用的数据
     */
    void handleData(T data);

}
