/*
 * Holds lookup tables that map each PlaylistStatus, PlayerState and RepeatMode constant's ordinal
 * to a fixed case number starting at 1. A switch over these enums can then branch on a stable int
 * instead of on ordinals, which shift when constants are reordered. Any ordinal that is not
 * assigned keeps the array default 0, which no case uses.
 */
package com.mivorio.dev254572.app515672;

/** Switch maps for switches over enum values */
final class SwitchMaps2 {
    /**
     * Each array is sized by values().length, so every ordinal has a slot. For example, whatever
     * Paused's ordinal is, that slot holds 4.
     */
    static final int[] $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev254572$app515672$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode;

    static {
        // Each write sits in its own try that catches NoSuchFieldError. If a constant is missing
        // at run time, only its entry stays 0 and the remaining entries are still filled.
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // This array and the RepeatMode one are allocated inside the static block, before their
        // entries are written. The PlaylistStatus array is created by its field initializer, which
        // runs earlier.
        $SwitchMap$com$mivorio$dev254572$app515672$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
