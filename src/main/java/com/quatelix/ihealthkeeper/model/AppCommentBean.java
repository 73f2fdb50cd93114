/*
 * Holds one page of an app's comments as returned by the server: app summary fields, good and poor
 * evaluation counts, paging values and the AppComment entries. Most values are kept as strings;
 * only app_size and the two evaluation counts are longs.
 */
package com.quatelix.ihealthkeeper.model;

import java.util.List;

/**
 * APP评论列表返回数据
 * 
 */
public class AppCommentBean {

	public String app_id;
	public long app_size;
	public String downloadnum;
	public String iscomment;
	public long good_evaluation;
	public long poor_evaluation;
	public List<AppComment> list;
	public String num;
	public String pageSize;
	public String name;
	public String rating;
	public String short_description;
	public String totlenum;
	public boolean isGood;
	public boolean isBad;

	/**
	 * Declared without static, so creating an AppComment directly needs an enclosing
	 * AppCommentBean instance.
	 */
	public class AppComment {
		public String app_version;
		public String commend_id;
		public String comment_time;
		public String comment_username;
		public String content;
		public String ishigh;

		@Override
		public String toString() {
			return "AppComment [app_version=" + app_version + ", commend_id="
					+ commend_id + ", comment_time=" + comment_time
					+ ", comment_username=" + comment_username + ", content="
					+ content + ", ishigh=" + ishigh + "]";
		}
	}

	@Override
	public String toString() {
		// The list is printed through each AppComment's own toString.
		return "AppCommentBean [app_id=" + app_id + ", app_size=" + app_size
				+ ", downloadnum=" + downloadnum + ", iscomment=" + iscomment
				+ ", good_evaluation=" + good_evaluation + ", poor_evaluation="
				+ poor_evaluation + ", list=" + list + ", num=" + num
				+ ", pageSize=" + pageSize + ", name=" + name + ", rating="
				+ rating + ", short_description=" + short_description
				+ ", totlenum=" + totlenum + ", isGood=" + isGood + ", isBad="
				+ isBad + "]";
	}

}
