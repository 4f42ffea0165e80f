package net.minecraft;

/** Stand-in for Minecraft's OrderedText: a styled run of text. */
public record class_5481(String text, class_2583 style) {
	public static class_5481 method_30747(String text, class_2583 style) {
		return new class_5481(text, style);
	}
}
