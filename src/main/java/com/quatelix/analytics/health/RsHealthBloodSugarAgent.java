/*
 * Reports one blood sugar reading. report copies the entity's fields into a block prepared by
 * createNewBlock and wraps it in a CategoryData for this agent's category. It then either sends it
 * on a background thread or stores its report JSON to be sent later.
 */
package com.quatelix.analytics.health;

import com.quatelix.analytics.util.DateUtil2;
import com.quatelix.analytics.util.AnalyticsLog;
import com.quatelix.analytics.entity.CategoryData;
import com.quatelix.analytics.entity.RsDiagMonDataBlock;
import com.quatelix.analytics.main.RsConfigurator;

/**
 * @ClassName: RsHealthBloodSugarAgent
 * @Description: blood sugar health agent
 */
public class RsHealthBloodSugarAgent extends RsHealthAgent {

	private static final String TAG = "RsHealthBloodSugarAgent";

	// urns of the block items
	private static final String URN_HEALTH_BSU_DATE = "urn:rs:at:diagmon:health:bsu:date";
	private static final String URN_HEALTH_BSU_LEVEL = "urn:rs:at:diagmon:health:bsu:level";
	private static final String URN_HEALTH_BSU_UNIT = "urn:rs:at:diagmon:health:bsu:unit";
	private static final String URN_HEALTH_BSU_TYPE = "urn:rs:at:diagmon:health:bsu:type";
	private static final String URN_HEALTH_BSU_LOC = "urn:rs:at:diagmon:health:bsu:loc";

	@Override
	RsDiagMonDataBlock createNewBlock() {
		// Each URN is written here as an empty item. report relies on all five being present,
		// because read returns null for a missing key.
		String[] urnList = { URN_HEALTH_BSU_DATE, URN_HEALTH_BSU_LEVEL,
				URN_HEALTH_BSU_UNIT, URN_HEALTH_BSU_TYPE, URN_HEALTH_BSU_LOC };

		RsDiagMonDataBlock block = new RsDiagMonDataBlock();
		for (String urn : urnList) {
			block.write(urn, new RsDiagMonDataBlock.DiagMonData(urn));
		}

		return block;
	}

	@Override
	public String getCategoryName() {
		return "urn:rs:at:diagmon:health:bsu";
	}

	/**
	 * Returns false for a null entity. When immediately is true, the result is true as soon as the
	 * sending thread starts, not when the server accepts the data. Otherwise the result is false
	 * when the built report JSON is empty.
	 */
	public boolean report(RsHealthBloodSugarEntity entity, boolean immediately) {
		if (entity == null) {
			return false;
		}

		AnalyticsLog.d(TAG, "report");
		// create a categoryData
		CategoryData categoryData = new CategoryData();
		categoryData.getDiagConfig().setCategoryName(getCategoryName());
		categoryData.getDiagConfig().setCommitUrl(
				RsConfigurator.getAnalyticsServerUrl());
		categoryData.setDate(DateUtil2.formatDate(System.currentTimeMillis()));

		// create a new block
		RsDiagMonDataBlock block = createNewBlock();
		block.read(URN_HEALTH_BSU_DATE).value = entity.getCollectionTime();
		// The float level becomes its decimal string; for example, 5.6f gives "5.6".
		block.read(URN_HEALTH_BSU_LEVEL).value = String
				.valueOf(entity.getLevel());
		block.read(URN_HEALTH_BSU_UNIT).value = entity.getUnit();
		block.read(URN_HEALTH_BSU_TYPE).value = entity.getCollectionType();
		block.read(URN_HEALTH_BSU_LOC).value = entity.getCollectionLocation();

		categoryData.add(block);

		if (immediately) {
			return reportImmediately(categoryData);
		} else {
			return reportPeriodically(categoryData);
		}
	}
}
