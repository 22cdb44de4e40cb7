package com.mivorio.dev254572.app515672;

/**
 * Marker type; its single instance is held by {@link Sentinels}.
 */
public final class Placeholder {
	/**
	 * Package-private, so only code in this package can create instances; the one shared instance
	 * lives in Sentinels.
	 */
	Placeholder() {
	}
}
