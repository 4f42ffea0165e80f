package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's Tooltip: one line of text. */
public record class_7919(class_2561 text) {
	public static class_7919 method_47407(class_2561 text) {
		return new class_7919(text);
	}

	public static List<class_5481> method_47406(class_310 client, class_2561 text) {
		return List.of(class_5481.method_30747(text.getString(), class_2583.field_24360));
	}
}
