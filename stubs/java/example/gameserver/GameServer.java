/*
 * Stand-in for the game's server (a game's server is not rebuilt here): a small server on this
 * machine for the names the game calls, which stubs/server/hosts points at 127.0.0.1. It keeps
 * each device's name, best score and last visit in memory and answers in the JSON that
 * GetRequest's parse methods read.
 */
package example.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {
	private static final int PAGE_SIZE = 25;

	/** One device's entry. */
	static class Player {
		String name = "";
		int score;
		long lastVisit;
	}

	private static final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private static boolean started;

	/** Starts the server on ports 80 and 443 once; later calls only empty its memory. */
	public static synchronized void start() throws Exception {
		players.clear();
		if (started) {
			return;
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", GameServer::handle);
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", GameServer::handle);
		https.start();
		started = true;
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(new File(System.getProperty("gameserver.keystore")))) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String device = exchange.getRequestHeaders().getFirst("Authorization");
		device = device == null ? "" : device;
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		// A device's id (its Authorization header, or the register form's "email") is taken over https only.
		if (!(exchange instanceof HttpsExchange) && (!device.isEmpty() || form.containsKey("email"))) {
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
			return;
		}
		String answer;
		synchronized (GameServer.class) {
			answer = answer(exchange.getRequestURI().getPath(), device, form);
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String answer(String path, String device, Map<String, String> form) {
		JSONArray rows = new JSONArray();
		switch (path) {
		case "/register": {
			// The form names the device "email".
			player(form.getOrDefault("email", device)).name = form.getOrDefault("name", "");
			break;
		}
		case "/scoreeasy": {
			Player player = player(device);
			player.score = Math.max(player.score, Integer.parseInt(form.getOrDefault("score", "0")));
			player.lastVisit = System.currentTimeMillis();
			break;
		}
		case "/inpage": {
			List<String> order = order(form.get("type"));
			int index = order.indexOf(device);
			rows.put(new JSONObject(Map.of("page", String.valueOf(index < 0 ? 1 : index / PAGE_SIZE + 1))));
			break;
		}
		case "/countplayer":
			rows.put(new JSONObject(Map.of("countscore", String.valueOf(order("high").size()))));
			break;
		case "/post25scoreeasy": {
			List<String> order = order(form.get("type"));
			int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(order.size(), page * PAGE_SIZE); i++) {
				Player player = players.get(order.get(i));
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", player.name);
				row.put("score_easy", String.valueOf(player.score));
				row.put("flag", "");
				row.put("date_update", date.format(new Date(player.lastVisit)));
				row.put("isowner", order.get(i).equals(device) ? "1" : "0");
				rows.put(new JSONObject(row));
			}
			break;
		}
		}
		return new JSONObject(Map.of("scores", rows)).toString();
	}

	private static Player player(String device) {
		Player player = players.get(device);
		if (player == null) {
			player = new Player();
			players.put(device, player);
		}
		return player;
	}

	/** The devices with a name, by best score ("high") or else by last visit, highest first. */
	private static List<String> order(String type) {
		List<String> order = new ArrayList<String>();
		for (Map.Entry<String, Player> entry : players.entrySet()) {
			if (!entry.getValue().name.isEmpty()) {
				order.add(entry.getKey());
			}
		}
		boolean high = "high".equals(type);
		order.sort((a, b) -> high ? players.get(b).score - players.get(a).score
				: Long.compare(players.get(b).lastVisit, players.get(a).lastVisit));
		return order;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
