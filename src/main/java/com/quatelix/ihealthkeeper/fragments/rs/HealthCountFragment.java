/*
 * Creates a BaseHealthCountFragment with no overrides, putting the code and health type into its
 * arguments.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.os.Bundle;

public class HealthCountFragment extends BaseHealthCountFragment {

	public static BaseHealthCountFragment instance(String code,
			String healthType) {
		BaseHealthCountFragment fragment = new HealthCountFragment();
		Bundle arg = new Bundle();
		arg.putString(ARG_PARAM1, code);
		arg.putString(ARG_PARAM2, healthType);
		fragment.setArguments(arg);
		return fragment;
	}
}
