package com.quatelix.ihealthkeeper.fragments.rs;

import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.presenter.HealthInputDataPresenter;
import com.quatelix.ihealthkeeper.presenter.view.HealthInputDataView;

/**
 * 设备的homeFragment(包括各种设备主页)的父类
 */

public abstract class BaseDeviceFragment extends RsBaseFragment<HealthInputDataPresenter> implements HealthInputDataView, HealthContainerActivity.OnRsBackPressedListener {
}
