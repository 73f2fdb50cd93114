/*
 * Holds one news article's detail: ID, collect and praise states, body text, post time, praise
 * count, share URL, source and title.
 */
package com.quatelix.ihealthkeeper.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 
* @ClassName: NewsDetailData
* @Description: 新闻详情的结果
*
 */
public class NewsDetailData {

	/**
	 * Being the xUtils DB primary key, newid allows at most one stored detail per article.
	 */
	@Id
	public String newid;
	public String collect;
	public String contents;
	public String ispraise;
	public String posttime;
	public int praise;
	public String share_url;
	public String source;
	public String title;

	@Override
	public String toString() {
		return "NewsDetailData [newid=" + newid + ", collect=" + collect
				+ ", contents=" + contents + ", ispraise=" + ispraise
				+ ", posttime=" + posttime + ", praise=" + praise
				+ ", share_url=" + share_url + ", source=" + source
				+ ", title=" + title + "]";
	}

}
