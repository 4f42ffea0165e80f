package net.minecraft;

import java.util.function.BiFunction;

/** Stand-in for Minecraft's TextFieldWidget: text, scroll offset field_2103, and a draw formatter. */
public class class_342 extends class_339 {
	private final class_327 renderer;
	private String text = "";
	private int field_2103;
	private BiFunction<String, Integer, class_5481> formatter;

	public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 label) {
		super(x, y, width, height, label);
		this.renderer = renderer;
	}

	public String method_1882() {
		return text;
	}

	/** Sets the text as typing would: the cursor goes to the end and the box scrolls so it shows. */
	public void method_1852(String text) {
		this.text = text;
		int fits = method_1859() / class_327.CHAR_WIDTH;
		this.field_2103 = Math.max(0, text.length() - fits);
	}

	/** The formatter gets the visible text and its first index; a null answer draws the real text. */
	public void method_73210(BiFunction<String, Integer, class_5481> formatter) {
		this.formatter = formatter;
	}

	public int method_1859() {
		return method_25368() - 8;
	}

	@Override
	protected void method_75752(class_332 context, int mouseX, int mouseY, float delta) {
		String rest = text.substring(field_2103);
		String visible = rest.substring(0, Math.min(rest.length(), method_1859() / class_327.CHAR_WIDTH));
		class_5481 shown = formatter == null ? null : formatter.apply(visible, field_2103);
		if (shown == null) shown = class_5481.method_30747(visible, class_2583.field_24360);
		context.method_51430(renderer, shown, method_46426() + 4, method_46427() + (method_25364() - 8) / 2, 0xFFE0E0E0, true);
	}
}
