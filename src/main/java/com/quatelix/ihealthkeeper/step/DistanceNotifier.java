package com.quatelix.ihealthkeeper.step;

import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

/**
 * Adds up the distance walked (km) and tells the listener the new total on every step and
 * whenever the total is set. The step length comes from the user's height in the profile.
 */
public class DistanceNotifier implements StepListener {

	/** Height (cm) used while the profile has none, the same default as the profile page. */
	private static final float DEFAULT_HEIGHT = 170f;
	/** A walking step is about 0.415 of the body height. */
	private static final float STEP_LENGTH_RATIO = 0.415f;

	private Listener mListener;

	private float mDistance = 0;
	/** km */
	private float mStepLength;

	public DistanceNotifier(Listener listener) {
		mListener = listener;
		mStepLength = stepLength();
	}

	/**
	 * Step length in km from the height saved in the profile (SharedPreUtil.getBodyHight, cm).
	 * For 170 cm: 170 * 0.415 = 70.55 cm = 0.0007055 km.
	 */
	static float stepLength() {
		float height = SharedPreUtil.getBodyHight();
		if (height <= 0) {
			height = DEFAULT_HEIGHT;
		}
		return height * STEP_LENGTH_RATIO / 100000f;
	}

	public void setDistance(float distance) {
		mDistance = distance;
		notifyListener();
	}

	/**
	 * Reads the step length again (the height may have been edited) and sends the current total.
	 */
	public void reloadSettings() {
		mStepLength = stepLength();
		notifyListener();
	}

	@Override
	public void onStep() {
		mDistance += mStepLength;
		notifyListener();
	}

	@Override
	public void passValue() {
		mListener.passValue();
	}

	private void notifyListener() {
		mListener.valueChanged(mDistance);
	}

	public interface Listener {
		public void valueChanged(float value);

		public void passValue();
	}
}
