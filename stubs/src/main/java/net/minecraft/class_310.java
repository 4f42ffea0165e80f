package net.minecraft;

/** Stand-in for Minecraft's MinecraftClient: the current screen (320x240), text renderer and keyboard. */
public final class class_310 {
	private static class_310 instance;
	public final class_327 field_1772 = new class_327();
	public final class_309 field_1774 = new class_309();
	public class_437 field_1755;
	/** The address last joined through Direct Connect. */
	public String lastServer = "";

	public class_310() {
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	public void method_1507(class_437 screen) {
		field_1755 = screen;
		if (screen != null) screen.method_25423(this, 320, 240);
	}
}
