package com.quatelix.ihealthkeeper.model;

/**
 * 
* @ClassName: MallData
* @Description: 商城状态查询结果
*
 */
public class MallData {
	/**
	 * 用户账号查询商城用户状态
	 */

	public String status;// 状态
	/**
	 * No toString override, so logging shows the default Object form.
	 */
	public String url;// 跳转地址

}
