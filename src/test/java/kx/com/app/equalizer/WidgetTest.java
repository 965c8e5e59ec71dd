/*
 * Places each of the app's home-screen widgets with Robolectric's widget manager while EQService
 * runs in the host. It then checks the images the service draws on them and the actions their taps
 * send. setUp starts the service before reading the widget manager, and tearDown closes the host.
 * Widget views are fetched again with getViewFor after each change, since an update can replace
 * the view.
 */
package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import equalizer.bassbooster.speakervolume.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * One host per test; the test that stops the service assigns host.service itself so that
     * tearDown closes the service it builds.
     */
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        host.startService();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** A widget put on the home screen: its update reaches EQService, which draws it. */
    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        // Creating the widget triggers its provider's update; 10 ms let the service draw it.
        int id = widgets.createWidget(provider, layout);
        AppHost.settle(Duration.ofMillis(10));
        return id;
    }

    private static int image(View widget, int id) {
        // The resource id the ImageView's drawable was created from, compared with drawable ids
        // below.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String clickedAction(View widget, int id, boolean activity) {
        widget.findViewById(id).performClick();
        // Taps that open a page start activities, switch taps start the service, so the flag picks
        // the queue to read.
        Intent sent = activity ? shadowOf(app).getNextStartedActivity() : shadowOf(app).getNextStartedService();
        return sent.getAction();
    }

    @Test
    public void switchWidgetsShowTheStateAndSwitchTheService() throws Exception {
        int firstId = place(EqSwitchAppWidgetProvider.class, R.layout.eq_switch_appwidget);
        View first = widgets.getViewFor(firstId);
        View second = widgets.getViewFor(place(EqSwitchAppWidgetProvider2.class, R.layout.eq_switch_appwidget2));
        // With the service freshly started, the first switch widget shows the on image and the
        // second a fixed icon.
        assertEquals(R.drawable.desktop_1and1_button02_on, image(first, R.id.eq_switch));
        assertEquals(R.drawable.desktop_1and1_icon, image(second, R.id.eq_switch));
        assertEquals(EQService.ACTION_EQ_SWITCH, clickedAction(first, R.id.eq_switch, false));
        assertEquals(EQService.ACTION_EQ_SWITCH, clickedAction(second, R.id.eq_switch, false));

        // Switching off through the binder redraws the first widget with its off image.
        host.binder().setEqEnabled(false);
        assertEquals(R.drawable.desktop_1and1_button02_off, image(widgets.getViewFor(firstId), R.id.eq_switch));
    }

    @Test
    public void switchWidgetPlacedWhileTheServiceIsStoppedStartsIt() {
        // The service is stopped first, so the tap's start intent is the only way it comes back.
        host.close();
        int id = place(EqSwitchAppWidgetProvider.class, R.layout.eq_switch_appwidget);
        widgets.getViewFor(id).findViewById(R.id.eq_switch).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(EQService.ACTION_EQ_SWITCH, sent.getAction());
        // Runs the service with the tap's intent, flags 0 and start id 1; the widget then shows
        // on.
        host.service = Robolectric.buildService(EQService.class, sent).create().startCommand(0, 1);
        assertEquals(R.drawable.desktop_1and1_button02_on, image(widgets.getViewFor(id), R.id.eq_switch));
    }

    @Test
    public void equalizerWidgetOpensThePagesAndSwitches() {
        View widget = widgets.getViewFor(place(EQAppWidgetProvider.class, R.layout.appwidget));
        assertEquals(R.drawable.widget_eq_btn, image(widget, R.id.eq_switch));
        // The two areas open EQActivity with the .Bass and .Volume actions.
        assertEquals(AppConfig.packagePrefix + ".EQActivity.Bass", clickedAction(widget, R.id.eq_layout, true));
        assertEquals(AppConfig.packagePrefix + ".EQActivity.Volume", clickedAction(widget, R.id.visualizer_layout, true));
        assertEquals(EQService.ACTION_EQ_SWITCH, clickedAction(widget, R.id.eq_switch, false));
    }

    @Test
    public void visualizerWidgetMovesOnlyWhileTheEqIsOnAndMusicPlays() throws Exception {
        int id = place(VisualizerAppWidgetProvider.class, R.layout.visualizer_appwidget);
        assertEquals(R.drawable.desktop_1and1_img01, image(widgets.getViewFor(id), R.id.vs2));
        assertEquals(AppConfig.packagePrefix + ".EQActivity.Volume",
                clickedAction(widgets.getViewFor(id), R.id.visualizer_layout, true));

        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        // Real sleeps of up to 40 × 50 ms = 2 s, ending early once the flag is set; a timeout is
        // not failed here.
        for (int i = 0; i < 40 && !EQService.isMusicPlaying; i++) {
            Thread.sleep(50);   // EQService's poll asks every 500 ms
        }
        host.binder().setEqEnabled(true);
        boolean moved = false;
        // Up to 10 steps of 88 ms, 880 ms in all, until either image differs from the still frame.
        for (int i = 0; i < 10 && !moved; i++) {
            AppHost.settle(Duration.ofMillis(88));
            View widget = widgets.getViewFor(id);
            moved = image(widget, R.id.vs1) != R.drawable.desktop_1and1_img01
                    || image(widget, R.id.vs2) != R.drawable.desktop_1and1_img01;
        }
        assertTrue(moved);

        // With the equalizer off, vs1 is back on the still frame within 100 ms.
        host.binder().setEqEnabled(false);
        AppHost.settle(Duration.ofMillis(100));
        assertEquals(R.drawable.desktop_1and1_img01, image(widgets.getViewFor(id), R.id.vs1));
    }
}
