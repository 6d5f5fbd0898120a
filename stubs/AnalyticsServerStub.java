// Stand-in for the Mixpanel and Google Analytics collection servers, which can't be reached from
// here. The program reaches it as its HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort); it prints
// each request's URL and decoded messages, keeps them for the tests and answers as the services do.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AnalyticsServerStub {
	/** Mixpanel messages (events and profile updates) and Google Analytics hits, as they arrive. */
	public final List<Object> mixpanelMessages = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> googleHits = new CopyOnWriteArrayList<>();

	private final HttpServer server;

	public AnalyticsServerStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new AnalyticsServerStub(Integer.parseInt(args[0]));
		System.out.println("Listening on localhost:" + args[0]);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : body.split("&")) {
			String[] pair = field.split("=", 2);
			form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
					pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
		}
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());

		String answer = "";
		if (String.valueOf(exchange.getRequestURI().getHost()).contains("mixpanel")) {
			// Mixpanel sends data=, base64 of a JSON array, and answers "1" when it is one
			answer = "0";
			try {
				JSONArray messages = new JSONArray(new String(Base64.getDecoder().decode(form.get("data")), StandardCharsets.UTF_8));
				for (int i = 0; i < messages.length(); i++) {
					mixpanelMessages.add(messages.get(i));
					System.out.println("  " + messages.get(i));
				}
				answer = "1";
			} catch (JSONException | RuntimeException e) {
				System.out.println("  not a JSON array: " + e);
			}
		} else {
			googleHits.add(form);
			System.out.println("  " + form);
		}

		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
