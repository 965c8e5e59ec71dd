/*
 * Drives the app under Robolectric to check that each setting in the default shared preferences
 * changes what the app does. The settings cover the settings screen's keys, the reverb label,
 * slider vibration, the page a notification intent opens and starting the service on boot. Other
 * tests cover the paid-build offer, the play button with no music player and a long press on
 * close. Each test that launches the app keeps its host in a field so that tearDown can close it,
 * and preferences are written with commit so the value is stored before the next step.
 */
package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import equalizer.bassbooster.speakervolume.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The same application and default preferences the app code reads, so a commit here is seen by
     * the running screens.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Stays null in the boot test, which launches nothing; tearDown checks for that.
     */
    private AppHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void settingsButtonOpensTheSettingsThatTheCodeReads() {
        host = AppHost.launch();
        host.view(R.id.settings_btn).performClick();
        // The button only starts an intent, so the screen is built below from that same intent
        // rather than from a fresh one.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // Failing lookups report the missing key as the assertion message.
        for (String key : new String[]{"enable_vibration", "enable_notification", "start_equalizer_first",
                "start_equalizer_from_notification", "auto_start_on_boot", "enable_reverb"}) {
            assertNotNull(key, screen.findPreference(key));
        }
        assertEquals(app.getString(R.string.enable_shake), screen.findPreference("enable_vibration").getTitle());
    }

    @Test
    public void reverbSettingShowsAndHidesTheLabelAtOnce() {
        host = AppHost.launch();
        prefs.edit().putBoolean("enable_reverb", false).commit();
        // No time is let pass between the commit and the check, so the label's visibility must
        // change during the commit itself.
        assertEquals(android.view.View.GONE, host.view(R.id.reverb).getVisibility());
        prefs.edit().putBoolean("enable_reverb", true).commit();
        assertEquals(android.view.View.VISIBLE, host.view(R.id.reverb).getVisibility());
    }

    @Test
    public void vibrationSettingTurnsTheSliderStepsFeelOnAndOff() {
        host = AppHost.launch();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        ((SeekBar) host.view(R.id.eq_bar1)).setProgress(18);
        assertTrue(shadowOf(vibrator).isVibrating());
        prefs.edit().putBoolean("enable_vibration", false).commit();
        // One second passes so the vibration from the step to 18 has ended; without it the final
        // check could see that earlier vibration.
        AppHost.settle(Duration.ofSeconds(1));
        ((SeekBar) host.view(R.id.eq_bar1)).setProgress(19);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void notificationSettingChoosesThePageTheNotificationOpens() {
        // Committed before launch because the page is chosen while the launch intent is handled.
        prefs.edit().putBoolean("start_equalizer_from_notification", true).commit();
        host = AppHost.launch(new Intent(AppConfig.packagePrefix + ".EQActivity"));
        assertEquals(R.id.equalizer_layout,
                ((android.widget.ViewAnimator) host.view(R.id.viewFlipper)).getCurrentView().getId());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenTheSettingIsOn() {
        // The setting is not yet set, so no service may start; 10 ms let the broadcast be
        // delivered.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.settle(Duration.ofMillis(10));
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("auto_start_on_boot", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.settle(Duration.ofMillis(10));
        assertEquals(EQService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void reverbLabelOffersThePaidBuild() {
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        host = AppHost.launch();
        host.view(R.id.reverb).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The positive button closes the offer and opens the store page of the .pay package.
        offer.findViewById(R.id.positiveButton).performClick();
        assertFalse(offer.isShowing());
        assertEquals("market://details?id=equalizer.bassbooster.speakervolume.pay",
                shadowOf(app).getNextStartedActivity().getDataString());

        // A second tap shows a new dialog; the negative button closes it, starts nothing and
        // leaves presets disabled.
        host.view(R.id.reverb).performClick();
        offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.negativeButton).performClick();
        assertFalse(offer.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(AppConfig.presetsEnabled);
    }

    @Test
    public void playWithoutAMusicPlayerSaysSo() {
        host = AppHost.launch();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity handles, so the play button finds no music player.
        shadowOf(app).checkActivities(true);
        host.view(R.id.play).performClick();
        assertEquals(app.getString(R.string.can_not_open_musicplayer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOnCloseStopsTheEqualizer() {
        host = AppHost.launch();
        View close = host.view(R.id.close_btn);
        // obtain takes down time, event time, action, x, y and meta state: a press at (1, 1) at
        // time 0.
        close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppHost.settle(Duration.ofSeconds(1));   // held past the long-press timeout, then lifted
        // Event time 1000 matches the second that was let pass.
        close.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.settle(Duration.ofMillis(10));
        // No dialog: the long press stops the equalizer without asking first.
        assertNull(ShadowDialog.getLatestDialog());
        // Several services may have been started, so any one carrying ACTION_CLOSE passes.
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(intent -> EQService.ACTION_CLOSE.equals(intent.getAction())));
        assertTrue(host.screen().isFinishing());
        assertEquals(app.getString(R.string.toast_eq_stop), ShadowToast.getTextOfLatestToast());
    }
}
