package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's Screen: a title and widgets, built by method_25426. */
public abstract class class_437 {
	public final class_2561 field_22785;
	public class_310 field_22787;
	public class_327 field_22793;
	public int field_22789;
	public int field_22790;
	public final List<class_339> children = new ArrayList<>();

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	public final void method_25423(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22793 = client.field_1772;
		this.field_22789 = width;
		this.field_22790 = height;
		method_41843();
	}

	protected abstract void method_25426();

	public void method_41843() {
		children.clear();
		method_25426();
	}

	public <T extends class_339> T method_37063(T widget) {
		children.add(widget);
		return widget;
	}

	/** A plain screen has no timed state; screens that do override this. */
	public void method_25393() {
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		for (class_339 child : children) child.method_25394(context, mouseX, mouseY, delta);
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}
}
