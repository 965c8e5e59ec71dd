/*
 * Robolectric tests that drive EQActivity through AppHost, which starts EQService, registers its
 * binder and then launches the screen. Each test checks the views against the service's binder,
 * the AudioManager or the service's private Equalizer. Broadcasts and posted updates only arrive
 * once AppHost.settle runs the main looper. Knobs turn over 270 degrees starting at 45, and a
 * slider at progress p sets p - 15 dB.
 */
package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import equalizer.bassbooster.speakervolume.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppConfig;
import unnamed.IEqualizerService;

@RunWith(RobolectricTestRunner.class)
public class EQActivityTest {
    /**
     * Set by each test through AppHost.launch; a test may close it and launch again, and tearDown
     * closes whichever host is current.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Id of the child the flipper shows, compared with the page layouts R.id.audio_layout and
     * R.id.equalizer_layout.
     */
    private int page() {
        ViewAnimator flipper = host.view(R.id.viewFlipper);
        return flipper.getCurrentView().getId();
    }

    /**
     * Robolectric's AudioManager for the test application; the tests set and read STREAM_MUSIC
     * through it.
     */
    private static AudioManager audio() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void opensOnTheAudioPageFilledFromTheService() {
        // Set before launch, so the volume text shows the value the activity reads when it starts.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        host = AppHost.launch();
        assertEquals(R.id.audio_layout, page());
        assertEquals("5", ((TextView) host.view(R.id.volume_tv)).getText().toString());
        // The service starts with bass and virtualizer at 500 of 1000: half way round the knobs.
        assertEquals(180f, ((RotatView) host.view(R.id.bassRotatView)).getDegree(), 0.01f);
        assertEquals(180f, ((RotatView) host.view(R.id.virtualizerRotatView)).getDegree(), 0.01f);
        // The second bar's top label comes from the service's band labels.
        assertEquals("230Hz", ((TextView) host.view(R.id.bar2_top_tv)).getText().toString());
    }

    @Test
    public void volumeKnobSetsTheMusicVolumeAndFollowsSystemChanges() {
        host = AppHost.launch();
        RotatView knob = host.view(R.id.myRotatView);
        AppHost.touch(knob, knob.getWidth() / 2f, 0);   // the top: half way
        // The top of the dial is 180 degrees, halfway along the sweep from 45; half of 15 steps is
        // 7.5, and the test expects 7.
        assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("7", ((TextView) host.view(R.id.volume_tv)).getText().toString());

        // The volume is changed behind the activity, then the system volume broadcast is sent and
        // the looper is run so the receiver moves the knob.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        host.screen().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        AppHost.settle(Duration.ofMillis(10));
        // Volume 3 of 15 maps back to 3 / 15 * 270 + 45 = 99 degrees.
        assertEquals(3f / 15 * 270 + 45, knob.getDegree(), 0.01f);
        assertEquals("3", ((TextView) host.view(R.id.volume_tv)).getText().toString());
    }

    @Test
    public void bassAndVirtualizerKnobsSetTheStrengths() throws Exception {
        host = AppHost.launch();
        RotatView bass = host.view(R.id.bassRotatView);
        RotatView virtualizer = host.view(R.id.virtualizerRotatView);
        AppHost.touch(bass, bass.getWidth() / 2f, 0);
        AppHost.touch(virtualizer, virtualizer.getWidth(), virtualizer.getHeight() / 2f);   // three quarters round
        // The top of the bass dial gives 500 of 1000; the right edge at mid-height is 270 degrees,
        // (270 - 45) / 270 = 0.833, so 833.
        assertEquals(500, host.binder().getBassStrength());
        assertEquals(833, host.binder().getVirtualizerStrength());
        // A touch in the gap at the bottom stops at the start.
        AppHost.touch(bass, bass.getWidth() / 2f - 1, bass.getHeight());
        assertEquals(0, host.binder().getBassStrength());
    }

    @Test
    public void eachSliderSetsItsBand() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stored levels are in millibels under the package name plus eq_barN, with N counted from
        // 0, so eq_bar4 at -1500 is the fifth slider and shows -15 on bar5's label.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getPackageName() + "eq_bar4", -1500).commit();
        host = AppHost.launch();
        assertEquals("-15", ((TextView) host.view(R.id.bar5_bottom_tv)).getText().toString());
        ((SeekBar) host.view(R.id.eq_bar3)).setProgress(20);
        // Progress 20 gives 20 - 15 = 5 dB on band 2, which is the third slider.
        assertEquals(5, host.binder().getBandLevel(2));
        assertEquals("5", ((TextView) host.view(R.id.bar3_bottom_tv)).getText().toString());
        // The left end is -15 dB, and reaches the Equalizer.
        ((SeekBar) host.view(R.id.eq_bar3)).setProgress(0);
        assertEquals(-15, host.binder().getBandLevel(2));
        // The Equalizer holds the level in millibels, 100 times the dB value: -15 dB is -1500.
        assertEquals(-1500, ((Equalizer) ReflectionHelpers.getField(host.service.get(), "equalizer"))
                .getBandLevel((short) 2));
        assertEquals("-15", ((TextView) host.view(R.id.bar3_bottom_tv)).getText().toString());
    }

    @Test
    public void onOffButtonSwitchesTheEffectsAndTheControls() throws Exception {
        host = AppHost.launch();
        IEqualizerService service = host.binder();
        // The switch reaches the screen through posted work, so the looper runs before the checks;
        // off releases the Equalizer and disables the sliders and knobs.
        host.view(R.id.eq_off_on_btn).performClick();
        AppHost.settle(Duration.ofMillis(10));
        assertFalse(service.isEqEnabled());
        assertNull(ReflectionHelpers.getField(host.service.get(), "equalizer"));
        assertFalse(host.view(R.id.eq_bar1).isEnabled());
        assertFalse(host.view(R.id.bassRotatView).isEnabled());

        host.view(R.id.eq_off_on_btn).performClick();
        AppHost.settle(Duration.ofMillis(10));
        assertTrue(service.isEqEnabled());
        assertTrue(host.view(R.id.eq_bar1).isEnabled());
    }

    @Test
    public void flipButtonsChangePages() {
        host = AppHost.launch();
        host.view(R.id.eq_btn).performClick();
        assertEquals(R.id.equalizer_layout, page());
        host.view(R.id.back_btn).performClick();
        assertEquals(R.id.audio_layout, page());
    }

    @Test
    public void launchActionsAndSettingChooseTheFirstPage() {
        // The intent action picks the first page; the host is closed between launches so only one
        // activity and one service are alive at a time.
        host = AppHost.launch(new Intent(AppConfig.packagePrefix + ".EQActivity.Bass"));
        assertEquals(R.id.equalizer_layout, page());
        host.close();
        host = AppHost.launch(new Intent(AppConfig.packagePrefix + ".EQActivity.Volume"));
        assertEquals(R.id.audio_layout, page());
        host.close();
        // With the launcher intent, the start_equalizer_first setting puts the equalizer page
        // first.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("start_equalizer_first", true).commit();
        host = AppHost.launch();
        assertEquals(R.id.equalizer_layout, page());
    }

    @Test
    public void theServicesMusicPollShowsAndHidesThePlayButton() throws Exception {
        host = AppHost.launch();
        assertEquals(View.VISIBLE, host.view(R.id.play).getVisibility());
        // The service polls isMusicActive on its own thread in real time, so the loop sleeps for
        // real and runs the looper, up to 40 rounds of 50 ms, until the play button hides.
        shadowOf(audio()).setIsMusicActive(true);
        for (int i = 0; i < 40 && host.view(R.id.play).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);   // EQService asks every 500 ms
            AppHost.settle(Duration.ofMillis(10));
        }
        assertEquals(View.GONE, host.view(R.id.play).getVisibility());
        // While music plays, the full button is shown.
        assertEquals(View.VISIBLE, host.view(R.id.full).getVisibility());
    }
}
