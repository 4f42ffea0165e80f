/*
 * Goes through the mod's settings as reached from Mod Menu and from LumiLib while no Twitch login
 * exists. The tests run in a fixed order because they share one game, one config folder and the
 * TwitchLink state, and each leaves the next a known start. The Twitch endpoint is a local socket
 * that accepts connections and never answers, so a connect stays in REQUESTING until the last test
 * closes the socket and the link reaches FAILED.
 */
package com.gardatix.ipaddresshider.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardatix.ipaddresshider.IpAddressHider;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The settings through Mod Menu and through LumiLib, for the link states reached without a login. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsTest {
	private static Path dir;
	/** Takes connections but never answers, so a connect stays REQUESTING until it is closed. */
	private static ServerSocket silent;
	private static Main game;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("settings-test");
		// Port 0 takes any free port, bound to loopback only.
		silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// Set before the game starts, so the Twitch requests go to the silent socket.
		System.setProperty("ipaddresshider.twitch.id", "http://127.0.0.1:" + silent.getLocalPort() + "/oauth2/");
		game = new Main(dir);
	}

	@Test
	@Order(1)
	void modMenuScreenTogglesStreamerModeAndReturns() throws Exception {
		String out = game.run("mods");
		assertTrue(out.contains("== IP Address Hider\n[0] toggle \"Streamer mode: OFF\""), out);
		// With no Twitch link the live-only toggle is inactive, and its tooltip says what is
		// needed.
		assertTrue(out.contains("[1] toggle \"Only while live: OFF\" (inactive)"), out);
		assertTrue(out.contains("[2] button \"Connect Twitch\"") && out.contains("text \"Twitch: not connected\""), out);
		assertTrue(game.run("hover 1").contains("tooltip [Connect Twitch to use this.]"));
		assertTrue(game.run("click 0").contains("[0] toggle \"Streamer mode: ON\""));
		// The toggle writes the config at once, with no separate save step.
		assertTrue(Files.readString(dir.resolve("config/ipaddresshider.json")).contains("\"streamerMode\": true"));
		// Turning streamer mode on from this screen takes effect right away: the add screen's
		// address lock is inactive.
		assertTrue(game.run("add").contains("[5] LockButton \"Locked by streamer mode\" (inactive)"));
		assertTrue(game.run("click 3").startsWith("== Play Multiplayer"));
		game.run("mods");
		assertTrue(game.run("click 3").startsWith("== Play Multiplayer"));
		// Restores streamer mode off for the next test.
		IpAddressHider.setStreamerMode(false);
	}

	@Test
	@Order(2)
	void lumiLibPageShowsTheSameSettingsAndOpensTheModScreen() {
		IpAddressHider.setStreamerMode(true);
		String out = game.run("lumilib");
		assertTrue(out.contains("[0] toggle \"Streamer mode: ON\"") && out.contains("[1] button \"Connect Twitch\""), out);
		assertTrue(out.contains("text \"Only while live\"") && out.contains("text \"Connect Twitch to use this.\""), out);
		// The section title is drawn yellow and the connection state as a note; the live-only
		// setting shows as text, not as a toggle.
		assertTrue(out.contains("text \"Streamer mode\" at 121,24 color FFFFFF55") && out.contains("text \"Twitch: not connected\""), out);
		game.run("click 0");
		assertFalse(IpAddressHider.manualStreamerMode());
		// The mod's own screen, opened from the LumiLib page, shows the OFF that was just set
		// there.
		assertTrue(game.run("click 2").contains("[0] toggle \"Streamer mode: OFF\""));
		// Leaving the mod's screen returns to the LumiLib page that opened it.
		assertTrue(game.run("click 3").contains("[2] button \"Open the mod's screen\""));
		assertTrue(game.run("click 3").startsWith("== Play Multiplayer"));
	}

	@Test
	@Order(3)
	void requestingAndFailedRowsFollowTheLinkOnTheNextTick() throws Exception {
		game.run("mods");
		assertTrue(game.run("click 2").contains("[2] button \"Connect Twitch\""));
		// The click's own screen still offers "Connect Twitch"; the inactive requesting label only
		// appears after the next tick, when the screen picks up the link state.
		String out = game.run("tick");
		assertTrue(out.contains("[2] button \"Asking Twitch for a code...\" (inactive)"), out);
		game.run("lumilib");
		out = game.run("tick");
		assertTrue(out.contains("text \"Asking Twitch for a code...\""), out);
		// Closing the socket makes the pending request fail.
		silent.close();
		// Waits up to 200 × 50 ms, that is 10 s, for the link to report FAILED.
		for (int i = 0; i < 200 && TwitchLink.state() != TwitchLink.State.FAILED; i++) Thread.sleep(50);
		out = game.run("tick");
		// The failure is drawn in red and the connect button is offered again on the LumiLib page.
		assertTrue(out.contains("text \"Twitch: connecting failed\" at 85,94 color FFFF5555") && out.contains("[1] button \"Connect Twitch\""), out);
		game.run("click 3");
		out = game.run("tick");
		assertTrue(out.contains("text \"Twitch: connecting failed\"") && out.contains("[2] button \"Connect Twitch\""), out);
	}
}
