/*
 * Reports each tracked action to Google Analytics as one Measurement Protocol event hit.
 * trackAction turns the action, a client id fixed for this provider instance, and the product name
 * and version given at construction into URL-encoded form fields, then POSTs them to the collect
 * endpoint.
 */
import com.eviware.soapui.analytics.providers.BaseAnalyticsProvider;
import com.smartbear.analytics.ActionDescription;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleAnalyticsProvider extends BaseAnalyticsProvider {
	private static final String GOOGLE_ANALYTICS_URL = "http://www.google-analytics.com/collect";
	private static final String GOOGLE_ANALYTICS_TRACKING_ID = "YOUR_GOOGLE_ANALYTICS_TRACKING_ID";

	/**
	 * Drawn once per provider, so every hit from one instance shares a client id and a new
	 * instance reports as a new client.
	 */
	private final String clientId = UUID.randomUUID().toString();
	private final String productName;
	private final String productVersion;

	GoogleAnalyticsProvider(String productName, String productVersion) {
		this.productName = productName;
		this.productVersion = productVersion;
	}

	public void trackAction(ActionDescription actionDescription) {
		// One Measurement Protocol event hit, sent as URL-encoded form fields
		String[] fields = {"v", "1", "tid", GOOGLE_ANALYTICS_TRACKING_ID, "cid", clientId, "t", "event",
				"ec", String.valueOf(actionDescription.getCategory()), "ea", actionDescription.getActionName(),
				"el", String.valueOf(actionDescription.getParams()), "an", productName, "av", productVersion};
		StringBuilder hit = new StringBuilder();
		// Fields alternate name and value, so the loop steps by two and only values are encoded;
		// "v","1" gives "v=1", and each later pair is prefixed with "&". A null action name,
		// product name or version makes URLEncoder.encode throw NullPointerException, which the
		// IOException catch below does not handle.
		for (int i = 0; i < fields.length; i += 2) {
			hit.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}

		// a failed send is printed, never thrown to the caller
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(GOOGLE_ANALYTICS_URL).openConnection();
			// Output enabled turns the request into a POST carrying the form body.
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(hit.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Reading the response code makes the connection send the written request and wait for
			// the reply; the code itself is discarded.
			connection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
