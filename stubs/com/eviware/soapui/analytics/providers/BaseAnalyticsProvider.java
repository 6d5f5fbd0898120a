// Stand-in for the analytics framework's base class of the providers, which no registry serves.
package com.eviware.soapui.analytics.providers;

public abstract class BaseAnalyticsProvider {
}
