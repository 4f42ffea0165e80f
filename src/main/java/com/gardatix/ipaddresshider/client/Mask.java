package com.gardatix.ipaddresshider.client;

import java.util.Random;
import java.util.random.RandomGenerator;

import net.minecraft.class_327;

/**
 * Two masking styles:
 *
 * <ul>
 *   <li><b>{@link #perCharacter}</b> — for text being typed: every visible character becomes a star.</li>
 *   <li><b>{@link #stars}/{@link #of}</b> — for pre-filled text: a run of a randomized length, so
 *   the mask doesn't reveal the real text's length.</li>
 * </ul>
 */
public final class Mask {
	private static final char STAR = '*';

	/**
	 * Unseeded on purpose: a mask length derived from the real text would leak that text's
	 * length, which is what masking is here to prevent.
	 */
	private static final RandomGenerator RANDOM = new Random();

	/** Inclusive range for the pre-filled-field mask length. */
	public static final int MIN = 7;
	public static final int MAX = 40;
	/** Inclusive range for list mask lengths. */
	public static final int LIST_MIN = 0;
	public static final int LIST_MAX = 40;

	private Mask() {}

	public static int randomLength() {
		// MIN + nextInt(34) gives 7 to 40 inclusive.
		return MIN + RANDOM.nextInt((MAX - MIN) + 1);
	}

	public static int randomListLength() {
		// 0 to 40 inclusive; a list entry can be masked down to nothing.
		return LIST_MIN + RANDOM.nextInt((LIST_MAX - LIST_MIN) + 1);
	}

	public static String stars(int count) {
		// A negative count gives "".
		return String.valueOf(STAR).repeat(Math.max(0, count));
	}

	/** One star per character of visible text. */
	public static String perCharacter(String visible) {
		// visible must not be null.
		return String.valueOf(STAR).repeat(visible.length());
	}

	/**
	 * A masked run of {@code requested} stars, clamped to what fits in {@code availableWidth} and
	 * to {@link #MAX}, but never shorter than {@link #MIN}.
	 */
	public static String of(class_327 tr, int requested, int availableWidth) {
		// At least 1 so the division below can never be by zero.
		int starWidth = Math.max(1, tr.method_1727(String.valueOf(STAR)));
		// Floored at MIN, so narrow fields still get MIN stars even if they overflow. Width 50
		// with 6 px stars fits 8; width 20 fits 3, raised to 7.
		int fits = Math.max(MIN, availableWidth / starWidth);
		int n = Math.max(MIN, Math.min(requested, Math.min(MAX, fits)));
		return String.valueOf(STAR).repeat(n);
	}
}
