/*
 * Drives the game client through text commands (add, type, click, edit, direct, servers, hover,
 * tick) and reads back the screen text each returns, to check how the lock buttons mask the server
 * name and address, what they save into IpAddressHider.cfg, and how streamer mode overrides them.
 * Every test deletes servers.json and the config from one shared temp folder, resets the static
 * cfg and starts a fresh Main on that folder, so servers and locks never carry over between tests.
 */
package com.gardatix.ipaddresshider.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardatix.ipaddresshider.IpAddressHider;
import com.gardatix.lumilib.api.LumiLibApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Client start, the server screens' locks, streamer mode and the lock button, through the stand-in game's commands with the mixins applied. */
class ClientTest {
	private static Path dir;
	private Main game;

	@BeforeAll
	static void gameDir() throws Exception {
		dir = Files.createTempDirectory("client-test");
	}

	@BeforeEach
	void start() throws Exception {
		// The folder is shared by all tests, so files left by an earlier test must go before the
		// game starts.
		Files.deleteIfExists(dir.resolve("servers.json"));
		Files.deleteIfExists(dir.resolve("config/ipaddresshider.json"));
		IpAddressHider.cfg = new IpAddressHider.Config();
		game = new Main(dir);
	}

	/** The text drawn at x 64 (a box) or 70 (a list entry) and the given y. */
	static String text(String screen, int x, int y) {
		// The space after y stops a prefix match: asking for y 7 cannot hit a line drawn at 72;
		// without a match the assert fails and shows the whole screen dump.
		Matcher m = Pattern.compile("text \"([^\"]*)\" at " + x + "," + y + " ").matcher(screen);
		assertTrue(m.find(), screen);
		return m.group(1);
	}

	/**
	 * The masked form of a value that is already saved: a run of 7 to 40 asterisks whose length
	 * does not follow the text.
	 */
	static void assertRun(String text) {
		assertTrue(text.matches("\\*{7,40}"), text);
	}

	/**
	 * Buttons 0 and 1 take the name and address; the extra clicks (4 for the name lock, 5 for the
	 * address lock) happen before "click 2" confirms the entry and saves the flags.
	 */
	private void addServer(String name, String address, String... clicks) {
		game.run("add");
		game.run("type 0 " + name);
		game.run("type 1 " + address);
		for (String click : clicks) game.run("click " + click);
		game.run("click 2");
	}

	@Test
	void clientStartCreatesConfigAndRegistersWithLumiLib() {
		assertTrue(Files.exists(dir.resolve("config/ipaddresshider.json")));
		assertNotNull(LumiLibApi.get("ipaddresshider"));
	}

	@Test
	void addServerLocksMaskSaveAndReopenAsSaved() throws Exception {
		game.run("add");
		game.run("type 0 Home");
		game.run("type 1  Play.Example.NET ");
		game.run("click 4");
		String out = game.run("click 5");
		// A freshly typed value is masked one star per character: "Home" gives 4, and "
		// Play.Example.NET " with its two spaces gives 18.
		assertEquals("****", text(out, 64, 72));
		assertEquals("******************", text(out, 64, 112));
		assertTrue(out.contains("[4] LockButton \"Show name\"") && out.contains("[5] LockButton \"Show address\""), out);
		game.run("click 2");
		// The saved keys are trimmed and lowercased, even though the field keeps the spaces and
		// capitals.
		assertEquals(List.of("play.example.net"), IpAddressHider.cfg.hidden);
		assertEquals(List.of("play.example.net"), IpAddressHider.cfg.hiddenNames);

		// Reopening the saved entry shows both values as runs, not per-character masks, with both
		// locks drawn closed.
		out = game.run("edit 0");
		assertRun(text(out, 64, 72));
		assertRun(text(out, 64, 112));
		assertFalse(out.contains("lock_open"), out);
		// Unlocking reveals the exact stored text, spaces and capitals included.
		out = game.run("click 5");
		assertEquals(" Play.Example.NET ", text(out, 64, 112));
		game.run("click 2");
		// Confirming with the address unlocked drops the address flag, both from the file's hidden
		// list and from memory, while the name flag stays.
		assertFalse(Files.readString(dir.resolve("config/ipaddresshider.json")).contains("\"hidden\": [\n    \"play"));
		assertEquals(List.of(), IpAddressHider.cfg.hidden);
		assertEquals(List.of("play.example.net"), IpAddressHider.cfg.hiddenNames);
	}

	@Test
	void directConnectLockPersistsAcrossStarts() throws Exception {
		game.run("direct");
		game.run("type 0 my.server.net");
		String out = game.run("click 3");
		// "my.server.net" is 13 characters, so 13 stars are drawn in the direct-connect box.
		assertEquals("*************", text(out, 64, 122));
		assertTrue(IpAddressHider.cfg.directConnectHidden);
		// A new cfg and a new Main show the closed lock only if the flag was read back from the
		// config file.
		IpAddressHider.cfg = new IpAddressHider.Config();
		out = new Main(dir).run("direct");
		assertTrue(out.contains("sprite ipaddresshider:lock_closed at 266,118"), out);
		assertTrue(out.contains("[3] LockButton \"Show address\""), out);
	}

	@Test
	void serverListMasksMarkedNamesWithAFixedRun() {
		addServer("Home", "a.net", "4");
		addServer("Open", "b.net");
		String out = game.run("servers");
		// A marked name is drawn as a run of asterisks in place of "Home", while the unmarked
		// "Open" is drawn as is.
		String masked = text(out, 70, 32);
		assertTrue(masked.matches("\\*{0,40}"), masked);
		assertEquals("A Minecraft Server", text(out, 70, 44));
		assertEquals("Open", text(out, 70, 68));
		// An extra tick draws exactly the same screen, so the run is fixed and does not change
		// from frame to frame.
		assertEquals(out, game.run("tick"));
	}

	@Test
	void streamerModeClosesEveryLockAndMasksEveryName() {
		addServer("Home", "a.net");
		// Streamer mode masks names that were never marked.
		IpAddressHider.setStreamerMode(true);
		assertNotEquals("Home", text(game.run("servers"), 70, 32));
		String out = game.run("edit 0");
		assertTrue(out.contains("[4] LockButton \"Locked by streamer mode\" (inactive)"), out);
		assertTrue(out.contains("[5] LockButton \"Locked by streamer mode\" (inactive)"), out);
		// While streamer mode forces them closed, both locks are inactive and their sprite is
		// tinted grey instead of white.
		assertTrue(out.contains("sprite ipaddresshider:lock_closed at 266,108 16x16 color FFA0A0A0"), out);
		assertRun(text(out, 64, 72));
		assertRun(text(out, 64, 112));
		// Confirming under streamer mode saves no flags, because streamer mode hides values
		// without marking them.
		game.run("click 2");
		assertTrue(IpAddressHider.cfg.hidden.isEmpty() && IpAddressHider.cfg.hiddenNames.isEmpty());
	}

	@Test
	void lockButtonDrawsItsSpriteAndKeepsTheTooltipOnScreen() {
		game.run("add");
		String out = game.run("hover 5");
		// Hovering the address lock on the add screen shows the open sprite at full white and the
		// "Hide address" tooltip.
		assertTrue(out.contains("sprite ipaddresshider:lock_open at 266,108 16x16 color FFFFFFFF"), out);
		Matcher tip = Pattern.compile("tooltip \\[Hide address] at (\\d+),(\\d+) (\\d+)x(\\d+)").matcher(out);
		assertTrue(tip.find(), out);
		// The cursor is at 274,116: 12 px right would overflow, so the tip is pulled in to the 5 px margin.
		assertEquals(320 - 5 - Integer.parseInt(tip.group(3)), Integer.parseInt(tip.group(1)));
		assertEquals(116 - 12, Integer.parseInt(tip.group(2)));
	}

	@Test
	void prefilledTextKeepsItsRunOnRebuildUntilEdited() {
		game.run("add");
		String run = text(game.run("click 4"), 64, 72);
		assertRun(run);
		// Calls method_41843 on the current screen directly; after the next tick the run and the
		// "Show name" label are the same, so the lock state and the run survive the call.
		class_310.method_1551().field_1755.method_41843();
		String out = game.run("tick");
		assertEquals(run, text(out, 64, 72));
		assertTrue(out.contains("[4] LockButton \"Show name\""), out);
		// Typing replaces the prefilled text and switches back to one star per character: "abc"
		// gives 3.
		assertEquals("***", text(game.run("type 0 abc"), 64, 72));
	}

	@Test
	void doneWithABlankAddressSavesNoFlag() {
		// With a blank address nothing is stored, not even the name flag, although both locks were
		// clicked.
		addServer("Home", "", "4", "5");
		assertTrue(IpAddressHider.cfg.hidden.isEmpty() && IpAddressHider.cfg.hiddenNames.isEmpty());
	}
}
