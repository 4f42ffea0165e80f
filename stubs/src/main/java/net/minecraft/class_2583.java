package net.minecraft;

/** Stand-in for Minecraft's Style; only the empty style is used. */
public record class_2583(String name) {
	public static final class_2583 field_24360 = new class_2583("empty");
}
