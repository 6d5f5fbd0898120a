// Stand-in for the analytics framework's utilities, which no registry serves.
package com.smartbear.analytics;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

public class AnalyticsUtils {
	/** The default screen's size as WIDTHxHEIGHT, or "headless" where there is no display. */
	public static String getScreenSize() {
		if (GraphicsEnvironment.isHeadless()) {
			return "headless";
		}
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		return size.width + "x" + size.height;
	}
}
