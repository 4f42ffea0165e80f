package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonObject;

import net.fabricmc.loader.api.Version;

/** Stand-in for Fabric Loader's ModMetadata, read from a mod's fabric.mod.json. */
public final class ModMetadata {
	private final JsonObject json;

	public ModMetadata(JsonObject json) {
		this.json = json;
	}

	private String get(String key) {
		return json.has(key) ? json.get(key).getAsString() : "";
	}

	public String getId() {
		return get("id");
	}

	public String getName() {
		return json.has("name") ? get("name") : getId();
	}

	public String getDescription() {
		return get("description");
	}

	public Version getVersion() {
		return () -> get("version");
	}

	/** The class names a mod lists under one entrypoint key. */
	public JsonObject entrypoints() {
		return json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
	}
}
