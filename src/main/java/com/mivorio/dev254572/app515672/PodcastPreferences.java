package com.mivorio.dev254572.app515672;

import android.app.Activity;
import android.content.Context;

/**
 * The player settings, kept with the screens' other audio settings.
 */
final class PodcastPreferences {
    /**
     * The preferences file name; changing it loses the player type already stored under it.
     */
    static final String PREFERENCES = "com.mivorio.dev254572.app515672.AudioActivity";
    static final String PLAYER_TYPE = "PLAYER_TYPE";

    private PodcastPreferences() {
    }

    /** The stored player type; STREAM when none, or an unknown one, is stored. */
    static PlayerType getPlayerType(Activity activity) {
        String name = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PLAYER_TYPE, PlayerType.STREAM.name());
        try {
            return PlayerType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return PlayerType.STREAM;
        }
    }
}
