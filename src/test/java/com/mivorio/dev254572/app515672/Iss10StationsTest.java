package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stations of issue 10, opened from the gallery and played as a user plays them. */
@RunWith(RobolectricTestRunner.class)
public class Iss10StationsTest {

    @Test
    public void radio132523PlaysARow() {
        Iss10Station<Radio132523> station = new Iss10Station<>(Radio132523.class);
        assertEquals(2, station.list().getAdapter().getCount());
        station.playPauseStop(1, "Radio 132523 Ident");
    }

    @Test
    public void radio132524PlaysARow() {
        Iss10Station<Radio132524> station = new Iss10Station<>(Radio132524.class);
        assertEquals(2, station.list().getAdapter().getCount());
        station.playPauseStop(1, "Radio 132524 Ident");
    }
}
