/*
 * Checks the visualizer view on the main page, in a full-screen popup and in VisualizerActivity,
 * using native graphics. launchPlaying grants RECORD_AUDIO and marks music as active before launch
 * so the controls show. Helpers read the view's private visualizer and renderers fields by
 * reflection, feed Robolectric's ShadowVisualizer a synthetic sine wave with a matching FFT peak,
 * and draw the view to a bitmap to find the set pixels. The tests check that taps cycle renderers
 * and that the Visualizer moves between page, popup and activity so that the page loses it and
 * gets it back. They also cover the paint's colour animation and the permission request and
 * refusal path.
 */
package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.PopupWindow;

import equalizer.bassbooster.speakervolume.R;

import java.time.Duration;
import java.util.List;

import kx.com.app.equalizer.visualizer.VisualizerView;

import net.coocent.tool.visualizer.VisualizerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AudioData;
import unnamed.VisualizerRenderer;
import unnamed.WaveformLineRenderer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualizerTest {
    private static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    private AppHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    /** Permission granted and music playing, so that the visualizer's controls show. */
    private void launchPlaying() {
        // Both conditions are set before launch, since the page reads them as it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setIsMusicActive(true);
        host = AppHost.launch();
    }

    private static Visualizer linked(VisualizerView view) {
        // A null field means the view is not linked to any Visualizer.
        return ReflectionHelpers.getField(view, "visualizer");
    }

    /** Feeds a sine wave of that many cycles (and its FFT peak) to the view's Visualizer. */
    private static void capture(VisualizerView view, int cycles) {
        ShadowVisualizer visualizer = shadowOf(linked(view));
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] bytes) {
                for (int i = 0; i < bytes.length; i++) {
                    // Unsigned 8-bit samples swinging 100 around 128, so from 28 to 228; with
                    // cycles 3 the buffer holds three full periods.
                    bytes[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * cycles * i / bytes.length));
                }
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] bytes) {
                java.util.Arrays.fill(bytes, (byte) 0);
                // FFT bytes come in real and imaginary pairs per bin, so bytes[2 * bin] is a bin's
                // real part; cycles 3 lights bins 3 to 10, cycles 40 bins 40 to 47.
                for (int bin = cycles; bin < cycles + 8; bin++) {
                    bytes[2 * bin] = 100;
                }
                return Visualizer.SUCCESS;
            }
        });
        // Delivers both buffers to the view's capture listener.
        visualizer.triggerDataCapture();
    }

    /** Which pixels the view draws on. */
    private static boolean[] drawn(View view) {
        // A new ARGB bitmap starts as all zero, so any pixel not zero afterwards was drawn by the
        // view.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        bitmap.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
        boolean[] drawn = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            drawn[i] = pixels[i] != 0;
        }
        return drawn;
    }

    private static int count(boolean[] drawn) {
        int count = 0;
        for (boolean pixel : drawn) {
            count += pixel ? 1 : 0;
        }
        return count;
    }

    @Test
    public void eachRendererDrawsTheCapturedDataAndFourTapsComeRound() {
        launchPlaying();
        VisualizerView view = host.view(R.id.visualizer);
        assertEquals(View.VISIBLE, host.view(R.id.full).getVisibility());
        String first = renderer(view);
        // Each pass taps to the next renderer, then checks that it draws over 50 pixels for 3
        // cycles and a different picture for 40.
        for (int tap = 0; tap < 4; tap++) {
            view.performClick();
            capture(view, 3);
            boolean[] three = drawn(view);
            capture(view, 40);
            boolean[] forty = drawn(view);
            assertTrue(renderer(view), count(three) > 50);
            assertFalse(renderer(view), java.util.Arrays.equals(three, forty));
        }
        // After four taps the same renderer class is back.
        assertEquals(first, renderer(view));
    }

    @Test
    public void colourAnimationKeepsThePaintHalfTransparent() {
        Paint line = new Paint();
        // A silent 64-byte buffer is enough to run one animation step on the line paint.
        new WaveformLineRenderer(line, new Paint(), true).drawWaveform(
                new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)), new AudioData(new byte[64]), new Rect(0, 0, 64, 64));
        // Alpha stays at 128 while the colour moves, here to full red.
        assertEquals(128, line.getAlpha());
        assertEquals(255, Color.red(line.getColor()));
    }

    private static String renderer(VisualizerView view) {
        List<VisualizerRenderer> renderers = ReflectionHelpers.getField(view, "renderers");
        // Exactly one renderer at a time; the class name identifies which.
        assertEquals(1, renderers.size());
        return renderers.get(0).getClass().getSimpleName();
    }

    @Test
    public void fullScreenOpensInAPopupAndClosingRelinksThePage() {
        launchPlaying();
        VisualizerView page = host.view(R.id.visualizer);
        // The Visualizer moves: the page is unlinked and the popup's own view is linked.
        host.view(R.id.full).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNull(linked(page));
        assertNotNull(linked(popup.getContentView().findViewById(R.id.visualizer)));

        // Closing the popup hands the Visualizer back to the page.
        popup.getContentView().findViewById(R.id.unfull).performClick();
        assertFalse(popup.isShowing());
        assertNotNull(linked(page));
    }

    @Test
    public void moreOpensTheVisualizerScreenAndThePageRelinksOnReturn() {
        launchPlaying();
        VisualizerView page = host.view(R.id.visualizer);
        host.view(R.id.moreVisualBtn).performClick();
        Intent more = shadowOf(host.screen()).getNextStartedActivityForResult().intent;
        assertEquals(VisualizerActivity.class.getName(), more.getComponent().getClassName());
        // The extra must be present and 0; -1 would mean it is missing.
        assertEquals(0, more.getIntExtra("AUDIOSESSION_ID", -1));
        assertNull(linked(page));

        // Built from the started intent; a tap there changes renderer, and destroying the activity
        // unlinks its view.
        ActivityController<VisualizerActivity> screen = Robolectric.buildActivity(VisualizerActivity.class, more).setup();
        VisualizerView full = screen.get().findViewById(R.id.visualizer);
        String first = renderer(full);
        full.performClick();
        assertFalse(first.equals(renderer(full)));
        screen.pause().stop().destroy();
        assertNull(linked(full));

        // The result arrives between pause and resume as on a device; resultCode 0 is
        // RESULT_CANCELED.
        host.activity.pause();
        shadowOf(host.screen()).receiveResult(more, 0, null);
        host.activity.resume();
        // 1600 ms are let pass after resume before the page must be linked again.
        AppHost.settle(Duration.ofMillis(1600));
        assertNotNull(linked(host.view(R.id.visualizer)));
    }

    @Test
    public void aTapAsksForThePermissionAndARefusalLeadsToTheSettings() {
        // No permission is granted here, so a tap asks for it with request code 44.
        host = AppHost.launch();
        host.view(R.id.visualizer).performClick();
        assertEquals(RECORD_AUDIO, shadowOf(host.screen()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(44, shadowOf(host.screen()).getLastRequestedPermission().requestCode);

        host.screen().onRequestPermissionsResult(44, new String[]{RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // After a refusal, the dialog's positive button leads to this app's details page in the
        // system settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(Duration.ofMillis(10));
        Intent started;
        do {   // after the permission requests
            // Skips earlier intents; if none matches, started becomes null and the loop fails with
            // a NullPointerException.
            started = shadowOf(host.screen()).getNextStartedActivityForResult().intent;
        } while (!"android.settings.APPLICATION_DETAILS_SETTINGS".equals(started.getAction()));
        assertEquals("package:" + host.screen().getPackageName(), started.getDataString());

        VisualizerView before = host.view(R.id.visualizer);
        Visualizer oldVisualizer = linked(before);
        // A later grant links the view to a new Visualizer, different from the one held before,
        // which may have been null.
        host.screen().onRequestPermissionsResult(44, new String[]{RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(linked(before));
        assertFalse(oldVisualizer == linked(before));
    }
}
