/*
 * Sends usage events and user profiles to Mixpanel. trackAction hands each action to
 * sendEventData, which keeps only ACTION-category actions. It builds a property map from the
 * action, the screen size, the product fields and the caller's parameters, wraps the map in an
 * event for the stored user id, and delivers it on a background thread. createProfile separately
 * sends a profile message for the given id. The user id and product fields are fixed at
 * construction and shared by every event.
 */
import com.eviware.soapui.analytics.providers.BaseAnalyticsProvider;
import com.mixpanel.mixpanelapi.ClientDelivery;
import com.mixpanel.mixpanelapi.MessageBuilder;
import com.mixpanel.mixpanelapi.MixpanelAPI;
import com.smartbear.analytics.ActionDescription;
import com.smartbear.analytics.AnalyticsManager;
import com.smartbear.analytics.AnalyticsUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelAnalyticsProvider extends BaseAnalyticsProvider {
	private static final String MIXPANEL_PROJECT_TOKEN = "YOUR_MIXPANEL_PROJECT_TOKEN";

	private final MixpanelAPI mixpanelAPI = new MixpanelAPI();
	/**
	 * The builder is bound to the project token, so every event and profile message it creates is
	 * addressed to that one project.
	 */
	private final MessageBuilder messageBuilder = new MessageBuilder(MIXPANEL_PROJECT_TOKEN);

	private final String userId;
	private final String productName;
	private final String productVersion;

	MixpanelAnalyticsProvider(String productName, String productVersion, String userId) {
		this.userId = userId;
		this.productName = productName;
		this.productVersion = productVersion;
	}

	public void trackAction(ActionDescription actionDescription) {
		sendEventData(actionDescription);
	}

	public void createProfile(String userId) {
		JSONObject description = new JSONObject();
		try {
			description.put("userId", userId);
			// The id is also used as the profile's display name. A JSONException from put is
			// swallowed, so the profile keeps only the keys that were added before it.
			description.put("$name", userId);
		} catch (JSONException ignore) {
		}

		JSONObject profile = messageBuilder.set(userId, description);
		try {
			// An IOException is ignored, so a failed send is dropped and createProfile never
			// throws to its caller.
			mixpanelAPI.sendMessage(profile);
		} catch (IOException ignore) {
		}
	}

	private void sendEventData(ActionDescription actionDescription) {
		// Actions of any other category are dropped without sending anything.
		if (actionDescription.getCategory().equals(AnalyticsManager.Category.ACTION)) {
			JSONObject props = new JSONObject(populateEventMapWithActionData(actionDescription));
			JSONObject event = messageBuilder.event(userId, actionDescription.getActionName(), props);

			final ClientDelivery delivery = new ClientDelivery();
			delivery.addMessage(event);

			// deliver in the background so the caller is not blocked by the network
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mixpanelAPI.deliver(delivery);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private Map<String, Object> populateEventMapWithActionData(ActionDescription actionDescription) {
		Map<String, Object> event = new HashMap<>();

		event.put("action", actionDescription.getActionName());
		event.put("session_id", actionDescription.getSessionId());
		event.put("category", actionDescription.getCategory());
		event.put("screensize", AnalyticsUtils.getScreenSize());
		addProductInfo(event);

		Map<String, String> params = actionDescription.getParams();
		if (params != null) {
			for (String key : params.keySet()) {
				// Caller parameters are copied last, so a parameter named, for example,
				// product_name or action overwrites the built-in value.
				event.put(key, params.get(key));
			}
		}

		return event;
	}

	private void addProductInfo(Map<String, Object> event) {
		event.put("product_name", productName);
		event.put("product_version", productVersion);
	}
}
