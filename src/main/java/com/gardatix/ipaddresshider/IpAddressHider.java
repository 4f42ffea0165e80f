package com.gardatix.ipaddresshider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gardatix.ipaddresshider.client.TwitchLink;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Shared constants and the locally persisted config. */
public final class IpAddressHider {
	/**
	 * Config file name and log name both derive from this id.
	 */
	public static final String MOD_ID = "ipaddresshider";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private IpAddressHider() {}

	/** On-disk config. Hidden addresses and hidden names are both stored trimmed and lowercase. */
	public static final class Config {
		public List<String> hidden = new ArrayList<>();
		public List<String> hiddenNames = new ArrayList<>();
		/** Local streamer-privacy switch: while on, every address counts as hidden. */
		public boolean streamerMode = false;
		/** Only obey {@link #streamerMode} while the linked Twitch channel is live. Off by default. */
		public boolean streamerOnlyWhileLive = false;
		/** Whether direct-connect addresses are hidden. Off by default. */
		public boolean directConnectHidden = false;
	}

	/**
	 * The whole Config is swapped on load; volatile makes the new reference visible to every
	 * thread, but edits to its fields are not synchronized.
	 */
	public static volatile Config cfg = new Config();

	private static Path file() {
		return FabricLoader.getInstance().getConfigDir().resolve(MOD_ID + ".json");
	}

	public static void load() {
		Path p = file();
		if (Files.exists(p)) {
			try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
				Config read = GSON.fromJson(r, Config.class);
				// Gson returns null for an empty file; the current config is then kept.
				if (read != null) cfg = read;
			} catch (Exception e) {
				LOGGER.warn("[IP Address Hider] Could not read config, starting empty.", e);
				// An unreadable file is replaced by defaults, and the save() below overwrites it
				// with them.
				cfg = new Config();
			}
		}
		// A file that lacks either list comes in with null; replace it so lookups never have to guard.
		if (cfg.hiddenNames == null) cfg.hiddenNames = new ArrayList<>();
		if (cfg.hidden == null) cfg.hidden = new ArrayList<>();
		// Always writes, so a first run creates the file and newly added fields get written out.
		save();
	}

	public static void save() {
		Path p = file();
		try {
			Files.createDirectories(p.getParent());
			try (Writer w = Files.newBufferedWriter(p, StandardCharsets.UTF_8)) {
				GSON.toJson(cfg, w);
			}
		} catch (Exception e) {
			LOGGER.warn("[IP Address Hider] Could not write config.", e);
		}
	}

	private static String key(String address) {
		// Null becomes "", which every caller treats as "no entry". Locale.ROOT keeps case folding
		// independent of the user's locale; " Play.Example.NET " becomes "play.example.net".
		return address == null ? "" : address.trim().toLowerCase(Locale.ROOT);
	}

	/** Whether {@code address} is in the persisted set — independent of {@link #streamerMode()}. */
	public static boolean isMarked(String address) {
		String k = key(address);
		// An empty key never matches, even if "" somehow got into the list.
		return !k.isEmpty() && cfg.hidden.contains(k);
	}

	/**
	 * Whether {@code address} should display as masked. While streamer mode is on, every address
	 * counts as hidden, whether or not it's individually marked.
	 */
	public static boolean isHidden(String address) {
		return streamerMode() || isMarked(address);
	}

	/** Whether {@code name} is in the persisted set — independent of {@link #streamerMode()}, like {@link #isMarked}. */
	public static boolean isNameMarked(String name) {
		String k = key(name);
		return !k.isEmpty() && cfg.hiddenNames.contains(k);
	}

	/**
	 * Whether {@code name} should display as masked. Same override semantics as {@link #isHidden}:
	 * while {@link #streamerMode()} is on, every name counts as hidden.
	 */
	public static boolean isNameHidden(String name) {
		return streamerMode() || isNameMarked(name);
	}

	/** Put a name in or out of the set; persists if the state changed. */
	public static void setNameHidden(String name, boolean hidden) {
		String k = key(name);
		if (k.isEmpty()) return;
		// The contains check keeps the list free of duplicates; changed is true only if the list
		// really changed, so unchanged calls skip the disk write.
		boolean changed = hidden
				? (!cfg.hiddenNames.contains(k) && cfg.hiddenNames.add(k))
				: cfg.hiddenNames.remove(k);
		if (changed) save();
	}

	/**
	 * The effective streamer-mode state everything else reads. Off whenever the manual switch is
	 * off. With the manual switch on, {@link #streamerOnlyWhileLive()} on and a Twitch channel
	 * linked, this tracks {@link TwitchLink#live()}; otherwise it is simply on.
	 */
	public static boolean streamerMode() {
		if (!cfg.streamerMode) return false;
		// Twitch is consulted only while CONNECTED; in any other link state this falls through to
		// on, so losing the link never unmasks.
		if (cfg.streamerOnlyWhileLive && TwitchLink.state() == TwitchLink.State.CONNECTED) {
			return TwitchLink.live();
		}
		return true;
	}

	/** Whether streamer mode follows the linked Twitch channel's live status. */
	public static boolean streamerOnlyWhileLive() {
		return cfg.streamerOnlyWhileLive;
	}

	/** Toggle the "only while live" gate; persists. Has no visible effect without a linked channel. */
	public static void setStreamerOnlyWhileLive(boolean on) {
		if (cfg.streamerOnlyWhileLive != on) {
			cfg.streamerOnlyWhileLive = on;
			save();
		}
	}

	/** The raw manual switch, before any {@link #streamerOnlyWhileLive()} gating. */
	public static boolean manualStreamerMode() {
		return cfg.streamerMode;
	}

	/** Whether direct-connect addresses are hidden. */
	public static boolean directConnectHidden() {
		return cfg.directConnectHidden;
	}

	/** Set the direct-connect hidden flag; persists if the state changed. */
	public static void setDirectConnectHidden(boolean hidden) {
		if (cfg.directConnectHidden != hidden) {
			cfg.directConnectHidden = hidden;
			save();
		}
	}

	/** Turn the raw streamer-mode switch on/off; persists if the state changed. */
	public static void setStreamerMode(boolean on) {
		if (cfg.streamerMode != on) {
			cfg.streamerMode = on;
			save();
		}
	}

	/** Toggle an address in/out of the set. Returns the new hidden state. */
	public static boolean toggle(String address) {
		String k = key(address);
		// Blank input reports "not hidden" and neither changes nor saves anything.
		if (k.isEmpty()) return false;
		boolean now;
		// remove() returns true when the key was present, so a marked address flips to unmarked.
		if (cfg.hidden.remove(k)) {
			now = false;
		} else {
			cfg.hidden.add(k);
			now = true;
		}
		save();
		return now;
	}

	/**
	 * Set an address explicitly (rather than toggling): hide if {@code hidden}, unmark if not.
	 * Only writes the config file when the state actually changed, unlike {@link #toggle}
	 * which always saves.
	 */
	public static void setHidden(String address, boolean hidden) {
		String k = key(address);
		if (k.isEmpty()) return;
		boolean changed = hidden
				? (!cfg.hidden.contains(k) && cfg.hidden.add(k))
				: cfg.hidden.remove(k);
		if (changed) save();
	}
}
