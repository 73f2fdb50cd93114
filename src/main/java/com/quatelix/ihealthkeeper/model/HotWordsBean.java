/*
 * Holds the popular search keywords, with their count kept as a string.
 */
package com.quatelix.ihealthkeeper.model;

import java.util.List;

/**
 * APP热门搜索关键字返回结果
 * 
 */
public class HotWordsBean {

	public String num;
	public List<String> keylist;

	@Override
	public String toString() {
		return "HotWordsBean [num=" + num + ", keylist=" + keylist + "]";
	}
}
