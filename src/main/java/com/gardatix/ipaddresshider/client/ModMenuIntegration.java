package com.gardatix.ipaddresshider.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** Mod Menu integration: opens {@link SettingsScreen} as the config screen. */
public final class ModMenuIntegration implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		// Same constructor reference the LumiLib registration uses, so both menus open the same
		// screen.
		return SettingsScreen::new;
	}
}
