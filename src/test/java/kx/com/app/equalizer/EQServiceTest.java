/*
 * Robolectric tests of EQService through its binder alone, with no activity launched. They read
 * the service's private effect fields by reflection to check that band levels and strengths reach
 * the Android audio effects, that switching off releases the effects and switching on recreates
 * them, and that the foreground notification and its buttons act on the service. Robolectric
 * queues the intents the notification sends, and deliverStartedIntents hands them to
 * onStartCommand. Broadcasts need AppHost.settle.
 */
package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import equalizer.bassbooster.speakervolume.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.IEqualizerService;

@RunWith(RobolectricTestRunner.class)
public class EQServiceTest {
    /**
     * Built fresh for each test; no activity is launched, so close only destroys the service, and
     * only while EQService.serviceRunning is set.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.close();
    }

    /** The service's effect of that kind ("equalizer", "bassBoost", ...), or null when released. */
    private <T extends AudioEffect> T effect(String name) {
        // Reads the private field of that name by reflection; the cast to T is unchecked, so a
        // wrong type fails only where the caller uses it.
        return ReflectionHelpers.getField(host.service.get(), name);
    }

    @Test
    public void bandLevelReachesTheEqualizerClampedToItsRange() throws Exception {
        host.startService();
        IEqualizerService service = host.binder();
        // The minimum is reported in millibels, while setBandLevel and getBandLevel use dB.
        assertEquals(-1500, service.getMinBandLevel());
        assertEquals("910Hz", service.getBandLabels()[2]);
        assertEquals("3.6kHz", service.getBandLabels()[3]);

        // 4 dB becomes 400 millibels; 20 dB is above the range, is clamped to 15 dB and reads back
        // as 1500 millibels.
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

        // Switching on builds new effect objects and reapplies the kept strength, so the new
        // BassBoost is a different instance that is still at 600.
        service.setEqEnabled(true);
        BassBoost after = effect("bassBoost");
        assertTrue(after != before);
        assertEquals(600, after.getRoundedStrength());
    }

    private View notificationView() {
        // Inflates the RemoteViews of the latest foreground notification into a real view so its
        // text can be read and its buttons clicked.
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        Application app = RuntimeEnvironment.getApplication();
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** Hands the service the intents that were sent to it, as Android would. */
    private void deliverStartedIntents() {
        Intent intent;
        // Robolectric records startService calls without running them; each intent is passed on
        // with start id 1 until the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            host.service.get().onStartCommand(intent, 0, 1);
        }
    }

    @Test
    public void notificationShowsTheStrengthsAndItsButtonsSwitchAndClose() throws Exception {
        host.startService();
        IEqualizerService service = host.binder();
        EQService.presetName = "Rock";
        service.setBassStrength(600);
        service.setVirtualizerStrength(300);
        View view = notificationView();
        // Strengths run from 0 to 1000 and show as tenths, so 600 gives 60% and 300 gives 30%; the
        // EQ name comes from the static presetName.
        assertEquals("EQ:Rock\nBass:60% - Virtual:30%",
                ((TextView) view.findViewById(R.id.notification_context)).getText().toString());

        // The first switch after the service starts turns the EQ on; the next one switches it.
        view.findViewById(R.id.eq_switch).performClick();
        deliverStartedIntents();
        assertTrue(service.isEqEnabled());
        view.findViewById(R.id.eq_switch).performClick();
        deliverStartedIntents();
        assertFalse(service.isEqEnabled());
        assertNull(effect("bassBoost"));

        service.setEqEnabled(true);
        // Close releases the equalizer, stops the service itself and broadcasts ACTION_EXIT.
        notificationView().findViewById(R.id.close).performClick();
        deliverStartedIntents();
        assertNull(effect("equalizer"));
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> EQService.ACTION_EXIT.equals(intent.getAction())));
    }

    @Test
    public void notificationSettingHidesAndShowsIt() throws Exception {
        host.startService();
        host.binder().setPresetChanged(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.service.get());
        // The service reacts to the enable_notification setting: false takes it out of the
        // foreground and true puts it back.
        prefs.edit().putBoolean("enable_notification", false).commit();
        assertTrue(shadowOf(host.service.get()).isForegroundStopped());
        prefs.edit().putBoolean("enable_notification", true).commit();
        assertFalse(shadowOf(host.service.get()).isForegroundStopped());
    }

    @Test
    public void stopServiceReleasesTheEffectsTheSettingListenerAndTheMusicPoll() throws Exception {
        host.startService();
        Thread poll = ReflectionHelpers.getField(host.service.get(), "musicPollThread");
        Equalizer equalizer = effect("equalizer");
        host.service.destroy();
        // A released AudioEffect throws IllegalStateException when used, which shows that destroy
        // released it.
        assertThrows(IllegalStateException.class, equalizer::getEnabled);
        // The music poll thread must end by itself; join waits at most 2 s.
        poll.join(2000);
        assertFalse(poll.isAlive());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.service.get());
        // Toggling the setting after destroy must post no notification, which shows the setting
        // listener is gone.
        prefs.edit().putBoolean("enable_notification", false).commit();
        prefs.edit().putBoolean("enable_notification", true).commit();
        assertNull(shadowOf(host.service.get()).getLastForegroundNotification());
    }

    @Test
    public void bandLevelsStrengthsAndStateOutliveTheService() throws Exception {
        host.startService();
        IEqualizerService service = host.binder();
        // Values set before destroy, including the off state, are expected back from the new
        // instance that startService creates.
        service.setBandLevel(1, -7);
        service.setBassStrength(600);
        service.setVirtualizerStrength(300);
        EQService.visualizerIndex = 1;
        service.setEqEnabled(false);
        host.service.destroy();

        host.startService();
        service = host.binder();
        assertEquals(-7, service.getBandLevel(1));
        assertEquals(600, service.getBassStrength());
        assertEquals(300, service.getVirtualizerStrength());
        assertFalse(service.isEqEnabled());
        // visualizerIndex is static and is expected to still be 1 after the restart.
        assertEquals(1, EQService.visualizerIndex);
    }

    @Test
    public void broadcastCommandsSwitchAndStopTheService() throws Exception {
        host.startService();
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so that the switch broadcast turns the running effects off, instead of turning
        // them on as a first switch would.
        EQService.firstToggle = false;
        app.sendBroadcast(new Intent(EQService.ACTION_EQ_SWITCH));
        AppHost.settle(Duration.ofMillis(10));
        assertFalse(host.binder().isEqEnabled());

        // The stop action arrives as a broadcast, and the service stops itself.
        app.sendBroadcast(new Intent("coocent.equalizer.service.stop"));
        AppHost.settle(Duration.ofMillis(10));
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
    }
}
