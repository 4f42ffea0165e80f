package net.minecraft;

/** Stand-in for Minecraft's MultiplayerServerListWidget; only its server entry is used. */
public final class class_4267 {
	private class_4267() {}

	/** One server row, 36 pixels tall: the name, then the MOTD below it. */
	public static class class_4270 {
		private final class_642 field_19120;
		private final int y;

		public class_4270(class_642 server, int index) {
			this.field_19120 = server;
			this.y = 32 + index * 36;
		}

		public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float delta) {
			class_327 renderer = class_310.method_1551().field_1772;
			context.method_51433(renderer, field_19120.field_3752, 70, y, 0xFFFFFFFF, false);
			context.method_51433(renderer, field_19120.field_3757, 70, y + 12, 0xFF808080, false);
		}
	}
}
