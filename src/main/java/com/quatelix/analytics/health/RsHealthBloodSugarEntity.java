/*
 * Plain holder for one blood sugar reading, read by RsHealthBloodSugarAgent.report when it fills a
 * report block.
 */
package com.quatelix.analytics.health;

/**
 * @ClassName: RsHealthBloodSugarEntity
 * @Description: blood sugar entity
 */
public class RsHealthBloodSugarEntity {

	/**
	 * sugar level
	 */
	private float mLevel;
	/**
	 * time the data was collected
	 */
	private String mCollectionTime;
	/**
	 * collection type
	 */
	private String mCollectionType;
	/**
	 * collection location
	 */
	private String mCollectionLocation;
	/**
	 * unit
	 */
	private String mUnit;

	public String getCollectionLocation() {
		return mCollectionLocation;
	}

	/**
	 * The string fields are null until set, and the agent copies them into the block as they are.
	 */
	public String getCollectionTime() {
		return mCollectionTime;
	}

	public String getCollectionType() {
		return mCollectionType;
	}

	/**
	 * An unset level stays 0.0 and is reported as "0.0".
	 */
	public float getLevel() {
		return mLevel;
	}

	public String getUnit() {
		return mUnit;
	}

	public void setCollectionLocation(String collectionLocation) {
		this.mCollectionLocation = collectionLocation;
	}

	public void setCollectionTime(String collectionTime) {
		this.mCollectionTime = collectionTime;
	}

	public void setCollectionType(String collectionType) {
		this.mCollectionType = collectionType;
	}

	/**
	 * There is no range check, so any float is accepted, including a negative one.
	 */
	public void setLevel(float level) {
		this.mLevel = level;
	}

	public void setUnit(String unit) {
		this.mUnit = unit;
	}
}
