// Stand-in for the analytics framework's manager, which no registry serves: only its categories.
package com.smartbear.analytics;

public class AnalyticsManager {
	public enum Category {
		ACTION
	}
}
