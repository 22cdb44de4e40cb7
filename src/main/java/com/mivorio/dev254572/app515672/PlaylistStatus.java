package com.mivorio.dev254572.app515672;

/** Status of a station's playlist file, kept by its PlaylistManager as name(). */
public enum PlaylistStatus {
	UNKNOWN, FRESH, STALE, NOT_FOUND, LOADING, EXPANDING, EXPANDED, SAVING, SAVED,
	ERROR_LOADING, ERROR_EXPANDING, ERROR_SAVING, CANCELLED_LOADING, CANCELLED_EXPANDING
}
