// Stand-in for the device's Visualizer limits, a Robolectric shadow (robolectric.properties):
// capture sizes from 128 to 1024 bytes, up to 20 captures a second. Capturing itself is
// Robolectric's ShadowVisualizer.
package stubs;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class DeviceVisualizerShadow extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
