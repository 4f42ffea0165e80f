package com.gardatix.lumilib.api;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for LumiLib's API: keeps the mods registered with it. */
public final class LumiLibApi {
	private static final Map<String, LumiMod> MODS = new LinkedHashMap<>();

	private LumiLibApi() {}

	public static void register(LumiMod mod) {
		MODS.put(mod.id(), mod);
	}

	public static LumiMod get(String id) {
		return MODS.get(id);
	}
}
