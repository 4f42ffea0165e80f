/*
 * Checks the rules IpAddressHider keeps for its config: how server keys are normalised and stored,
 * when a change is written to ipaddresshider.json, how empty, broken or partial files load, how
 * streamer mode combines with the live-only setting, and how Mask.of sizes a run. Every test
 * replaces the static IpAddressHider.cfg and deletes the file first, so no test sees another
 * test's state or file.
 */
package com.gardatix.ipaddresshider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardatix.ipaddresshider.client.Mask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_327;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the config rests on. */
class ConfigTest {
	private static Path file;

	@BeforeAll
	static void gameDir() throws Exception {
		// Set before FabricLoader.getInstance() below, because the loader used here reads its game
		// folder from this property when it is first created; the config path then points into the
		// fresh temp folder.
		System.setProperty("fabric.gameDir", Files.createTempDirectory("config-test").toString());
		file = FabricLoader.getInstance().getConfigDir().resolve("ipaddresshider.json");
	}

	@BeforeEach
	void fresh() throws Exception {
		// cfg is static and outlives each test, and several tests judge saving by whether the file
		// exists, so both must start empty.
		IpAddressHider.cfg = new IpAddressHider.Config();
		Files.deleteIfExists(file);
	}

	@Test
	void keysAreTrimmedAndLowerCasedWhateverTheLocale() {
		Locale before = Locale.getDefault();
		// The Turkish locale lowercases "I" to a dotless ı unless a fixed locale is given, so
		// "MINI.IO" only becomes "mini.io" if the key code ignores the default locale.
		Locale.setDefault(Locale.forLanguageTag("tr-TR"));
		try {
			// toggle returns the new state: true when the key has just become hidden, false when
			// it was unhidden (see the second toggle below).
			assertTrue(IpAddressHider.toggle(" Play.Example.NET "));
			IpAddressHider.setNameHidden(" MINI.IO ", true);
		} finally {
			Locale.setDefault(before);
		}
		assertEquals(List.of("play.example.net"), IpAddressHider.cfg.hidden);
		assertEquals(List.of("mini.io"), IpAddressHider.cfg.hiddenNames);
		// Lookups normalise too, so other casings and surrounding spaces still match the stored
		// key.
		assertTrue(IpAddressHider.isMarked("PLAY.example.net"));
		assertTrue(IpAddressHider.isNameMarked("mini.io  "));
	}

	@Test
	void blankInputIsIgnored() {
		// A key that is blank after trimming is ignored: toggle reports false, neither list grows
		// and no file is written.
		assertFalse(IpAddressHider.toggle("   "));
		IpAddressHider.setHidden(null, true);
		IpAddressHider.setNameHidden("", true);
		assertTrue(IpAddressHider.cfg.hidden.isEmpty() && IpAddressHider.cfg.hiddenNames.isEmpty());
		assertFalse(IpAddressHider.isMarked(""));
		assertFalse(Files.exists(file));
	}

	@Test
	void toggleAlwaysSavesWhileSettersSaveOnlyChanges() throws Exception {
		// Hiding and then unhiding the same key leaves a list without it.
		assertTrue(IpAddressHider.toggle("a.net"));
		assertFalse(IpAddressHider.toggle("a.net"));
		// The file has to exist after the two toggles, or Files.delete throws here.
		Files.delete(file);
		// Unhiding a key that is not hidden changes nothing, so neither setter writes the file.
		IpAddressHider.setHidden("a.net", false);
		IpAddressHider.setNameHidden("a.net", false);
		assertFalse(Files.exists(file));
		IpAddressHider.setHidden("a.net", true);
		assertTrue(Files.exists(file));
		Files.delete(file);
		// Hiding an already hidden key is no change: no write and no duplicate, as the list check
		// below shows.
		IpAddressHider.setHidden("a.net", true);
		assertFalse(Files.exists(file));
		assertEquals(List.of("a.net"), IpAddressHider.cfg.hidden);
		// The first call hides and saves the name; the second finds it present, so the list keeps
		// one copy.
		IpAddressHider.setNameHidden("a.net", true);
		IpAddressHider.setNameHidden("a.net", true);
		assertEquals(List.of("a.net"), IpAddressHider.cfg.hiddenNames);
		assertTrue(Files.readString(file).contains("a.net"));
	}

	@Test
	void emptyBrokenAndListLessFilesLoad() throws Exception {
		// An empty file leaves the in-memory config as it was, so "kept.net" survives the load.
		IpAddressHider.cfg.hidden.add("kept.net");
		Files.createDirectories(file.getParent());
		Files.writeString(file, "");
		IpAddressHider.load();
		assertEquals(List.of("kept.net"), IpAddressHider.cfg.hidden);

		// A file that cannot be parsed is replaced by the defaults, both in memory and on disk,
		// where an empty hidden list is written back.
		Files.writeString(file, "{ not json");
		IpAddressHider.load();
		assertTrue(IpAddressHider.cfg.hidden.isEmpty());
		assertTrue(Files.readString(file).contains("\"hidden\": []"));

		// A file with only some fields loads them and still gives working lookups for the absent
		// lists, which simply report nothing marked.
		Files.writeString(file, "{\"streamerMode\": true}");
		IpAddressHider.load();
		assertTrue(IpAddressHider.cfg.streamerMode);
		assertFalse(IpAddressHider.isMarked("x") || IpAddressHider.isNameMarked("x"));
	}

	@Test
	void streamerModeWithAndWithoutOnlyWhileLive() {
		// Streamer mode starts off, and the live-only setting alone does not turn it on.
		assertFalse(IpAddressHider.streamerMode());
		IpAddressHider.setStreamerOnlyWhileLive(true);
		assertFalse(IpAddressHider.streamerMode());
		IpAddressHider.setStreamerMode(true);
		// No Twitch channel linked: the gate is ignored.
		assertTrue(IpAddressHider.streamerMode());
		// While streamer mode is on, an address and a name count as hidden even though neither was
		// ever marked.
		assertTrue(IpAddressHider.isHidden("any.net") && IpAddressHider.isNameHidden("any.net"));
		IpAddressHider.setStreamerOnlyWhileLive(false);
		assertTrue(IpAddressHider.streamerMode());
	}

	@Test
	void maskOfClampsToWidthAndRange() {
		class_327 tr = new class_327();
		// The run follows the width argument (50 gives 8, 20 gives less than MIN and is raised to
		// MIN), never exceeds the first argument (12 gives 12), and stays within MIN..MAX: a cap
		// of 2 still yields MIN, and a cap of 100 with ample width yields MAX.
		assertEquals(8, Mask.of(tr, 40, 50).length());
		assertEquals(Mask.MIN, Mask.of(tr, 40, 20).length());
		assertEquals(Mask.MIN, Mask.of(tr, 2, 500).length());
		assertEquals(Mask.MAX, Mask.of(tr, 100, 1000).length());
		assertEquals(12, Mask.of(tr, 12, 1000).length());
	}
}
