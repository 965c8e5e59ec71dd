package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import unnamed.IEqualizerService;

@RunWith(RobolectricTestRunner.class)
public class EQServiceTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.close();
    }

    /** The service's effect of that kind ("equalizer", "bassBoost", ...), or null when released. */
    private <T extends AudioEffect> T effect(String name) {
        return ReflectionHelpers.getField(host.service.get(), name);
    }

    @Test
    public void bandLevelReachesTheEqualizerClampedToItsRange() throws Exception {
        host.startService();
        IEqualizerService service = host.binder();
        assertEquals(-1500, service.getMinBandLevel());
        assertEquals("910Hz", service.getBandLabels()[2]);
        assertEquals("3.6kHz", service.getBandLabels()[3]);

        service.setBandLevel(2, 4);
        service.setBandLevel(0, 20);
        assertEquals(400, this.<Equalizer>effect("equalizer").getBandLevel((short) 2));
        assertEquals(1500, this.<Equalizer>effect("equalizer").getBandLevel((short) 0));
        assertEquals(15, service.getBandLevel(0));
    }

    @Test
    public void switchingOffReleasesTheEffectsAndOnRecreatesThem() throws Exception {
        host.startService();
        IEqualizerService service = host.binder();
        service.setBassStrength(600);
        BassBoost before = effect("bassBoost");
        assertEquals(600, before.getRoundedStrength());

        service.setEqEnabled(false);
        assertFalse(service.isEqEnabled());
        assertEquals(null, effect("equalizer"));
        assertEquals(null, effect("bassBoost"));

        service.setEqEnabled(true);
        BassBoost after = effect("bassBoost");
        assertTrue(after != before);
        assertEquals(600, after.getRoundedStrength());
    }
}
