/*
 * Holds the same three ordinal-to-case tables as AltEnumSwitchMap, filled with identical numbers.
 * The PlaylistStatus errors map to 1 to 3; PlayerState Preparing, Stopped, Playing and Paused map
 * to 1 to 4; RepeatMode OFF, ONE_TRACK and ALL_TRACKS map to 1 to 3. Every array is allocated with
 * its enum's values() length, so an ordinal always indexes inside it, and unlisted constants read
 * as 0.
 */
package com.mivorio.dev254572.app515672;

final class EnumSwitchMap
{

    static final int $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus[];
    static final int $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode[];

    static 
    {
        $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus = new int[PlaylistStatus.values().length];
        // A constant that cannot be resolved throws NoSuchFieldError, which is swallowed here so
        // the class still loads and just that slot stays 0.
        try
        {
            $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror1) { }
        try
        {
            $SwitchMap$com$mivorio$dev254572$app515672$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror2) { }
        // For example, if Playing has ordinal 2, index 2 holds 3, and a switch reading that slot
        // lands on the case labelled 3.
        $SwitchMap$com$mivorio$dev254572$app515672$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror3) { }
        try
        {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror4) { }
        try
        {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror5) { }
        try
        {
            $SwitchMap$com$mivorio$dev254572$app515672$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror6) { }
        $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror7) { }
        try
        {
            $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror8) { }
        try
        {
            $SwitchMap$com$mivorio$dev254572$app515672$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror9) { }
    }
}
