/*
 * Runs TrackOutAppAction.main with AnalyticsServerStub as the HTTP proxy and checks what the stub
 * recorded. A full argument list should yield one Mixpanel event, one Mixpanel profile update and
 * one Google Analytics hit. An odd key/value list should yield only an error on System.err.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.prefs.Preferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TrackOutAppActionTest {
	private AnalyticsServerStub server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which getPort reads back for the proxy
		// settings.
		server = new AnalyticsServerStub(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void reportsActionToMixpanelAndGoogleAnalytics() throws Exception {
		TrackOutAppAction.main(new String[] {"Login", "source", "cli", "Product", "Demo", "Version", "3.0"});
		// the event is delivered on a background thread
		for (int i = 0; i < 100 && server.mixpanelMessages.size() < 2; i++) {
			// Polls at most 100 times at 100 ms, about ten seconds, stopping early once both
			// Mixpanel messages have arrived.
			Thread.sleep(100);
		}
		assertEquals(2, server.mixpanelMessages.size());
		// Gives an empty string if main stored no id under this preferences node, so the id
		// assertions then fail.
		String userId = Preferences.userRoot().node("com.smartbear.ready.api.UBL").get("UniqueUserAnalyticsId", "");

		for (Object message : server.mixpanelMessages) {
			JSONObject json = (JSONObject) message;
			// The message with "event" is the tracked action; the other is the profile update
			// keyed by "$distinct_id".
			if (json.has("event")) {
				assertEquals("Login", json.getString("event"));
				JSONObject properties = json.getJSONObject("properties");
				assertEquals(userId, properties.getString("distinct_id"));
				assertEquals("Demo", properties.getString("product_name"));
				assertEquals("3.0", properties.getString("product_version"));
				assertEquals("cli", properties.getString("source"));
				// The Product and Version pairs are expected as product_name and product_version,
				// not as plain properties.
				assertFalse(properties.has("Product") || properties.has("Version"));
			} else {
				assertEquals(userId, json.getString("$distinct_id"));
				assertEquals(userId, json.getJSONObject("$set").getString("userId"));
				assertEquals(userId, json.getJSONObject("$set").getString("$name"));
			}
		}

		assertEquals(1, server.googleHits.size());
		Map<String, String> hit = server.googleHits.get(0);
		assertEquals("Login", hit.get("ea"));
		assertEquals("Demo", hit.get("an"));
		assertEquals("3.0", hit.get("av"));
		// "el" holds the params map's string form, so only the "source=cli" entry is looked for.
		assertTrue(hit.get("el").contains("source=cli"));
	}

	@Test
	public void incompleteKeyValueListSendsNothing() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream original = System.err;
		System.setErr(new PrintStream(err));
		try {
			// "source" has no value, which leaves the list incomplete; System.err is swapped to
			// capture the message and restored even if main throws.
			TrackOutAppAction.main(new String[] {"Login", "source"});
		} finally {
			System.setErr(original);
		}
		assertTrue(err.toString().contains("Incorrect number of parameters"));
		// Neither service may receive anything.
		assertTrue(server.mixpanelMessages.isEmpty() && server.googleHits.isEmpty());
	}
}
