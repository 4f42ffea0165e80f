package com.gardatix.ipaddresshider.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardatix.ipaddresshider.IpAddressHider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import tv.twitch.TwitchStandIn;

/** The Twitch link against the Twitch stand-in: a saved login restored and refreshed, disconnect, and a new link. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TwitchLinkTest {
	private static TwitchStandIn twitch;
	static Path login;
	private static Main game;

	/**
	 * Starts the stand-in with {@code user} live, saves a login whose access token has lapsed (its
	 * refresh token known to the stand-in or not), and starts the game pointed at it.
	 */
	static TwitchStandIn start(long codeSeconds, String user, boolean knownRefresh) throws Exception {
		TwitchStandIn twitch = new TwitchStandIn(0, codeSeconds, 0);
		twitch.setLive(user, true);
		String refreshToken = knownRefresh ? (String) twitch.grant(user).get("refresh_token") : "unknown";
		game = startGame(twitch.port(), String.format("{\"accessToken\": \"lapsed\", \"refreshToken\": \"%s\", \"userId\": \"%s\", \"login\": \"%s\"}",
				refreshToken, TwitchStandIn.userId(user), user));
		return twitch;
	}

	/** Points the mod at Twitch on {@code port}, saves {@code savedLogin} with streamer mode on "only while live", and starts the game. */
	static Main startGame(int port, String savedLogin) throws Exception {
		String base = "http://127.0.0.1:" + port + "/";
		System.setProperty("ipaddresshider.twitch.id", base + "oauth2/");
		System.setProperty("ipaddresshider.twitch.helix", base + "helix/");
		Path dir = Files.createTempDirectory("twitch-test");
		Files.createDirectories(dir.resolve("config"));
		Files.writeString(dir.resolve("config/ipaddresshider.json"), "{\"streamerMode\": true, \"streamerOnlyWhileLive\": true}");
		login = dir.resolve("config/ipaddresshider-twitch.json");
		Files.writeString(login, savedLogin);
		return new Main(dir);
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	static JsonObject saved() throws Exception {
		return JsonParser.parseString(Files.readString(login)).getAsJsonObject();
	}

	@BeforeAll
	static void startGame() throws Exception {
		twitch = start(1800, "streamer", true);
	}

	@Test
	@Order(1)
	void savedLoginIsRestoredAndALapsedTokenRefreshed() throws Exception {
		assertEquals(TwitchLink.State.CONNECTED, TwitchLink.state());
		await(TwitchLink::live);
		String token = saved().get("accessToken").getAsString();
		assertNotEquals("lapsed", token);
		assertEquals("streamer", twitch.loginOf(token));
		assertTrue(IpAddressHider.streamerMode());
		String out = game.run("mods");
		assertTrue(out.contains("[1] toggle \"Only while live: ON\"\n") && out.contains("text \"Twitch: streamer (live)\""), out);
	}

	@Test
	@Order(2)
	void disconnectRevokesTheTokenAndDeletesTheLogin() throws Exception {
		String token = saved().get("accessToken").getAsString();
		game.run("mods");
		assertTrue(game.run("click 2").contains("[2] button \"Disconnect Twitch\""));
		assertEquals(TwitchLink.State.DISCONNECTED, TwitchLink.state());
		assertFalse(Files.exists(login));
		await(() -> twitch.loginOf(token) == null);
		assertTrue(game.run("tick").contains("[2] button \"Connect Twitch\""));
		// Not linked any more: "only while live" no longer applies, and streamer mode is simply on.
		assertTrue(IpAddressHider.streamerMode());
	}

	@Test
	@Order(3)
	void connectShowsTheCodeAndLinksOnceConfirmed() throws Exception {
		game.run("mods");
		game.run("click 2");
		await(() -> TwitchLink.state() == TwitchLink.State.WAITING_FOR_USER);
		String out = game.run("tick");
		Matcher code = Pattern.compile("text \"([A-F0-9]{8})\" at \\d+,\\d+ color FFB98CFF").matcher(out);
		assertTrue(code.find(), out);
		assertTrue(out.contains("[3] button \"Copy code\"") && out.contains("[4] button \"Cancel\""), out);
		game.run("lumilib");
		assertTrue(game.run("tick").contains("text \"" + code.group(1) + "\""));
		assertTrue(twitch.confirm(code.group(1), "viewer"));
		await(() -> TwitchLink.state() == TwitchLink.State.CONNECTED);
		out = game.run("tick");
		assertTrue(out.contains("text \"Twitch: viewer (offline)\"") && out.contains("[1] toggle \"Only while live: ON\""), out);
		assertEquals("viewer", saved().get("login").getAsString());
		assertNull(TwitchLink.userCode());
		// Linked and offline with "only while live" on: streamer mode is off.
		assertFalse(IpAddressHider.streamerMode());
	}
}
