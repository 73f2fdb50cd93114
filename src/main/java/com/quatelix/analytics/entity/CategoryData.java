/*
 * Collects diagnostic data blocks for one category, along with its name, commit URL, date and
 * built report JSON, and turns the blocks into a JSON array string. Callers set the config and add
 * blocks, then getJsonArrayStr shapes the output by category name. The mobile and trap categories
 * use only the first block and give a flat array; any other category gives one inner array per
 * block.
 */
package com.quatelix.analytics.entity;

import com.alibaba.fastjson.JSON;
import com.quatelix.analytics.main.UrnDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryData {
	/**
	 * Category name and commit URL start as empty strings, so getJsonArrayStr can call methods on
	 * a fresh name without a null check.
	 */
	public class DiagConfig {
		private String categoryName = "";
		private String commitUrl = "";

		public String getCategoryName() {
			return categoryName;
		}

		public String getCommitUrl() {
			return commitUrl;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}

		public void setCommitUrl(String commitUrl) {
			this.commitUrl = commitUrl;
		}

	}

	/**
	 * Static, so every CategoryData instance shares this one lock.
	 */
	private static Object mSyncBlock = new Object();

	private String date;
	private String reportJsonString;
	private ArrayList<RsDiagMonDataBlock> blocks;
	private DiagConfig diagConfig;

	public CategoryData() {
		reportJsonString = null;
		date = "";
		diagConfig = new DiagConfig();
		blocks = new ArrayList<RsDiagMonDataBlock>();
	}

	public void add(RsDiagMonDataBlock block) {
		synchronized (mSyncBlock) {
			if (null != blocks) {
				blocks.add(block);
			}
		}
	}

	public void clear() {
		synchronized (mSyncBlock) {
			if (null != blocks && blocks.size() != 0) {
				blocks.clear();
			}
		}
	}

	public int getBlockSize() {
		synchronized (mSyncBlock) {
			return ((blocks == null) ? 0 : blocks.size());
		}
	}

	public String getDate() {
		return date;
	}

	public DiagConfig getDiagConfig() {
		return diagConfig;
	}

	/**
	 * Each item becomes a map with "item" set to UrnDictionary.read of its URN, "data" set to its
	 * value and, only when hasUnit is set, "unit" set to "byte". Items follow the block's HashMap
	 * key order. For example, two blocks of five items in a category that is neither mobile nor
	 * trap give [[five maps],[five maps]]. With no blocks, or on any exception, the result is an
	 * empty string.
	 */
	public String getJsonArrayStr() {
		synchronized (mSyncBlock) {
			String categoryName = diagConfig.getCategoryName();
			String jsonStr = "";
			try {
				// The mobile category needs an exact match, while the trap branch below matches
				// any name that contains the trap URN.
				if ("urn:rs:at:diagmon:mobile".equals(categoryName)) {
					List<Object> mobileArray = new ArrayList<Object>();
					if (blocks.size() > 0) {
						RsDiagMonDataBlock block = blocks.get(0);
						Set<String> keys = block.getDiagDataKeySet();
						for (String key : keys) {
							Map<String, String> data = new HashMap<String, String>();

							if (block.read(key).hasUnit()) {
								data.put("unit", RsDiagMonDataBlock.DiagMonData.UNIT_BYTE);
							}
							data.put("item", UrnDictionary.read(block.read(key).urn));
							data.put("data", block.read(key).value);
							mobileArray.add(data);
						}
						jsonStr = JSON.toJSONString(mobileArray);
					}

					mobileArray.clear();
				} else if (categoryName.contains("urn:rs:at:diagmon:trap")) {
					List<Object> trapArray = new ArrayList<Object>();
					if (blocks.size() > 0) {
						RsDiagMonDataBlock block = blocks.get(0);
						Set<String> keys = block.getDiagDataKeySet();
						for (String key : keys) {
							Map<String, String> data = new HashMap<String, String>();

							if (block.read(key).hasUnit()) {
								data.put("unit", RsDiagMonDataBlock.DiagMonData.UNIT_BYTE);
							}
							data.put("item", UrnDictionary.read(block.read(key).urn));
							data.put("data", block.read(key).value);

							trapArray.add(data);
						}
						jsonStr = JSON.toJSONString(trapArray);
					}

					trapArray.clear();
				} else {
					List<Object> itemsArray = new ArrayList<Object>();
					if (blocks.size() > 0) {
						for (int j = 0; j < blocks.size(); j++) {
							List<Object> itemArray = new ArrayList<Object>();
							RsDiagMonDataBlock block = blocks.get(j);
							Set<String> keys = block.getDiagDataKeySet();
							for (String key : keys) {
								Map<String, String> data = new HashMap<String, String>();

								if (block.read(key).hasUnit()) {
									data.put("unit", RsDiagMonDataBlock.DiagMonData.UNIT_BYTE);
								}
								data.put("item", UrnDictionary.read(block.read(key).urn));
								data.put("data", block.read(key).value);
								itemArray.add(data);
							}
							itemsArray.add(itemArray);
						}
						jsonStr = JSON.toJSONString(itemsArray);
					}

					itemsArray.clear();
				}
			} catch (Exception e) {
				jsonStr = "";
			}

			return jsonStr;
		}
	}

	public String getReportJsonString() {
		return reportJsonString;
	}

	/**
	 * Returns null when there are no blocks; otherwise a position out of range throws.
	 */
	public RsDiagMonDataBlock read(int position) {
		synchronized (mSyncBlock) {
			return ((blocks == null || blocks.size() == 0) ? null : blocks
					.get(position));
		}
	}

	public void setDate(String value) {
		date = value;
	}

	public void setReportJsonString(String value) {
		reportJsonString = value;
	}

	/**
	 * Only replaces a position that already holds a block; set throws for a position not yet
	 * filled by add.
	 */
	public void write(int position, RsDiagMonDataBlock block) {
		synchronized (mSyncBlock) {
			if (null != blocks) {
				blocks.set(position, block);
			}
		}
	}
}
