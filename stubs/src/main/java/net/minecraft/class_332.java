package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector2ic;

/** Stand-in for Minecraft's DrawContext: every draw call becomes a line of text. */
public final class class_332 {
	public final List<String> drawn = new ArrayList<>();
	private final int width;
	private final int height;

	public class_332(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
		drawn.add(String.format("text \"%s\" at %d,%d color %08X", text, x, y, color));
	}

	public void method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
		method_51433(renderer, text.text(), x, y, color, shadow);
	}

	public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
		String s = text.getString();
		method_51433(renderer, s, centerX - renderer.method_1727(s) / 2, y, color, true);
	}

	/** A sprite without assets/NS/textures/gui/sprites/PATH.png on the class path draws as missing. */
	public void method_52707(String pipeline, class_2960 sprite, int x, int y, int w, int h, int color) {
		String file = "assets/" + sprite.namespace() + "/textures/gui/sprites/" + sprite.path() + ".png";
		boolean found = class_332.class.getClassLoader().getResource(file) != null;
		drawn.add(String.format("sprite %s%s at %d,%d %dx%d color %08X", sprite, found ? "" : " (missing)", x, y, w, h, color));
	}

	/** Sizes the tooltip (a 3 px border around its lines) and lets the positioner place it. */
	public void method_51436(class_327 renderer, List<class_5481> lines, class_8000 positioner, int x, int y, boolean focused) {
		int w = 0;
		for (class_5481 line : lines) w = Math.max(w, renderer.method_1727(line.text()));
		w += 6;
		int h = lines.size() * 10 + 6;
		Vector2ic at = positioner.method_47944(width, height, x, y, w, h);
		List<String> texts = lines.stream().map(class_5481::text).toList();
		drawn.add(String.format("tooltip %s at %d,%d %dx%d", texts, at.x(), at.y(), w, h));
	}
}
