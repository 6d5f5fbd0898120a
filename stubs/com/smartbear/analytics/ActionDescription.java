// Stand-in for the analytics framework's description of one action, which no registry serves.
package com.smartbear.analytics;

import java.util.Map;

public class ActionDescription {
	private final String sessionId;
	private final AnalyticsManager.Category category;
	private final String actionName;
	private final Map<String, String> params;

	public ActionDescription(String sessionId, AnalyticsManager.Category category, String actionName, Map<String, String> params) {
		this.sessionId = sessionId;
		this.category = category;
		this.actionName = actionName;
		this.params = params;
	}

	public String getSessionId() {
		return sessionId;
	}

	public AnalyticsManager.Category getCategory() {
		return category;
	}

	public String getActionName() {
		return actionName;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
