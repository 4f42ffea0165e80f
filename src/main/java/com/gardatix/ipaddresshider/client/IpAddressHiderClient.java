/*
 * Client startup loads the persisted config, starts the Twitch link, and registers with LumiLib
 * only when that mod is loaded, catching any Throwable so startup still finishes and logs the
 * marked-address count.
 */
package com.gardatix.ipaddresshider.client;

import com.gardatix.ipaddresshider.IpAddressHider;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class IpAddressHiderClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		IpAddressHider.load();
		TwitchLink.start();
		if (FabricLoader.getInstance().isModLoaded("lumilib")) {
			// Isolated so a failure in the LumiLib integration doesn't break client init.
			try {
				LumiLibCompat.register();
			} catch (Throwable t) {
				IpAddressHider.LOGGER.warn("[IP Address Hider] Could not register with LumiLib.", t);
			}
		}
		// size() cannot hit null here because load() replaces a missing hidden list with an empty
		// one.
		IpAddressHider.LOGGER.info("[IP Address Hider] Client init done. " + IpAddressHider.cfg.hidden.size() + " hidden address(es).");
	}
}
