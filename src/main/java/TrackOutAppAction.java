/*
 * Command-line entry point that reports one ACTION to a GoogleAnalyticsProvider and to Mixpanel,
 * then sends a Mixpanel profile for a per-user id that persists across runs. The arguments are an
 * action name followed by key/value pairs. Product and Version pairs set the product fields, and
 * the remaining pairs travel as event parameters.
 */
import com.smartbear.analytics.ActionDescription;
import com.smartbear.analytics.AnalyticsManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.prefs.Preferences;

public class TrackOutAppAction {
	public static void main(String[] args) {
		String uniqueUserId = createUniqueUserId();

		// args[0] is the action name, followed by key/value pairs
		int argsCount = args.length;
		if (argsCount == 0) {
			return;
		}
		// Parameters must come in pairs. For example, "Start foo" gives (2-1)%2=1 and is rejected,
		// while "Start Product X foo bar" gives 4%2=0 and is accepted.
		if ((argsCount - 1) % 2 != 0) {
			System.err.println("Incorrect number of parameters");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		for (int i = 1; i < argsCount; i += 2) {
			params.put(args[i], args[i + 1]);
		}

		String productName = "ReadyAPI";
		String productVersion = "0.0.0";
		// Product and Version are removed from params, so they are sent only as product fields.
		// With "Product X foo bar", productName becomes X and params keep only foo=bar. If a pair
		// is absent, the default above stays.
		for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, String> entry = it.next();
			if (entry.getKey().equals("Product")) {
				productName = entry.getValue();
				it.remove();
			}
			if (entry.getKey().equals("Version")) {
				productVersion = entry.getValue();
				it.remove();
			}
		}

		String action = args[0];

		// A fixed session id is used because a single command run has no session.
		ActionDescription description = new ActionDescription("no_session_id", AnalyticsManager.Category.ACTION, action, params);

		GoogleAnalyticsProvider provider = new GoogleAnalyticsProvider(productName, productVersion);
		provider.trackAction(description);

		MixpanelAnalyticsProvider mixpanelProvider = new MixpanelAnalyticsProvider(productName, productVersion, uniqueUserId);
		mixpanelProvider.trackAction(description);
		mixpanelProvider.createProfile(uniqueUserId);
	}

	private static String createUniqueUserId() {
		// The id is read from user preferences and reused on later runs. A random UUID is
		// generated and saved only when none is stored yet.
		Preferences preferences = Preferences.userRoot().node("com.smartbear.ready.api.UBL");
		String userId = preferences.get("UniqueUserAnalyticsId", "");
		if (userId.equals("")) {
			userId = UUID.randomUUID().toString();
			preferences.put("UniqueUserAnalyticsId", userId);
		}
		return userId;
	}
}
