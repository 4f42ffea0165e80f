package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.impl.launch.GameClassLoader;

/**
 * Stand-in for Fabric Loader: finds mods by every fabric.mod.json on the class path, gives the game
 * folder (system property fabric.gameDir, default ".") and its config folder, and hands out entrypoints.
 */
public final class FabricLoader {
	private static FabricLoader instance;
	private final Path gameDir = Path.of(System.getProperty("fabric.gameDir", "."));
	private final Map<String, ModContainer> mods = new LinkedHashMap<>();

	private FabricLoader() {
		for (JsonObject json : GameClassLoader.mods()) {
			ModMetadata meta = new ModMetadata(json);
			mods.put(meta.getId(), new ModContainer(meta));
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
