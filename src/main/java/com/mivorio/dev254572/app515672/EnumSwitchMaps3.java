/*
 * Holds three int tables, one per enum, indexed by a constant's ordinal and giving that constant's
 * position in a fixed case list (1, 2, 3, ...). Entries for constants not listed stay 0. Each
 * assignment sits in its own try block, so a constant missing at run time only leaves its entry at
 * 0 instead of failing class initialisation.
 */
package com.mivorio.dev254572.app515672;

final class EnumSwitchMaps3 {
	static final int[] STATUS_MAP = new int[PlaylistStatus.values().length];
	static final int[] MAP;
	static final int[] REPEAT_MAP;

	static {
		try { STATUS_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;} catch (NoSuchFieldError e) { }
		try { STATUS_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;} catch (NoSuchFieldError e) { }
		try { STATUS_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;} catch (NoSuchFieldError e) { }
		MAP = new int[PlayerState.values().length];
		try { MAP[PlayerState.Preparing.ordinal()] = 1;} catch (NoSuchFieldError e) { }
		try { MAP[PlayerState.Stopped.ordinal()] = 2;} catch (NoSuchFieldError e) { }
		try { MAP[PlayerState.Playing.ordinal()] = 3;} catch (NoSuchFieldError e) { }
		try { MAP[PlayerState.Paused.ordinal()] = 4;} catch (NoSuchFieldError e) { }
		REPEAT_MAP = new int[RepeatMode.values().length];
		try { REPEAT_MAP[RepeatMode.OFF.ordinal()] = 1;} catch (NoSuchFieldError e) { }
		try { REPEAT_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;} catch (NoSuchFieldError e) { }
		try { REPEAT_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;} catch (NoSuchFieldError e) { }
	}
}
