/*
 * Robolectric tests of the promotion feed. AppHelper.startPromotion loads a gift list over HTTP
 * from a local GiftServer on background threads, saves icons under GiftManager.imageDir and passes
 * the gifts to a callback, which is either the activity or a test list. setUp clears GiftManager's
 * static gifts before each launch, so no test sees an earlier test's gifts. Because the loads run
 * on real threads, waitFor sleeps in real time and also runs the looper. The tests check the
 * rotating promotion slot, the exit dialog's gift grid, and that a failed load leaves the slot
 * hidden.
 */
package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import equalizer.bassbooster.speakervolume.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.GiftServer;
import unnamed.AppHelper;
import unnamed.GiftItem;
import unnamed.GiftManager;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private GiftServer server;
    private AppHost host;
    /**
     * Gifts that startPromotion hands to the loaded::addAll callback.
     */
    private final List<GiftItem> loaded = new ArrayList<GiftItem>();

    @Before
    public void setUp() {
        GiftManager.setGifts(null);
        host = AppHost.launch();
    }

    @After
    public void tearDown() {
        host.close();
        server.stop();
    }

    /** The gift list of that test-resource folder, served on this machine. */
    private String serve(String folder) throws Exception {
        // Port 0 lets the server take a free port; the folder is relative to the compiled test
        // resources, and the returned URL is the list path the loader reads.
        server = new GiftServer(new File("target/test-classes", folder), 0);
        return "http://127.0.0.1:" + server.port() + "/promotion/mediagift/";
    }

    /** Lets the background loads and the main looper run until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms sleep plus 50 ms of looper time, about 5 s in all; the result
        // is the condition's last value.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.settle(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    private static boolean iconSaved(String packageName) {
        // An icon counts as saved once its file under imageDir is non-empty; a missing file has
        // length 0.
        return new File(GiftManager.imageDir + packageName).length() > 0;
    }

    private void loadIntoTheApp() throws Exception {
        // The activity is both the context and the callback, so the gifts reach its promotion slot
        // and its exit dialog.
        AppHelper.startPromotion(host.screen(), host.screen(), serve(""));
        assertTrue(waitFor(() -> iconSaved("com.example.radio") && iconSaved("com.example.player")));
    }

    @Test
    public void installedGiftsAreLeftOutAndTheIconsSaved() throws Exception {
        AppHelper.startPromotion(host.screen(), loaded::addAll, serve(""));
        // Only two gifts come back, because gifts already installed are left out.
        assertTrue(waitFor(() -> loaded.size() == 2));
        assertEquals("Radio", loaded.get(0).getTitle());
        assertEquals("com.example.player", loaded.get(1).getPackageName());
        assertEquals("Drum & Bass Pad", loaded.get(1).getTitle());   // text in fragments around "&amp;"
        assertTrue(waitFor(() -> iconSaved("com.example.radio") && iconSaved("com.example.player")));
        // The icon folder lies inside the app's files directory.
        assertTrue(GiftManager.imageDir.startsWith(host.screen().getFilesDir().getPath()));
    }

    @Test
    public void promotionSlotShowsTheGiftsInTurn() throws Exception {
        loadIntoTheApp();
        Set<String> shown = new HashSet<String>();
        for (int turn = 0; turn < 2; turn++) {
            // Ten seconds of looper time per turn moves the slot to the next gift; over two turns
            // both titles must show, each with a real icon rather than the default.
            AppHost.settle(Duration.ofSeconds(10));
            assertEquals(View.VISIBLE, host.view(R.id.promotion_play_icon_layout).getVisibility());
            shown.add(((TextView) host.view(R.id.promotion_play_icon_layout_app_info)).getText().toString());
            ImageView icon = host.view(R.id.promotion_play_icon_layout_icon);
            assertNotEquals(R.drawable.gift_default_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals(Set.of("Radio", "Drum & Bass Pad"), shown);

        host.view(R.id.promotion_play_icon_layout).performClick();
        // Clicking the slot opens the store page of the gift it shows.
        assertTrue(shadowOf(host.screen()).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example."));
    }

    @Test
    public void exitDialogListsTheGiftsAndQuitFinishes() throws Exception {
        loadIntoTheApp();
        // Back shows the exit dialog with a grid of the loaded gifts; an unopened gift shows the
        // new mark, and clicking it clears the mark.
        host.screen().onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        GridView grid = exit.findViewById(R.id.lvGift);
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Radio", ((TextView) first.findViewById(R.id.tv_gift_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.new_icon).getVisibility());
        grid.performItemClick(first, 0, 0);
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.new_icon).getVisibility());

        // The negative button only closes the dialog; the positive button finishes the activity.
        exit.findViewById(R.id.negativeButton).performClick();
        assertFalse(exit.isShowing());
        assertFalse(host.screen().isFinishing());
        host.screen().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(host.screen().isFinishing());
    }

    @Test
    public void aFailedOrBadListLeavesTheSlotHiddenAndTheAppRunning() throws Exception {
        // One load gets a malformed list and the other a missing path; a real second passes so
        // both threads can finish before the looper runs.
        AppHelper.startPromotion(host.screen(), loaded::addAll, serve("badlist"));
        AppHelper.startPromotion(host.screen(), loaded::addAll, "http://127.0.0.1:" + server.port() + "/missing/");
        Thread.sleep(1000);
        AppHost.settle(Duration.ofSeconds(10));
        assertTrue(loaded.isEmpty());
        assertEquals(View.GONE, host.view(R.id.promotion_play_icon_layout).getVisibility());
        assertFalse(host.screen().isFinishing());
    }
}
