package com.quatelix.analytics.entity;

/**
 * Traffic of one app not yet reported: bytes received and sent, and its database row ID.
 */
public class RsAppTrafficEntity {

	private long mID;
	private String mPkgName;
	private long mRxBytes;
	private long mTxBytes;

	public long getID() {
		return mID;
	}

	public void setID(long id) {
		this.mID = id;
	}

	public String getPkgName() {
		return mPkgName;
	}

	public void setPkgName(String pkgName) {
		this.mPkgName = pkgName;
	}

	public long getRxBytes() {
		return mRxBytes;
	}

	public void setRxBytes(long rxBytes) {
		this.mRxBytes = rxBytes;
	}

	public long getTxBytes() {
		return mTxBytes;
	}

	public void setTxBytes(long txBytes) {
		this.mTxBytes = txBytes;
	}
}
