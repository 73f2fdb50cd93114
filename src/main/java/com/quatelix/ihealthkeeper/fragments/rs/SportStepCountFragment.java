/*
 * A step-record screen that adds nothing to BaseStepCountFragment except a factory, which stores
 * the type under "arg_param1" before returning the fragment.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.os.Bundle;

/**
 * 运动步数记录UI
 * 
 */
public class SportStepCountFragment extends BaseStepCountFragment {
    public static BaseStepCountFragment instance(String type) {
        SportStepCountFragment fragment = new SportStepCountFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_param1", type);
        fragment.setArguments(bundle);
        return fragment;
    }
}
