package net.minecraft.client.main;

import com.gardatix.lumilib.LumiLibScreen;
import com.gardatix.lumilib.api.LumiLibApi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_420;
import net.minecraft.class_422;
import net.minecraft.class_4264;
import net.minecraft.class_4267;
import net.minecraft.class_437;
import net.minecraft.class_5676;
import net.minecraft.class_642;

/**
 * Stand-in for Minecraft's client start: loads the mods in a game folder, then reads one command a
 * line from standard input and prints the current screen after each (its title, its widgets by index,
 * and every draw call).
 */
public final class Main {
	private final class_310 client = new class_310();
	private final Path serversFile;
	private final List<class_642> servers;
	private int mouseX = -1;
	private int mouseY = -1;

	public Main(Path gameDir) throws IOException {
		System.setProperty("fabric.gameDir", gameDir.toString());
		// Unlike Minecraft, which keeps the server list as NBT in servers.dat, this stub reads and
		// writes it as JSON in servers.json.
		serversFile = gameDir.resolve("servers.json");
		servers = Files.exists(serversFile)
				? new Gson().fromJson(Files.readString(serversFile), new TypeToken<List<class_642>>() {}.getType())
				: new ArrayList<>();
		for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
			mod.onInitializeClient();
		}
		client.method_1507(new ServerList());
	}

	public static void main(String[] args) throws IOException {
		// Minecraft takes the game folder from its --gameDir option, while this stub takes it as
		// the first plain argument, with run as the default.
		Main game = new Main(Path.of(args.length > 0 ? args[0] : "run"));
		System.out.print(game.run("servers"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			System.out.print(game.run(line));
		}
		System.exit(0);
	}

	/** Runs one command and returns the printed screen. */
	public String run(String line) {
		String[] words = line.split(" ", 3);
		class_437 screen = client.field_1755;
		try {
			switch (words[0].trim()) {
				case "servers" -> client.method_1507(new ServerList());
				case "add" -> {
					class_642 server = new class_642("Minecraft Server", "");
					client.method_1507(new class_422(ok -> done(ok ? server : null, -1), server));
				}
				case "edit" -> {
					int index = Integer.parseInt(words[1]);
					class_642 server = servers.get(index);
					client.method_1507(new class_422(ok -> done(ok ? server : null, index), server));
				}
				case "direct" -> client.method_1507(new class_420(screen));
				case "mods" -> {
					for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
						client.method_1507(api.getModConfigScreenFactory().create(screen));
					}
				}
				case "lumilib" -> client.method_1507(new LumiLibScreen(screen, LumiLibApi.get("ipaddresshider")));
				case "type" -> ((class_342) screen.children.get(Integer.parseInt(words[1]))).method_1852(words.length > 2 ? words[2] : "");
				case "click" -> {
					class_339 widget = screen.children.get(Integer.parseInt(words[1]));
					if (widget.field_22763) ((class_4264) widget).method_25306();
				}
				case "hover" -> {
					class_339 widget = screen.children.get(Integer.parseInt(words[1]));
					mouseX = widget.method_46426() + widget.method_25368() / 2;
					mouseY = widget.method_46427() + widget.method_25364() / 2;
				}
				case "tick" -> screen.method_25393();
				default -> {
					return "unknown command: " + line + "\n";
				}
			}
		} catch (RuntimeException e) {
			return "cannot " + line + ": " + e + "\n";
		}
		return print();
	}

	private void done(class_642 saved, int index) {
		if (saved != null) {
			if (index < 0) servers.add(saved);
			try {
				Files.writeString(serversFile, new Gson().toJson(servers));
			} catch (IOException e) {
				throw new IllegalStateException("Could not save the server list", e);
			}
		}
		client.method_1507(new ServerList());
	}

	private String print() {
		class_437 screen = client.field_1755;
		if (screen == null) return "== no screen\n";
		StringBuilder out = new StringBuilder("== " + screen.field_22785.getString() + "\n");
		for (int i = 0; i < screen.children.size(); i++) {
			class_339 w = screen.children.get(i);
			String kind = w instanceof class_342 ? "box" : w instanceof class_5676 ? "toggle"
					: w.getClass().getSimpleName().startsWith("class_") ? "button" : w.getClass().getSimpleName();
			out.append(String.format("[%d] %s \"%s\"%s%n", i, kind, w.method_25369().getString(), w.field_22763 ? "" : " (inactive)"));
		}
		class_332 context = new class_332(screen.field_22789, screen.field_22790);
		screen.method_25394(context, mouseX, mouseY, 0);
		for (String drawn : context.drawn) out.append("  ").append(drawn).append('\n');
		return out.toString();
	}

	/** The multiplayer screen: one entry a saved server. */
	private final class ServerList extends class_437 {
		private final List<class_4267.class_4270> entries = new ArrayList<>();

		/**
		 * Minecraft's multiplayer screen has a translated title and buttons to join, add, edit or
		 * delete servers; this stub screen has a literal title and no widgets, so servers are
		 * added and edited only through the add and edit commands.
		 */
		ServerList() {
			super(class_2561.method_43470("Play Multiplayer"));
		}

		@Override
		protected void method_25426() {
			entries.clear();
			for (int i = 0; i < servers.size(); i++) entries.add(new class_4267.class_4270(servers.get(i), i));
		}

		@Override
		public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
			for (class_4267.class_4270 entry : entries) entry.method_25343(context, mouseX, mouseY, false, delta);
		}
	}
}
