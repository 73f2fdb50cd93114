package com.quatelix.ihealthkeeper.model;

import com.lidroid.xutils.db.annotation.Id;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import java.util.List;

/**
 * 资讯信息列表
 * 
 */
public class InfoBean {

	public String status;
	public String pageSize;
	public String num;
	public String totalnum;
	public List<InfoListBean> list;

	public static class InfoListBean {

		/**
		 * Primary key for the xUtils DB, so each user keeps a row of their own per newid.
		 */
		@Id
		public int id;
		public String newid;
		public String posttime;
		public String title;
		public String source;
		public int praise;
		public String pic_url;
		public String content;
		/**
		 * Read from SharedPreUtil when the bean is constructed, so the bean keeps the user id that
		 * was current at that moment.
		 */
		public String userid = SharedPreUtil.getUserId();

		/**
		 * These flags hold "0" or "1" as strings. isCollection starts as "1" while the other two
		 * start as "0".
		 */
		public String isRead  = "0"; // 是否已经点击
		public String isPraise  = "0"; // 是否已经赞过
		public String isCollection  = "1"; // 是否收藏过
		
		/*** 将NewsDetailData对象转化成InfoListBean对象*/
		public static InfoListBean clone(NewsDetailData data) {
			// pic_url is not copied and stays null. isCollection follows the detail's collect, the
			// other flags keep their defaults, and userid is the current user's.
			InfoListBean bean = new InfoListBean();
			bean.newid = data.newid;
			bean.posttime = data.posttime;
			bean.title = data.title;
			bean.source = data.source;
			bean.praise = data.praise;
			bean.content = data.contents;
			bean.isCollection = data.collect;
			return bean;
		}

		@Override
		public String toString() {
			return "InfoListBean [newid=" + newid + ", posttime=" + posttime
					+ ", title=" + title + ", source=" + source + ", praise="
					+ praise + ", pic_url=" + pic_url + ", content=" + content
					+ ", isRead=" + isRead + ", isPraise=" + isPraise
					+ ", isCollection=" + isCollection + "]";
		}
		
		/**
		 * Equality is by newid only, and the argument's newid must not be null.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean result =false;
			if(obj instanceof InfoListBean){
				InfoListBean bean = (InfoListBean)obj;
				result = bean.newid.equals(this.newid);
			}
			return result;
		}

		@Override
		public int hashCode() {
			return newid == null ? 0 : newid.hashCode();
		}
		
	}

	@Override
	public String toString() {
		return "InfoBean [status=" + status + ", pageSize=" + pageSize
				+ ", num=" + num + ", totalnum=" + totalnum + ", list=" + list
				+ "]";
	}

}
