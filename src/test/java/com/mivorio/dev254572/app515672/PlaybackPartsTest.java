/*
 * Checks two playback helpers under Robolectric. ParcelMaps must write a map of bundles into a
 * Parcel and read it back by key, and a null map written or a null parcel read must come back as
 * an empty map. AudioFocusHelper must turn each focus change it is handed into the matching
 * listener call, in the order the changes arrive.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackPartsTest {

    @Test
    public void parcelMapsRoundTripAndEmptyLayout() {
        Map<String, Bundle> map = new HashMap<>();
        Bundle value = new Bundle();
        value.putString("title", "One");
        map.put("http://radio.example/1.mp3", value);
        Parcel parcel = Parcel.obtain();
        ParcelMaps.writeMap(map, parcel);
        // A null map is written straight after the real one, so the second read from the same
        // parcel must yield an empty map rather than fail.
        ParcelMaps.writeMap(null, parcel);
        // The parcel is rewound before reading; without this the reader would start past the end
        // of what was written.
        parcel.setDataPosition(0);
        Map back = ParcelMaps.readMap(parcel, Bundle.class);
        assertEquals("One", ((Bundle) back.get("http://radio.example/1.mp3")).getString("title"));
        assertTrue(ParcelMaps.readMap(parcel, Bundle.class).isEmpty());
        assertTrue(ParcelMaps.readMap(null, Bundle.class).isEmpty());
        parcel.recycle();
    }

    @Test
    public void focusChangesReachTheListener() {
        final List<String> calls = new ArrayList<>();
        AudioFocusHelper helper = new AudioFocusHelper(RuntimeEnvironment.getApplication(), new AudioFocusListener() {
            @Override
            public void onFocusGained() {
                calls.add("gained");
            }

            @Override
            public void onFocusLost(boolean canDuck) {
                calls.add("lost " + canDuck);
            }
        });
        assertTrue(helper.requestFocus(AudioManager.AUDIOFOCUS_GAIN));
        // The changes are fed in directly, so the recorded order checks the mapping: a full loss
        // reports no ducking, a can-duck loss reports ducking, and a gain reports a gain.
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("[lost false, lost true, gained]", calls.toString());
    }
}
