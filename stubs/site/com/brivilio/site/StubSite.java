/*
 * Stand-in for the lessons site the app reads, which can't be had here. It serves, from the data
 * files in stubs/site/data, the profile of the user named by the gs_pass cookie, the hot words
 * (or the words that contain k), the avatars, the companion apk and the market ping, on
 * 127.0.0.1:80 (stubs/hosts maps the site's names there). Started once per JVM by the tests and
 * by the start.
 */
package com.brivilio.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubSite {
	private static final File DATA = new File("stubs/site/data");
	private static final String STARTED = "stub.site.started";

	public static synchronized void start() throws IOException {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", StubSite::handle);
		server.start();
		System.setProperty(STARTED, "y");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.equals("/zuowen/service/get_my_profile.php")) {
				String cookie = exchange.getRequestHeaders().getFirst("Cookie");
				Matcher m = Pattern.compile("gs_pass=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
				JSONObject users = new JSONObject(read("users.json"));
				if (m.find() && users.has(m.group(1))) {
					long expire = System.currentTimeMillis() / 1000 + 3600;
					send(exchange, 200, envelope(users.get(m.group(1))).put("metadata", new JSONObject().put("expire", expire)).toString().getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, new JSONObject().put("errcode", 401).put("errmsg", "not logged in").toString().getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.equals("/zuowen/service/get_hotwords.php")) {
				String query = exchange.getRequestURI().getRawQuery();
				String k = query != null && query.startsWith("k=") ? URLDecoder.decode(query.substring(2), "UTF-8") : "";
				JSONArray words = new JSONArray();
				for (String word : read("words.txt").split("\n")) {
					if (!word.isEmpty() && word.contains(k)) {
						words.put(word);
					}
				}
				send(exchange, 200, envelope(words).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/avatar/") || path.equals("/dat/download/SchoolFantasy_zuowenapp.apk")) {
				File file = new File(DATA, path.startsWith("/avatar/") ? path.substring(1) : "SchoolFantasy_zuowenapp.apk");
				if (file.isFile()) {
					send(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, new byte[0]);
				}
			} else if (path.equals("/market/d.php")) {
				send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, new byte[0]);
			}
		} catch (Exception e) {
			send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject envelope(Object data) throws Exception {
		return new JSONObject().put("errcode", 0).put("data", data);
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
