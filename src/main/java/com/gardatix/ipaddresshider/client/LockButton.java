package com.gardatix.ipaddresshider.client;

import com.gardatix.ipaddresshider.IpAddressHider;

import java.util.function.BooleanSupplier;

import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_7919;
import net.minecraft.class_8000;

import org.joml.Vector2i;

/**
 * Square lock toggle drawn as a closed or open padlock icon, depending on the supplied state.
 * The icon is dimmed while the button is inactive, and its tooltip is clamped onto the screen.
 */
public final class LockButton extends class_4185 {
	private static final class_2960 CLOSED = class_2960.method_60655(IpAddressHider.MOD_ID, "lock_closed");
	private static final class_2960 OPEN = class_2960.method_60655(IpAddressHider.MOD_ID, "lock_open");
	// Icon size in pixels.
	private static final int ICON = 16;
	// Horizontal space between a field and its lock button.
	public static final int GAP = 4;
	// Icon tint while the button is inactive.
	private static final int DIMMED = 0xFFA0A0A0;
	// Tooltip offset from the cursor, and minimum distance from the screen edges.
	private static final int TIP_OFFSET = 12;
	private static final int TIP_MARGIN = 5;
	private static final class_8000 POSITIONER = (screenW, screenH, x, y, w, h) -> {
		// Places the tip 12 px right of and 12 px above the cursor, pulled inside a 5 px margin.
		// Screen 320 wide, tip 100, cursor x 250: min(262, 215) = 215. A tip wider than the screen
		// sticks to the left margin.
		int px = Math.max(TIP_MARGIN, Math.min(x + TIP_OFFSET, screenW - TIP_MARGIN - w));
		int py = Math.max(TIP_MARGIN, Math.min(y - TIP_OFFSET, screenH - TIP_MARGIN - h));
		return new Vector2i(px, py);
	};

	private final BooleanSupplier closed;

	public LockButton(int x, int y, int size, BooleanSupplier closed, class_4185.class_4241 onPress) {
		// Starts with an empty message; AddressLock.apply sets the label.
		super(x, y, size, size, class_2561.method_43473(), onPress, field_40754);
		this.closed = closed;
	}

	@Override
	protected void method_75752(class_332 ctx, int mouseX, int mouseY, float delta) {
		// Centres the 16 px icon; a 20 px button gives a 2 px offset.
		int ix = method_46426() + (method_25368() - ICON) / 2;
		int iy = method_46427() + (method_25364() - ICON) / 2;
		ctx.method_52707(class_10799.field_56883, closed.getAsBoolean() ? CLOSED : OPEN,
				ix, iy, ICON, ICON, field_22763 ? 0xFFFFFFFF : DIMMED);
		if (method_49606()) {
			class_310 client = class_310.method_1551();
			ctx.method_51436(client.field_1772, class_7919.method_47406(client, method_25369()),
					POSITIONER, mouseX, mouseY, false);
		}
	}
}
