/*
 * Stand-in for the Wi-Fi portal, a sign-in service that can't be had here; not the real portal.
 * A GET outside /icity/ redirects to http://127.0.0.1/?token=T with a new token T that it keeps;
 * a POST to /icity/<op>/ answers {"code":-1} for a token that it did not issue, else
 * {"code":1,"op":"<op>",...} with each posted field but the token. Start: java stubs/portal/PortalStub.java
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PortalStub {

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("portal stand-in on http://127.0.0.1:80/");
	}

	public static HttpServer start() throws IOException {
		Set<String> tokens = ConcurrentHashMap.newKeySet();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (!path.startsWith("/icity/")) {
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.add(token);
				exchange.getResponseHeaders().set("Location", "http://127.0.0.1/?token=" + token);
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			StringBuilder json = new StringBuilder("{\"code\":1,\"op\":")
					.append(quote(path.replaceAll("^/icity/|/$", "")));
			boolean known = false;
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
				String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
				if (key.equals("token")) {
					known = tokens.contains(value);
				} else if (!key.isEmpty()) {
					json.append(',').append(quote(key)).append(':').append(quote(value));
				}
			}
			answer(exchange, known ? json.append('}').toString() : "{\"code\":-1}");
		});
		server.start();
		return server;
	}

	private static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
