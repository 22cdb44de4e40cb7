package com.mivorio.dev254572.app515672;

/**
 * Pairs the target to notify with the index of the icon to load for it; owner is fixed at
 * construction.
 */
final class IconRequest {
	public DrawableTarget target;
	public int iconIndex;

	final IconLoader owner;

	IconRequest(IconLoader owner) {
		this.owner = owner;
	}
}
