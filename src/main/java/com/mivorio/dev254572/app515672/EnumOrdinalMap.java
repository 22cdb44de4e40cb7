/*
 * Builds three static tables that turn an enum constant's ordinal into a small case number, so a
 * switch can branch on a plain int. The tables fill once, when the class is first initialized.
 * Each named constant gets 1, 2, 3 or 4 in listing order, and any ordinal not listed stays 0.
 */
package com.mivorio.dev254572.app515672;

// Ordinal lookup tables for switches over PlaylistStatus, PlayerState and RepeatMode.
final class EnumOrdinalMap {
   static final int[] playlistStatusSwitchMap = new int[PlaylistStatus.values().length];
   static final int[] playerStateSwitchMap;
   static final int[] repeatModeSwitchMap;

   static {
      // Each store sits in its own try, so a constant missing from the enum at run time only skips
      // its own entry and the rest still fill.
      try {
         playlistStatusSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         playlistStatusSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         playlistStatusSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      // Sized from values() so every PlayerState ordinal, mapped or not, is a valid index.
      playerStateSwitchMap = new int[PlayerState.values().length];
      try {
         playerStateSwitchMap[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         playerStateSwitchMap[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         playerStateSwitchMap[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         playerStateSwitchMap[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      repeatModeSwitchMap = new int[RepeatMode.values().length];
      try {
         repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
   }
}
