package com.gardatix.ipaddresshider.client;

import com.gardatix.ipaddresshider.IpAddressHider;
import com.gardatix.lumilib.api.LumiLibApi;
import com.gardatix.lumilib.api.LumiMod;
import com.gardatix.lumilib.api.SettingsPage;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5244;

/**
 * Registers IP Address Hider with LumiLib, including its settings page.
 *
 * <p>{@link #register} is only called when LumiLib is loaded.
 */
public final class LumiLibCompat {
	private LumiLibCompat() {}

	public static void register() {
		// Without a mod container, falls back to a fixed name and an empty version and summary.
		ModContainer container = FabricLoader.getInstance().getModContainer(IpAddressHider.MOD_ID).orElse(null);
		String version = container == null ? "" : container.getMetadata().getVersion().getFriendlyString();
		String name = container == null ? "IP Address Hider" : container.getMetadata().getName();
		String summary = container == null ? "" : container.getMetadata().getDescription();

		LumiLibApi.register(new LumiMod(
				IpAddressHider.MOD_ID,
				class_2561.method_43470(name),
				version,
				class_2561.method_43470(summary),
				null,
				SettingsScreen::new,
				LumiLibCompat::settings));
	}

	/**
	 * Rebuilt on {@link TwitchLink#version()} bumping, so the OAuth flow updates on screen.
	 */
	private static SettingsPage settings() {
		SettingsPage.Builder b = SettingsPage.builder(IpAddressHider.MOD_ID)
				.refreshWhen(TwitchLink::version);

		// Snapshot taken at build time; the refresh above rebuilds the page when it goes stale.
		boolean connected = TwitchLink.state() == TwitchLink.State.CONNECTED;

		// Manual streamer mode is the main switch; "only while live" is layered on top and only
		// offered when a Twitch channel is linked.
		b.section("streamer");
		b.toggle("streamer_mode", IpAddressHider::manualStreamerMode, IpAddressHider::setStreamerMode);
		// Hiding the toggle leaves the stored flag as it is; streamerMode() ignores it until the
		// channel is connected again.
		if (connected) {
			b.toggle("only_live", IpAddressHider::streamerOnlyWhileLive, IpAddressHider::setStreamerOnlyWhileLive);
		} else {
			// No channel to consult — say why the option is unavailable.
			b.row(new SettingsPage.Note(
					class_2561.method_43471("ipaddresshider.option.only_live"),
					class_2561.method_43471("ipaddresshider.option.only_live.needs_twitch"),
					false));
		}

		b.section("twitch");
		switch (TwitchLink.state()) {
			case DISCONNECTED -> {
				b.row(new SettingsPage.Note(class_2561.method_43471("ipaddresshider.twitch.not_connected"), null, false));
				b.action("twitch", TwitchLink::connect);
			}
			case REQUESTING -> b.row(new SettingsPage.Note(class_2561.method_43471("ipaddresshider.twitch.requesting"), null, false));
			case WAITING_FOR_USER -> {
				String code = TwitchLink.userCode();
				// The code is null until it arrives, so a placeholder is shown.
				b.row(new SettingsPage.Note(class_2561.method_43470(code == null ? "..." : code),
						class_2561.method_43471("ipaddresshider.twitch.enter_code"), false));
				b.row(new SettingsPage.Action(class_2561.method_43471("ipaddresshider.twitch.open"), null,
						() -> class_156.method_668().method_670("https://www.twitch.tv/activate")));
				// Copy the code to the clipboard.
				b.row(new SettingsPage.Action(class_2561.method_43471("ipaddresshider.twitch.copy"), null, () -> {
					// Read again at click time, since the code may have arrived or changed after
					// the page was built.
					String c = TwitchLink.userCode();
					if (c != null) class_310.method_1551().field_1774.method_1455(c);
				}));
				// Leaving the code step drops the pending link through disconnect.
				b.row(new SettingsPage.Action(class_5244.field_24335, null, TwitchLink::disconnect));
			}
			case CONNECTED -> {
				b.row(new SettingsPage.Note(
						class_2561.method_43469(TwitchLink.live()
								? "ipaddresshider.twitch.connected_live"
								: "ipaddresshider.twitch.connected_offline",
								TwitchLink.login() == null ? "?" : TwitchLink.login()),
						null, false));
				b.row(new SettingsPage.Action(class_2561.method_43471("ipaddresshider.twitch.disconnect"), null, TwitchLink::disconnect));
			}
			case FAILED -> {
				// Offer a fresh code, with error styling so it isn't mistaken for "not connected".
				b.row(new SettingsPage.Note(class_2561.method_43471("ipaddresshider.twitch.failed"), null, true));
				b.action("twitch", TwitchLink::connect);
			}
		}
		return b.build();
	}
}
