package com.gardatix.lumilib.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import net.minecraft.class_2561;

/**
 * Stand-in for LumiLib's SettingsPage: rows built by a mod. Toggle or action X of mod M is labelled
 * M.option.X (tooltip M.option.X.desc); section X reads M.section.X.
 */
public record SettingsPage(IntSupplier refresh, List<Row> rows) {
	public interface Row {}

	public record Section(class_2561 title) implements Row {}

	public record Toggle(class_2561 label, class_2561 tooltip, BooleanSupplier get, Consumer<Boolean> set) implements Row {}

	public record Note(class_2561 text, class_2561 detail, boolean error) implements Row {}

	public record Action(class_2561 label, class_2561 tooltip, Runnable run) implements Row {}

	public static Builder builder(String modId) {
		return new Builder(modId);
	}

	public static final class Builder {
		private final String modId;
		private final List<Row> rows = new ArrayList<>();
		private IntSupplier refresh = () -> 0;

		private Builder(String modId) {
			this.modId = modId;
		}

		public Builder refreshWhen(IntSupplier refresh) {
			this.refresh = refresh;
			return this;
		}

		public Builder section(String id) {
			return row(new Section(class_2561.method_43471(modId + ".section." + id)));
		}

		public Builder toggle(String id, BooleanSupplier get, Consumer<Boolean> set) {
			String key = modId + ".option." + id;
			return row(new Toggle(class_2561.method_43471(key), class_2561.method_43471(key + ".desc"), get, set));
		}

		public Builder action(String id, Runnable run) {
			String key = modId + ".option." + id;
			return row(new Action(class_2561.method_43471(key), class_2561.method_43471(key + ".desc"), run));
		}

		public Builder row(Row row) {
			rows.add(row);
			return this;
		}

		public SettingsPage build() {
			return new SettingsPage(refresh, List.copyOf(rows));
		}
	}
}
