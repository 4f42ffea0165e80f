package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Stand-in for Fabric Loader: finds mods by every fabric.mod.json on the class path, gives the game
 * folder (system property fabric.gameDir, default ".") and its config folder, and hands out entrypoints.
 */
public final class FabricLoader {
	private static FabricLoader instance;
	private final Path gameDir = Path.of(System.getProperty("fabric.gameDir", "."));
	private final Map<String, ModContainer> mods = new LinkedHashMap<>();

	private FabricLoader() {
		try {
			for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
				try (InputStreamReader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					ModMetadata meta = new ModMetadata(JsonParser.parseReader(r).getAsJsonObject());
					mods.put(meta.getId(), new ModContainer(meta));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not read the mods' fabric.mod.json", e);
		}
	}

	public static synchronized FabricLoader getInstance() {
		if (instance == null) instance = new FabricLoader();
		return instance;
	}

	public Path getGameDir() {
		return gameDir;
	}

	public Path getConfigDir() {
		return gameDir.resolve("config");
	}

	public boolean isModLoaded(String id) {
		return mods.containsKey(id);
	}

	public Optional<ModContainer> getModContainer(String id) {
		return Optional.ofNullable(mods.get(id));
	}

	/** A new instance of every class the mods list under {@code key}, in the order the mods were found. */
	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (ModContainer mod : mods.values()) {
			JsonObject entrypoints = mod.getMetadata().entrypoints();
			if (!entrypoints.has(key)) continue;
			for (JsonElement name : entrypoints.getAsJsonArray(key)) {
				try {
					Class<?> c = Class.forName(name.getAsString(), true, FabricLoader.class.getClassLoader());
					found.add(type.cast(c.getDeclaredConstructor().newInstance()));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Could not create entrypoint " + name, e);
				}
			}
		}
		return found;
	}
}
