/*
 * Holds the list of setting items returned for the disco settings. Each item has a code, a name,
 * an nid and a selected flag kept as a string.
 */
package com.quatelix.ihealthkeeper.model.rs;

import java.util.List;

public class MainDiscoSettingData {
	public List<DiscoSettingItemData> lists;

	@Override
	public String toString() {
		return "MainDiscoSettingData [lists=" + lists + "]";
	}

	public static class DiscoSettingItemData {
		public String code;
		public String name;
		public String nid;

		public String selected;

		/**
		 * Two items are equal when their codes match, whatever name, nid or selected hold, so list
		 * lookups such as contains match by code alone. The receiver's code must be non-null for
		 * the comparison to run.
		 */
		@Override
		public boolean equals(Object o) {
			boolean isEqual = false;

			if (!(o instanceof DiscoSettingItemData)) {
				isEqual = false;
			} else {
				DiscoSettingItemData item = (DiscoSettingItemData) o;
				isEqual = code.equals(item.code);
			}

			return isEqual;
		}

		@Override
		public String toString() {
			return "DiscoSettingItemData [code=" + code + ", name=" + name
					+ ", nid=" + nid + ", selected=" + selected + "]";
		}

	}
}
