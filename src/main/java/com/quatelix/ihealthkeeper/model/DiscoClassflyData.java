/*
 * Lists the category tags for the discovery screen; each DiscoType carries a code, a display name
 * and a type ID, all kept as strings.
 */
package com.quatelix.ihealthkeeper.model;

import java.util.List;

/**
 * 
* @ClassName: DiscoClassflyData
* @Description: 发现界面,分类标签
*
 */
public class DiscoClassflyData {

	public List<DiscoType> typelist;

	public static class DiscoType {
		public String en_code;
		public String name;
		public String typeid;

		@Override
		public String toString() {
			return "DiscoType [en_code=" + en_code + ", name=" + name
					+ ", typeid=" + typeid + "]";
		}
	}

	@Override
	public String toString() {
		return "DiscoClassflyData [typelist=" + typelist + "]";
	}

}
