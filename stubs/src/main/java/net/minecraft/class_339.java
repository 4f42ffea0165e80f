/*
 * Draws the tooltip at once during render, placed 12 px below the pointer with x clamped to the
 * screen (pointer at 300, tooltip 80 wide on 320 gives x 240), unlike Minecraft's own tooltip
 * placement.
 */
package net.minecraft;

import org.joml.Vector2i;

/** Stand-in for Minecraft's ClickableWidget: bounds, label, active flag, hover and tooltip. */
public abstract class class_339 {
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private class_2561 message;
	private class_7919 tooltip;
	private boolean hovered;
	public boolean field_22763 = true;

	protected class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public int method_46426() { return x; }
	public int method_46427() { return y; }
	public int method_25368() { return width; }
	public int method_25364() { return height; }
	public class_2561 method_25369() { return message; }
	public void method_25355(class_2561 message) { this.message = message; }
	public boolean method_49606() { return hovered; }
	public class_7919 tooltip() { return tooltip; }
	public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }

	public final void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
		method_75752(context, mouseX, mouseY, delta);
		if (hovered && tooltip != null) {
			class_310 client = class_310.method_1551();
			context.method_51436(client.field_1772, class_7919.method_47406(client, tooltip.text()),
					(sw, sh, px, py, w, h) -> new Vector2i(Math.max(0, Math.min(px, sw - w)), py + 12), mouseX, mouseY, false);
		}
	}

	protected abstract void method_75752(class_332 context, int mouseX, int mouseY, float delta);
}
