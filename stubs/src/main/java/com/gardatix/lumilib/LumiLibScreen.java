package com.gardatix.lumilib;

import com.gardatix.lumilib.api.LumiMod;
import com.gardatix.lumilib.api.SettingsPage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_5676;
import net.minecraft.class_7919;

/** Stand-in for LumiLib's settings screen: a registered mod's page as widgets, rebuilt when its refresh value moves. */
public final class LumiLibScreen extends class_437 {
	private static final int WIDTH = 220;
	private final class_437 parent;
	private final LumiMod mod;
	private final List<Line> lines = new ArrayList<>();
	private SettingsPage page;
	private int seen;

	private record Line(class_2561 text, int y, int color) {}

	public LumiLibScreen(class_437 parent, LumiMod mod) {
		super(mod.name());
		this.parent = parent;
		this.mod = mod;
	}

	@Override
	protected void method_25426() {
		page = mod.settings().get();
		seen = page.refresh().getAsInt();
		lines.clear();
		int x = field_22789 / 2 - WIDTH / 2;
		int y = 24;
		for (SettingsPage.Row row : page.rows()) {
			if (row instanceof SettingsPage.Section s) {
				lines.add(new Line(s.title(), y, 0xFFFFFF55));
				y += 12;
			} else if (row instanceof SettingsPage.Note n) {
				lines.add(new Line(n.text(), y, n.error() ? 0xFFFF5555 : 0xFFFFFFFF));
				y += 12;
				if (n.detail() != null) {
					lines.add(new Line(n.detail(), y, 0xFFA0A0A0));
					y += 12;
				}
			} else if (row instanceof SettingsPage.Toggle t) {
				method_37063(class_5676.method_32614(t.get().getAsBoolean())
						.method_32618(v -> class_7919.method_47407(t.tooltip()))
						.method_32617(x, y, WIDTH, 20, t.label(), (b, v) -> t.set().accept(v)));
				y += 22;
			} else if (row instanceof SettingsPage.Action a) {
				method_37063(class_4185.method_46430(a.label(), b -> a.run().run()).method_46434(x, y, WIDTH, 20)
						.method_46436(a.tooltip() == null ? null : class_7919.method_47407(a.tooltip())).method_46431());
				y += 22;
			}
		}
		method_37063(class_4185.method_46430(class_2561.method_43470("Open the mod's screen"),
				b -> field_22787.method_1507(mod.screen().apply(this))).method_46434(x, y + 8, WIDTH, 20).method_46431());
		method_37063(class_4185.method_46430(class_5244.field_24334, b -> method_25419()).method_46434(x, y + 30, WIDTH, 20).method_46431());
	}

	@Override
	public void method_25393() {
		if (page.refresh().getAsInt() != seen) method_41843();
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);
		context.method_27534(field_22793, field_22785, field_22789 / 2, 8, 0xFFFFFFFF);
		for (Line line : lines) context.method_27534(field_22793, line.text(), field_22789 / 2, line.y(), line.color());
	}

	@Override
	public void method_25419() {
		field_22787.method_1507(parent);
	}
}
