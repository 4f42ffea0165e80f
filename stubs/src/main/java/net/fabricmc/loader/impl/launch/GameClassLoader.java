package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Fabric Loader's class loader, used as the JVM's system class loader
 * (-Djava.system.class.loader=net.fabricmc.loader.impl.launch.GameClassLoader). It defines the game's,
 * the loader API's and the mods' classes itself, passing each through Mixin's transformer, and leaves
 * everything else (the JDK, Mixin, libraries, test runners) to its parent.
 */
public final class GameClassLoader extends ClassLoader {
	private static final String[] GAME = {"net.minecraft.", "net.fabricmc.api.", "net.fabricmc.loader.api.",
			"com.gardatix.", "com.terraformersmc."};
	static IMixinTransformer transformer;
	private static boolean started;
	private static List<JsonObject> mods;

	static {
		registerAsParallelCapable();
	}

	public GameClassLoader(ClassLoader parent) {
		super(parent);
	}

	private static boolean isGame(String name) {
		for (String prefix : GAME) {
			if (name.startsWith(prefix)) return true;
		}
		return false;
	}

	/** Every fabric.mod.json on the class path, read once. */
	public static synchronized List<JsonObject> mods() {
		if (mods != null) return mods;
		List<JsonObject> found = new ArrayList<>();
		try {
			for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
				try (InputStreamReader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					found.add(JsonParser.parseReader(r).getAsJsonObject());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Could not read the mods' fabric.mod.json", e);
		}
		return mods = List.copyOf(found);
	}

	/** The class file as it stands on the class path, or null. */
	byte[] bytes(String name) throws IOException {
		try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
			return in == null ? null : in.readAllBytes();
		}
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!isGame(name)) return super.loadClass(name, resolve);
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				byte[] b;
				try {
					b = bytes(name);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
				if (b == null) throw new ClassNotFoundException(name);
				// Mixin can only start once the JVM has finished setting this loader up.
				synchronized (GameClassLoader.class) {
					if (!started) {
						started = true;
						MixinStandIn.bootstrap();
					}
				}
				b = transformer.transformClassBytes(name, name, b);
				c = defineClass(name, b, 0, b.length);
			}
			if (resolve) resolveClass(c);
			return c;
		}
	}
}
