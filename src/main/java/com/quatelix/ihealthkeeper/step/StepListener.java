/*
 * Callback interface with two no-argument hooks, onStep and passValue, for step consumers.
 */
package com.quatelix.ihealthkeeper.step;

public interface StepListener {
	public void onStep();
	public void passValue();
}
