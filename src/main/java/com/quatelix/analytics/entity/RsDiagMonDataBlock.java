/*
 * Holds one set of diagnostic items keyed by URN. Each item is a DiagMonData with a string value
 * and a flag that says whether it is reported with a byte unit.
 */
package com.quatelix.analytics.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class RsDiagMonDataBlock implements Serializable {

	public static class DiagMonData implements Serializable {
		public final static String UNIT_BYTE="byte";
		private boolean bHasUnit = false;
		public String urn;
		public String value;
		
		public DiagMonData(){
			urn="";
			value="";
		}
		
		public DiagMonData(String urn){
			this.urn=urn;
			value="";
		}
		
		public boolean hasUnit() {
			return bHasUnit;
		}
		
		public void resetValue(){
			value="";
			bHasUnit = false;
		}
		
		public void setUnit(boolean unit) {
			this.bHasUnit = unit;
		}
	}
	
	private static final long serialVersionUID = 1L;
	private HashMap<String, DiagMonData> mDiagData = null;
	// Sync Object
	private static Object mSyncData = new Object();

	public RsDiagMonDataBlock() {
		mDiagData = new HashMap<String, DiagMonData>();
	}

	/**
	 * Resets each item's value and unit flag but keeps the keys, so a block built from a URN list
	 * can be filled again.
	 */
	public void clear(){
		synchronized (mSyncData) {
			if (null != mDiagData){
				for(String key: mDiagData.keySet()){
					DiagMonData data=read(key);
					data.resetValue();
				}
			}
		}
	}
	
	/**
	 * Returns the map's live key view rather than a copy, so later changes to the map show through
	 * it.
	 */
	public Set<String> getDiagDataKeySet() {
		synchronized (mSyncData) {
			return ((mDiagData == null) ? null : mDiagData.keySet());
		}
	}

	/**
	 * Returns the stored object itself, so callers can set its value directly. Returns null for an
	 * unknown URN.
	 */
	public DiagMonData read(String urn) {
		synchronized (mSyncData) {
			return ((mDiagData == null) ? null : mDiagData.get(urn));
		}
	}
	
	public void remove(String urn) {
		synchronized (mSyncData) {
			if (null != mDiagData) {
				mDiagData.remove(urn);
			}
		}
	}

	public void write(String urn, DiagMonData diagData) {
		synchronized (mSyncData) {
			if (null != mDiagData) {
				mDiagData.put(urn, diagData);
			}
		}
	}
}
