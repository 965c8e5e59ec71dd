// Stand-in for the device's Equalizer effect, a Robolectric shadow (robolectric.properties):
// 5 bands from 60 Hz to 14 kHz, levels from -15 dB to 15 dB, each band level readable from the
// start. What is set on the effect is kept by Robolectric's ShadowAudioEffect.
package stubs;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

@Implements(Equalizer.class)
public class DeviceEqualizerShadow extends ShadowEqualizer {
    private static final int[] CENTER_FREQUENCIES_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        int id = key.getInt(0);
        int band = key.capacity() >= 8 ? key.getInt(4) : -1;
        if (id == Equalizer.PARAM_LEVEL_RANGE) {
            return Optional.of(value(4).putShort(0, (short) -1500).putShort(2, (short) 1500));
        } else if (id == Equalizer.PARAM_BAND_LEVEL && band >= 0 && band < 5) {
            return Optional.of(value(2).putShort(0, (short) 0));
        } else if (id == Equalizer.PARAM_CENTER_FREQ && band >= 0 && band < 5) {
            return Optional.of(value(4).putInt(0, CENTER_FREQUENCIES_MILLIHERTZ[band]));
        }
        return super.getDefaultParameter(parameter);
    }

    /** A value at position 0, as ShadowAudioEffect copies it. */
    private static ByteBuffer value(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }
}
