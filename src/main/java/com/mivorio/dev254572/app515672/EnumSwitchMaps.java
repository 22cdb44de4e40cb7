/*
 * Holds lookup tables that map each constant of PlaylistStatus, PlayerState and RepeatMode, by
 * ordinal, to a case number starting at 1, so a switch can branch on an int. Each array is sized
 * by values().length, which gives every constant a slot, and constants not listed keep the default
 * 0.
 */
package com.mivorio.dev254572.app515672;

final class EnumSwitchMaps {
    static final int[] $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev254572$app515672$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode;

    static {
        // Each entry is set in its own try. A constant missing at run time throws
        // NoSuchFieldError, which is ignored: that slot stays 0 and the other entries are still
        // filled.
        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Unlike the PlaylistStatus table, this table and the RepeatMode table are allocated
        // inside the static block, just before their entries are written.
        $SwitchMap$com$mivorio$dev254572$app515672$PlayerState = new int[PlayerState.values().length];

        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

    }
}
