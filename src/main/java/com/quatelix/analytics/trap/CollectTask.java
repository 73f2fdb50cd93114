package com.quatelix.analytics.trap;

/**
 * Runs a trap's collect step and sends its result off the broadcast thread.
 */
public class CollectTask extends Thread {

	private final RsBaseReceiver receiver;

	public CollectTask(RsBaseReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.reportData(receiver.execCollect());
	}
}
