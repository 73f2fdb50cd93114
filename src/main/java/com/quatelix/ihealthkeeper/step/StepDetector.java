package com.quatelix.ihealthkeeper.step;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects steps in accelerometer samples and calls onStep() on each listener per step.
 *
 * The magnitude of the acceleration (m/s², about 9.8 at rest) is smoothed over the last 3
 * samples. Each step lifts it from a valley to a peak: a peak counts as a step when it is at
 * least {@link #mLimit} above the valley before it (SENSITIVITY_SCALE / sensitivity, 2.0 m/s²
 * at the service's 6.9999; a higher sensitivity counts weaker steps). A turn is confirmed only
 * once the signal has moved back by a quarter of that, so small wobbles make no extra peaks. A
 * step less than MIN_STEP_INTERVAL after the previous one is ignored.
 *
 * A walk is counted only once START_LIMIT steps in a row have been seen: mStartLimit counts them
 * and the held steps are passed on together when the limit is reached; from then on each step is
 * passed on at once. A gap of more than MAX_STEP_GAP between steps starts a new count, and the
 * callers set mStartLimit to 0 after 20 s without steps. Times come from the events' timestamps.
 */
public class StepDetector implements SensorEventListener {

	/** Consecutive steps needed before a walk is counted. */
	private static final int START_LIMIT = 5;
	/** Required rise (m/s²) times the sensitivity. */
	private static final float SENSITIVITY_SCALE = 14f;
	/** Steps closer than this (ns) are one step: at most 5 steps a second. */
	private static final long MIN_STEP_INTERVAL = 200L * 1000 * 1000;
	/** Steps further apart than this (ns) are not one walk. */
	private static final long MAX_STEP_GAP = 3000L * 1000 * 1000;
	private static final int SMOOTH_SIZE = 3;

	/**
	 * Steps of the current walk seen so far, up to START_LIMIT; the callers reset it to 0 after
	 * an idle spell.
	 */
	public static int mStartLimit = 0;

	private List<StepListener> mStepListeners = new ArrayList<StepListener>();

	/** Minimum valley-to-peak rise (m/s²) of a step. */
	private float mLimit = SENSITIVITY_SCALE / 6.9999f;

	private float[] mLastValues = new float[SMOOTH_SIZE];
	private int mValueCount = 0;

	/** true while the smoothed magnitude is going up (looking for a peak). */
	private boolean mRising = true;
	private float mExtreme;
	/** The last valley; the first sample stands for it until one is seen. */
	private float mLastValley;
	private long mLastStepTime = 0;

	public StepDetector() {
	}

	public void setSensitivity(float sensitivity) {
		mLimit = SENSITIVITY_SCALE / sensitivity;
	}

	public void addStepListener(StepListener sl) {
		mStepListeners.add(sl);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);

		// 平滑: mean of the last SMOOTH_SIZE magnitudes
		mLastValues[mValueCount % SMOOTH_SIZE] = magnitude;
		mValueCount++;
		int n = Math.min(mValueCount, SMOOTH_SIZE);
		float sum = 0;
		for (int i = 0; i < n; i++) {
			sum += mLastValues[i];
		}
		float value = sum / n;

		if (mValueCount == 1) {
			mExtreme = value;
			mLastValley = value;
			return;
		}

		float hysteresis = mLimit / 4;
		if (mRising) {
			if (value > mExtreme) {
				mExtreme = value;
			} else if (mExtreme - value >= hysteresis) {
				// 波峰
				if (mExtreme - mLastValley >= mLimit) {
					onPeak(event.timestamp);
				}
				mRising = false;
				mExtreme = value;
			}
		} else {
			if (value < mExtreme) {
				mExtreme = value;
			} else if (value - mExtreme >= hysteresis) {
				// 波谷
				mLastValley = mExtreme;
				mRising = true;
				mExtreme = value;
			}
		}
	}

	private void onPeak(long time) {
		if (mLastStepTime > 0 && time - mLastStepTime < MIN_STEP_INTERVAL) {
			return;
		}
		if (mLastStepTime > 0 && time - mLastStepTime > MAX_STEP_GAP) {
			mStartLimit = 0;
		}
		mLastStepTime = time;

		if (mStartLimit >= START_LIMIT) {
			notifyStep();
			return;
		}
		mStartLimit++;
		if (mStartLimit == START_LIMIT) {
			// 连续走够START_LIMIT步, the held steps are counted now
			for (int i = 0; i < START_LIMIT; i++) {
				notifyStep();
			}
		}
	}

	private void notifyStep() {
		for (StepListener stepListener : mStepListeners) {
			stepListener.onStep();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
