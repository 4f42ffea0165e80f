package com.gardatix.ipaddresshider.client;

/** Per-screen-session hide/show state for a lock. */
public final class LockState {
	public boolean known;
	public boolean marked;
	public int stars;
	public String initialText = "";
	public boolean typed;

	/** Captures hide/show state on first open this session, so nothing re-rolls on navigation. */
	public void firstOpen(String text, boolean marked) {
		// Later calls keep the first values, so navigating back keeps the same marked state and
		// star count.
		if (known) return;
		this.marked = marked;
		// Star count is rolled once per session, so the mask length does not change on redraw.
		this.stars = Mask.randomLength();
		this.initialText = text == null ? "" : text;
		this.known = true;
	}
}
