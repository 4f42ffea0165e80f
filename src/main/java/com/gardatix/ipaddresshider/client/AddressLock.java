package com.gardatix.ipaddresshider.client;

import com.gardatix.ipaddresshider.IpAddressHider;
import com.gardatix.ipaddresshider.mixin.TextFieldWidgetAccessor;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_342;
import net.minecraft.class_5481;

/** Hide/show wiring for a text field: masks the field's rendered text and provides the lock button. */
public final class AddressLock {
	private final class_342 field;
	private final class_327 textRenderer;
	private final boolean obeysStreamerMode;
	/** Fired after every user click with the new marked state. */
	private final Consumer<Boolean> onChanged;
	private final int stars;
	private final String initialText;
	private final BooleanSupplier typed;
	private final Runnable markTyped;
	private final String hideKey;
	private final String showKey;
	private boolean marked;
	private LockButton button;

	// Translation keys for the lock button's labels.
	public static final String ADDRESS_HIDE = "ipaddresshider.button.hide";
	public static final String ADDRESS_SHOW = "ipaddresshider.button.show";
	public static final String NAME_HIDE = "ipaddresshider.button.name.hide";
	public static final String NAME_SHOW = "ipaddresshider.button.name.show";

	private AddressLock(class_342 field, class_327 textRenderer, String hideKey, String showKey, boolean obeysStreamerMode, int stars, String initialText, BooleanSupplier typed, Runnable markTyped, Consumer<Boolean> onChanged) {
		this.field = field;
		this.textRenderer = textRenderer;
		this.hideKey = hideKey;
		this.showKey = showKey;
		this.obeysStreamerMode = obeysStreamerMode;
		this.stars = stars;
		// Null is normalized so the edit check in the mask compares against "".
		this.initialText = initialText == null ? "" : initialText;
		this.typed = typed;
		this.markTyped = markTyped;
		this.onChanged = onChanged;
	}

	/** Installs the mask on the field and creates the lock button beside it — read
	 *  {@link #closed()} when persisting, call {@link #apply()} anywhere streamer mode can change
	 *  underneath this lock without a click. */
	public static AddressLock install(class_342 field, class_327 textRenderer, String hideKey, String showKey, boolean obeysStreamerMode, boolean marked, int stars, String initialText, BooleanSupplier typed, Runnable markTyped, Consumer<Boolean> onChanged) {
		AddressLock lock = new AddressLock(field, textRenderer, hideKey, showKey, obeysStreamerMode, stars, initialText, typed, markTyped, onChanged);
		lock.marked = marked;

		// Replaces the field's rendered text while the lock is closed; null keeps the real text.
		field.method_73210((visible, firstCharacterIndex) -> {
			// An open lock returns null so the field draws its real text.
			if (!lock.closed()) return null;
			// The first edit away from the pre-filled text switches to per-character masking; once
			// typed reports true, markTyped is not run again.
			if (!lock.typed.getAsBoolean() && !field.method_1882().equals(lock.initialText)) {
				lock.markTyped.run();
			}
			// Typed text: one star per visible character. Untouched pre-filled text: a fixed-length
			// run, drawn only for the segment starting at the field's first visible character.
			String shown;
			if (lock.typed.getAsBoolean()) {
				shown = Mask.perCharacter(visible);
			} else if (!visible.isEmpty()
					&& firstCharacterIndex == ((TextFieldWidgetAccessor) field).ipaddresshider$getFirstCharacterIndex()) {
				shown = Mask.of(lock.textRenderer, lock.stars, field.method_1859());
			} else {
				shown = "";
			}
			return class_5481.method_30747(shown, class_2583.field_24360);
		});

		// Square button GAP pixels right of the field, top-aligned, as tall as the field.
		lock.button = new LockButton(
				field.method_46426() + field.method_25368() + LockButton.GAP,
				field.method_46427(),
				field.method_25364(),
				lock::closed,
				b -> lock.toggle());

		// Sets the starting label and enabled state now that the button exists.
		lock.apply();
		return lock;
	}

	public LockButton button() {
		return button;
	}

	public boolean closed() {
		// && binds tighter than ||: closed if marked, or if this lock obeys streamer mode and it
		// is on.
		return marked || obeysStreamerMode && IpAddressHider.streamerMode();
	}

	private boolean toggleable() {
		// While streamer mode forces the lock closed a click could not open it, so the lock cannot
		// be toggled.
		return !obeysStreamerMode || !IpAddressHider.streamerMode();
	}

	private void toggle() {
		// The button is already disabled in this case; guard anyway.
		if (!toggleable()) return;
		marked = !marked;
		// The callback receives the new marked value, not closed(); the two differ while streamer
		// mode is on.
		if (onChanged != null) onChanged.accept(marked);
		apply();
	}

	/** Reconciles the button's label and enabled state with the current hidden state. */
	public void apply() {
		boolean closed = closed();
		// Does nothing before the button exists.
		if (button == null) return;
		button.field_22763 = toggleable();
		class_2561 label;
		// The streamer-mode label takes precedence over show/hide.
		if (!toggleable()) {
			label = class_2561.method_43471("ipaddresshider.button.locked_by_streamer_mode");
		} else if (closed) {
			label = class_2561.method_43471(showKey);
		} else {
			label = class_2561.method_43471(hideKey);
		}
		button.method_25355(label);
	}
}
