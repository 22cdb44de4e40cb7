/*
 * Holds lookup tables that map the ordinals of the PlaylistStatus, PlayerState and RepeatMode
 * enums to fixed case numbers starting at 1, so switch statements on those enums can dispatch on
 * ints. The static block sizes each array to its enum's value count when the class loads, and any
 * constant not listed keeps the default 0.
 */
package com.mivorio.dev254572.app515672;

final class SwitchMaps3 {
    /**
     * Example: whatever ordinal ERROR_EXPANDING has, its slot holds 3, so reordering the enum
     * leaves the case number unchanged.
     */
    static final int[] $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev254572$app515672$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode;

    static {
        // Each store catches NoSuchFieldError, so a constant absent from the loaded enum leaves
        // its slot at 0 instead of failing class initialisation.
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        // This array is created inside the static block after the PlaylistStatus entries, and it
        // is sized from PlayerState at load time.
        $SwitchMap$com$mivorio$dev254572$app515672$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e7) {
        }
        $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e8) {
        }
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e9) {
        }
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e10) {
        }
    }
}
