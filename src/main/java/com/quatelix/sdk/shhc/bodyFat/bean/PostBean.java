package com.quatelix.sdk.shhc.bodyFat.bean;

import java.util.List;

/**用户测量的基本数据，上传的json数据格式
 * 
 * */
public class PostBean {
	public String userid;//用户Id
	public String token;//令牌
	public String gender;//用户性别
	public String age;//年龄（岁）
	public String height;//身高（cm）
	public String weight;//称量体重（KG）
	public List<String> ZL0x1;//电阻值
	public List<String> ZL0x7;//电抗值
}
