/*
 * A lazily created singleton that maps category names to health agents, so a category can be
 * looked up to find the agent that builds its reports.
 */
package com.quatelix.analytics.health;

import com.quatelix.analytics.util.StringUtil;

import java.util.HashMap;

/**
 * @ClassName: RsHealthAgentManager
 * @Description: all of the health agent will be stored into this class
 */
public class RsHealthAgentManager {

	private static RsHealthAgentManager INSTANCE = null;
	private HashMap<String, RsHealthAgent> agents;

	private RsHealthAgentManager() {
		agents = new HashMap<String, RsHealthAgent>();
	}

	public static RsHealthAgentManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RsHealthAgentManager();
		}
		return INSTANCE;
	}

	public void clearAll() {
		agents.clear();
	}

	/**
	 * Returns null for an empty uri or for a name that is not registered.
	 */
	public RsHealthAgent getAgentByUri(String uri) {
		return StringUtil.isEmpty(uri) ? null : agents.get(uri);
	}

	/**
	 * Agents are keyed by getCategoryName, so a second agent with the same name replaces the
	 * first.
	 */
	public void registerAgent(RsHealthAgent agent) {
		agents.put(agent.getCategoryName(), agent);
	}

	public void unRegisterAgent(RsHealthAgent agent) {
		agents.remove(agent.getCategoryName());
	}
}
