/*
 * Reads only en_us files and fills placeholders with String.format, unlike Minecraft, which uses
 * the chosen language and handles only %s and %n$s itself.
 */
package net.minecraft;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** Stand-in for Minecraft's Text: a literal, or a key resolved from every assets/NS/lang/en_us.json on the class path. */
public final class class_2561 {
	private static Map<String, String> lang;
	private final String literal;
	private final String key;
	private final Object[] args;

	private class_2561(String literal, String key, Object[] args) {
		this.literal = literal;
		this.key = key;
		this.args = args;
	}

	public static class_2561 method_43470(String literal) {
		return new class_2561(literal, null, null);
	}

	public static class_2561 method_43473() {
		return method_43470("");
	}

	public static class_2561 method_43471(String key) {
		return new class_2561(null, key, new Object[0]);
	}

	public static class_2561 method_43469(String key, Object... args) {
		return new class_2561(null, key, args);
	}

	public String getString() {
		return literal != null ? literal : String.format(lang().getOrDefault(key, key), args);
	}

	@Override
	public String toString() {
		return getString();
	}

	private static synchronized Map<String, String> lang() {
		if (lang != null) return lang;
		lang = new HashMap<>();
		ClassLoader loader = class_2561.class.getClassLoader();
		try {
			List<String> names = new ArrayList<>();
			for (URL root : Collections.list(loader.getResources("assets"))) {
				if (root.getProtocol().equals("jar")) {
					((JarURLConnection) root.openConnection()).getJarFile().stream().forEach(e -> names.add(e.getName()));
				} else {
					Path dir = Path.of(root.toURI());
					try (Stream<Path> files = Files.walk(dir)) {
						files.forEach(p -> names.add("assets/" + dir.relativize(p).toString().replace('\\', '/')));
					}
				}
			}
			for (String name : names) {
				if (!name.matches("assets/[^/]+/lang/en_us\\.json")) continue;
				try (InputStreamReader r = new InputStreamReader(loader.getResourceAsStream(name), StandardCharsets.UTF_8)) {
					Map<?, ?> read = new Gson().fromJson(r, Map.class);
					read.forEach((k, v) -> lang.put((String) k, (String) v));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not read the translations", e);
		}
		return lang;
	}
}
