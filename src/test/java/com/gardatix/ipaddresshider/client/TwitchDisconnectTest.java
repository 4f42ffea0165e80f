/*
 * Runs the mod against a local HTTP server that answers the Twitch OAuth and Helix paths with
 * fixed JSON and can hold one chosen path open until the test has called TwitchLink.disconnect().
 * This checks that a reply landing after the disconnect neither brings the link back nor writes
 * the login file again. Requests carrying the saved access token "lapsed" are answered 401, and
 * the first held request is the one to /oauth2/token. The tests run in order because they share
 * one game, the held path and the recorded requests.
 */
package com.gardatix.ipaddresshider.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Twitch link: a disconnect while a request to Twitch is still running stays a disconnect. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TwitchDisconnectTest {
	/** The path whose answer waits until the test has disconnected. */
	private static volatile String held = "/oauth2/token";
	/**
	 * arrived signals that the held request has reached the server, answer lets it reply, and
	 * requests records every path in arrival order; it is written from the server's threads and
	 * read by the tests.
	 */
	private static final Semaphore arrived = new Semaphore(0);
	private static final Semaphore answer = new Semaphore(0);
	private static final List<String> requests = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void startGame() throws Exception {
		HttpServer twitch = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A thread pool lets other requests be answered while one handler is held waiting.
		twitch.setExecutor(Executors.newCachedThreadPool());
		twitch.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			requests.add(path);
			String body = switch (path) {
				case "/oauth2/device" -> "{\"device_code\": \"d\", \"user_code\": \"ABCD1234\", \"interval\": 1, \"expires_in\": 1800}";
				case "/oauth2/token" -> "{\"access_token\": \"fresh\", \"refresh_token\": \"r2\"}";
				case "/oauth2/validate" -> "{\"user_id\": \"1\", \"login\": \"viewer\"}";
				default -> "{\"data\": []}";
			};
			if (path.equals(held)) {
				arrived.release();
				// The handler thread blocks here until the test releases answer, so the reply is
				// only sent after the disconnect.
				answer.acquireUninterruptibly();
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// Only the lapsed token is refused with 401; every other request gets 200 with the
			// body chosen above.
			ex.sendResponseHeaders("Bearer lapsed".equals(ex.getRequestHeaders().getFirst("Authorization")) ? 401 : 200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		twitch.start();
		TwitchLinkTest.startGame(twitch.getAddress().getPort(),
				"{\"accessToken\": \"lapsed\", \"refreshToken\": \"r\", \"userId\": \"1\", \"login\": \"viewer\"}");
	}

	/** Disconnects once the held request has reached Twitch, then lets it answer. */
	private static void disconnectDuringRequest() throws InterruptedException {
		// Fails if the held request has not arrived within 15 s.
		assertTrue(arrived.tryAcquire(15, TimeUnit.SECONDS));
		// Disconnecting before releasing the answer makes sure the reply arrives after the
		// disconnect.
		TwitchLink.disconnect();
		answer.release();
	}

	@Test
	@Order(1)
	void tokenRefreshedDuringDisconnectIsNotSavedAgain() throws Exception {
		disconnectDuringRequest();
		// The revoke runs after the live check on the one worker thread.
		TwitchLinkTest.await(() -> requests.contains("/oauth2/revoke"));
		// The disconnect deleted the login file, and the refreshed token that arrived later must
		// not recreate it.
		assertFalse(Files.exists(TwitchLinkTest.login));
	}

	/** Connects, disconnects while the request to {@code path} runs, and finds the link still disconnected. */
	private static void connectAndDisconnectDuring(String path) throws InterruptedException {
		// held is read by the server's threads, which is why the field is volatile.
		held = path;
		TwitchLink.connect();
		disconnectDuringRequest();
		// One second matches the polling interval in the device reply, so any polling or connect
		// work caused by the late reply would have started by now.
		Thread.sleep(1000);
		assertEquals(TwitchLink.State.DISCONNECTED, TwitchLink.state());
	}

	@Test
	@Order(2)
	void deviceCodeArrivingAfterDisconnectStartsNoPolling() throws Exception {
		connectAndDisconnectDuring("/oauth2/device");
	}

	@Test
	@Order(3)
	void tokenArrivingAfterDisconnectDoesNotConnect() throws Exception {
		connectAndDisconnectDuring("/oauth2/token");
		// A token that arrives after the disconnect writes no login file.
		assertFalse(Files.exists(TwitchLinkTest.login));
	}
}
