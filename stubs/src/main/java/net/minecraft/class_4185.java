/*
 * The narration supplier's result becomes the button's shown label here, whereas in Minecraft it
 * only feeds narration; the default Supplier::get keeps them equal.
 */
package net.minecraft;

import java.util.function.Supplier;

/** Stand-in for Minecraft's ButtonWidget, with its builder. */
public class class_4185 extends class_4264 {
	public static final class_7841 field_40754 = Supplier::get;
	private final class_4241 onPress;

	protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
		super(x, y, width, height, narration.method_46432(() -> message));
		this.onPress = onPress;
	}

	public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
		return new class_7840(message, onPress);
	}

	@Override
	public void method_25306() {
		onPress.method_25345(this);
	}

	public interface class_4241 {
		void method_25345(class_4185 button);
	}

	public interface class_7841 {
		class_2561 method_46432(Supplier<class_2561> message);
	}

	public static final class class_7840 {
		private final class_2561 message;
		private final class_4241 onPress;
		private int x, y, width = 150, height = 20;
		private class_7919 tooltip;

		class_7840(class_2561 message, class_4241 onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public class_7840 method_46434(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public class_7840 method_46436(class_7919 tooltip) {
			this.tooltip = tooltip;
			return this;
		}

		public class_4185 method_46431() {
			class_4185 button = new class_4185(x, y, width, height, message, onPress, field_40754);
			button.method_47400(tooltip);
			return button;
		}
	}
}
