/*
 * Shows "label: ON" only when the value equals Boolean.TRUE and "OFF" for anything else, as
 * literal text, while Minecraft's on/off values use translatable texts.
 */
package net.minecraft;

import java.util.function.Function;

/** Stand-in for Minecraft's CyclingButtonWidget, for on/off values: a press flips the value. */
public final class class_5676<T> extends class_4264 {
	private final class_2561 label;
	private final Function<T, class_7919> tooltips;
	private final class_5679<T> callback;
	private final T first;
	private final T second;
	private T value;

	private class_5676(int x, int y, int width, int height, class_2561 label, T first, T second, T value,
			Function<T, class_7919> tooltips, class_5679<T> callback) {
		super(x, y, width, height, label);
		this.label = label;
		this.first = first;
		this.second = second;
		this.tooltips = tooltips;
		this.callback = callback;
		show(value);
	}

	public static class_5682<Boolean> method_32614(boolean initial) {
		return new class_5682<>(true, false, initial);
	}

	private void show(T value) {
		this.value = value;
		method_25355(class_2561.method_43470(label.getString() + ": " + (Boolean.TRUE.equals(value) ? "ON" : "OFF")));
		method_47400(tooltips == null ? null : tooltips.apply(value));
	}

	@Override
	public void method_25306() {
		show(value.equals(first) ? second : first);
		callback.method_32750(this, value);
	}

	public interface class_5679<T> {
		void method_32750(class_5676<T> button, T value);
	}

	public static final class class_5682<T> {
		private final T first;
		private final T second;
		private final T initial;
		private Function<T, class_7919> tooltips;

		class_5682(T first, T second, T initial) {
			this.first = first;
			this.second = second;
			this.initial = initial;
		}

		public class_5682<T> method_32618(Function<T, class_7919> tooltips) {
			this.tooltips = tooltips;
			return this;
		}

		public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 label, class_5679<T> callback) {
			return new class_5676<>(x, y, width, height, label, first, second, initial, tooltips, callback);
		}
	}
}
