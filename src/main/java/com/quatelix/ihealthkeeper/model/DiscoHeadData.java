/*
 * Holds the headline block: a slide count and a type, plus Slide items that each have a creation
 * time, ID, picture URL, content URL and title.
 */
package com.quatelix.ihealthkeeper.model;

import java.util.List;

/**
 * 
* @ClassName: DiscoHeadData
* @Description: 头条栏目
*
 */
public class DiscoHeadData {

	/**
	 * Kept as a string here, unlike the int slideNum in DiscoveryNumBean.
	 */
	public String slideNum;
	public String type;
	public List<Slide> slidelist;

	@Override
	public String toString() {
		return "DiscoHeadData [slideNum=" + slideNum + ", type=" + type
				+ ", slidelist=" + slidelist + "]";
	}

	public static class Slide {

		public String create_time;
		public String newid;
		public String pic_url;
		public String content_url;
		public String title;

		@Override
		public String toString() {
			return "Slide [create_time=" + create_time + ", newid=" + newid
					+ ", pic_url=" + pic_url + ", content_url=" + content_url
					+ ", title=" + title + "]";
		}
	}

}
