package com.quatelix.ihealthkeeper.step;

import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

/**
 * Adds up the energy used walking (kcal) and tells the listener the new total on every step and
 * whenever the total is set. Walking uses about 0.5 kcal per kg of body weight per km (0.1 ml of
 * oxygen per kg per metre at about 5 kcal per litre), so one step costs
 * 0.5 * weight (kg) * step length (km).
 */
public class CaloriesNotifier implements StepListener {

	/** Weight (kg) used while the profile has none, the same default as the profile page. */
	private static final float DEFAULT_WEIGHT = 60f;
	private static final float KCAL_PER_KG_KM = 0.5f;

	private Listener mListener;

	private float mCalories = 0;
	/** kcal of one step */
	private float mStepCalories;

	public CaloriesNotifier(Listener listener) {
		mListener = listener;
		mStepCalories = stepCalories();
	}

	/**
	 * For 60 kg and 170 cm: 0.5 * 60 * 0.0007055 = 0.0212 kcal a step, 212 kcal for 10000 steps.
	 */
	private static float stepCalories() {
		float weight = SharedPreUtil.getBodyWeight();
		if (weight <= 0) {
			weight = DEFAULT_WEIGHT;
		}
		return KCAL_PER_KG_KM * weight * DistanceNotifier.stepLength();
	}

	public void setCalories(float calories) {
		mCalories = calories;
		notifyListener();
	}

	/**
	 * Reads weight and height again (they may have been edited) and sends the current total.
	 */
	public void reloadSettings() {
		mStepCalories = stepCalories();
		notifyListener();
	}

	@Override
	public void onStep() {
		mCalories += mStepCalories;
		notifyListener();
	}

	@Override
	public void passValue() {
		mListener.passValue();
	}

	private void notifyListener() {
		mListener.valueChanged(mCalories);
	}

	public interface Listener {
		public void valueChanged(float value);

		public void passValue();
	}
}
