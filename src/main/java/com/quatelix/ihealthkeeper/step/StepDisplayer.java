package com.quatelix.ihealthkeeper.step;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the steps of the day and tells its listeners the new count on every step and whenever
 * the count is set.
 */
public class StepDisplayer implements StepListener {

	private int mCount = 0;

	private List<Listener> mListeners = new ArrayList<Listener>();

	public StepDisplayer() {
	}

	public void setSteps(int steps) {
		mCount = steps;
		notifyListener();
	}

	@Override
	public void onStep() {
		mCount++;
		notifyListener();
	}

	/**
	 * There are no step settings; the current count is sent again, so a newly registered
	 * callback gets it at once.
	 */
	public void reloadSettings() {
		notifyListener();
	}

	@Override
	public void passValue() {
		for (Listener listener : mListeners) {
			listener.passValue();
		}
	}

	public void addListener(Listener l) {
		mListeners.add(l);
	}

	private void notifyListener() {
		for (Listener listener : mListeners) {
			listener.stepsChanged(mCount);
		}
	}

	public interface Listener {
		public void stepsChanged(int value);

		public void passValue();
	}
}
