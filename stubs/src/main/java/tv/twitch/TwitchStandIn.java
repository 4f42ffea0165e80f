package tv.twitch;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Twitch's device-code login and live status, on 127.0.0.1: oauth2/device, oauth2/token
 * (device code and refresh token), oauth2/validate, oauth2/revoke and helix/streams, answered from
 * its own state. The user's side: {@link #confirm}, {@link #setLive}.
 */
public final class TwitchStandIn {
	private record Code(String userCode, long expiresAt) {}

	private record Token(String login, long expiresAt) {}

	private final HttpServer server;
	private final long codeSeconds;
	private final long tokenSeconds;
	private final Map<String, Code> codes = new ConcurrentHashMap<>();
	/** Device code to the login that confirmed it. */
	private final Map<String, String> confirmed = new ConcurrentHashMap<>();
	private final Map<String, Token> access = new ConcurrentHashMap<>();
	private final Map<String, String> refresh = new ConcurrentHashMap<>();
	private final Set<String> live = ConcurrentHashMap.newKeySet();

	/** Port 0 takes a free one; a token lifetime of 0 never lapses. */
	public TwitchStandIn(int port, long codeSeconds, long tokenSeconds) throws IOException {
		this.codeSeconds = codeSeconds;
		this.tokenSeconds = tokenSeconds;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The user enters {@code userCode} and signs in as {@code login}; false for an unknown code. */
	public boolean confirm(String userCode, String login) {
		for (Map.Entry<String, Code> c : codes.entrySet()) {
			if (c.getValue().userCode().equalsIgnoreCase(userCode)) {
				confirmed.put(c.getKey(), login);
				return true;
			}
		}
		return false;
	}

	public void setLive(String login, boolean on) {
		if (on) live.add(login); else live.remove(login);
	}

	/** Issues a new access and refresh token for {@code login}. */
	public Map<String, Object> grant(String login) {
		String token = UUID.randomUUID().toString().replace("-", "");
		String refreshToken = UUID.randomUUID().toString().replace("-", "");
		access.put(token, new Token(login, tokenSeconds == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + tokenSeconds * 1000));
		refresh.put(refreshToken, login);
		return Map.of("access_token", token, "refresh_token", refreshToken, "expires_in", tokenSeconds == 0 ? 14400 : tokenSeconds,
				"scope", List.of(), "token_type", "bearer");
	}

	/** The login an access token belongs to, or null when it is unknown, revoked or lapsed. */
	public String loginOf(String token) {
		Token t = token == null ? null : access.get(token);
		return t == null || System.currentTimeMillis() > t.expiresAt() ? null : t.login();
	}

	/**
	 * Twitch assigns its own user IDs; here an ID is derived from the login's hash, so one login
	 * always maps to the same ID.
	 */
	public static String userId(String login) {
		return Integer.toString(Math.abs(login.hashCode()));
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		form.putAll(parse(ex.getRequestURI().getRawQuery()));
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String token = auth == null ? null : auth.substring(auth.indexOf(' ') + 1);
		Object answer;
		int status = 200;
		// Twitch serves the oauth2 paths on id.twitch.tv and the helix paths on api.twitch.tv,
		// while this stub answers both on one loopback server and never reads a client_id or a
		// Client-Id header.
		switch (path) {
			case "/oauth2/device" -> {
				String deviceCode = UUID.randomUUID().toString();
				String userCode = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
				codes.put(deviceCode, new Code(userCode, System.currentTimeMillis() + codeSeconds * 1000));
				answer = Map.of("device_code", deviceCode, "user_code", userCode, "interval", 5, "expires_in", codeSeconds,
						"verification_uri", "https://www.twitch.tv/activate");
			}
			case "/oauth2/token" -> {
				if ("refresh_token".equals(form.get("grant_type"))) {
					String login = refresh.remove(String.valueOf(form.get("refresh_token")));
					answer = login == null ? new Failure(400, "Invalid refresh token") : grant(login);
				} else {
					// Any grant_type other than refresh_token is taken as the device-code grant
					// here, while Twitch checks for the device-code grant type.
					String deviceCode = String.valueOf(form.get("device_code"));
					Code c = codes.get(deviceCode);
					String login = confirmed.get(deviceCode);
					if (c == null) answer = new Failure(400, "invalid device code");
					else if (System.currentTimeMillis() > c.expiresAt()) answer = new Failure(400, "expired_token");
					else if (login == null) answer = new Failure(400, "authorization_pending");
					else {
						codes.remove(deviceCode);
						confirmed.remove(deviceCode);
						answer = grant(login);
					}
				}
			}
			case "/oauth2/validate" -> {
				String login = loginOf(token);
				// Twitch reports the seconds left before the token lapses; this stub always
				// reports 3600.
				answer = login == null ? new Failure(401, "invalid access token")
						: Map.of("client_id", "stand-in", "login", login, "user_id", userId(login), "scopes", List.of(), "expires_in", 3600);
			}
			case "/oauth2/revoke" -> {
				Token t = access.remove(String.valueOf(form.get("token")));
				if (t != null) System.out.println("Twitch stand-in: revoked the token of " + t.login());
				answer = t == null ? new Failure(400, "Invalid token") : Map.of();
			}
			// Twitch's helix streams lists any live user named by user_id; this stub lists only
			// the token's own user, and only when user_id matches.
			case "/helix/streams" -> {
				String login = loginOf(token);
				if (login == null) answer = new Failure(401, "Invalid OAuth token");
				else answer = Map.of("data", live.contains(login) && userId(login).equals(form.get("user_id"))
						? List.of(Map.of("user_id", userId(login), "user_login", login, "type", "live")) : List.of());
			}
			default -> answer = new Failure(404, "Not Found");
		}
		if (answer instanceof Failure f) {
			status = f.status();
		}
		byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Twitch's error body: {"status": ..., "message": ...}. */
	private record Failure(int status, String message) {}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null || query.isEmpty()) return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	/** Arguments: port, device-code lifetime and access-token lifetime in seconds (0: never lapses). */
	public static void main(String[] args) throws IOException {
		TwitchStandIn twitch = new TwitchStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
				args.length > 1 ? Long.parseLong(args[1]) : 1800, args.length > 2 ? Long.parseLong(args[2]) : 0);
		System.out.println("Twitch stand-in on http://127.0.0.1:" + twitch.port() + "/ - commands: confirm CODE LOGIN, live LOGIN, offline LOGIN, quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			String[] w = line.trim().split("\\s+");
			if (w.length == 3 && w[0].equals("confirm")) System.out.println(twitch.confirm(w[1], w[2]) ? "confirmed" : "no such code");
			else if (w.length == 2 && (w[0].equals("live") || w[0].equals("offline"))) {
				twitch.setLive(w[1], w[0].equals("live"));
				System.out.println(w[1] + " is " + w[0]);
			} else System.out.println("unknown command: " + line);
		}
		twitch.stop();
	}
}
