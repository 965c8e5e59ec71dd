/*
 * Robolectric tests of the preset popup and its dialogs on the equalizer page, which setUp opens
 * by clicking eq_btn after launch. The helpers copy user steps. Clicking the preset label shows a
 * PopupWindow listing Preset items, where a click applies one and a long click opens the rename
 * dialog, and the popup's save button opens a naming dialog. The tests check the slider progress,
 * the preset label, the service's band levels and what a new PresetStore returns.
 */
package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import equalizer.bassbooster.speakervolume.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.IEqualizerService;
import unnamed.Preset;
import unnamed.PresetStore;

@RunWith(RobolectricTestRunner.class)
public class PresetFlowTest {
    private AppHost host;
    /**
     * The popup that openPopup last found; the tests read its state after their clicks.
     */
    private PopupWindow popup;

    @Before
    public void setUp() {
        host = AppHost.launch();
        host.view(R.id.eq_btn).performClick();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private ListView openPopup() {
        host.view(R.id.preset_tv).performClick();
        // Robolectric keeps only the latest PopupWindow, so this must run right after the click
        // that opened it.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.preset_list);
    }

    /**
     * Index of the preset with that name in the adapter, or -1 when it is absent.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Preset) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void apply(String name) {
        ListView list = openPopup();
        int position = position(list, name);
        list.performItemClick(null, position, position);
    }

    /** Save in the popup, the name typed, save in the dialog. */
    private Dialog saveAs(String name) {
        openPopup();
        popup.getContentView().findViewById(R.id.save_user).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_etv)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        return dialog;
    }

    private Dialog edit(String name, String newName) {
        ListView list = openPopup();
        int position = position(list, name);
        // The listener is called directly with a null view, which opens the rename and delete
        // dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_etv)).setText(newName);
        return dialog;
    }

    private String label() {
        return ((TextView) host.view(R.id.preset_tv)).getText().toString();
    }

    private Preset stored(String name) {
        // Looks the name up in a new PresetStore built on the activity; null when no preset has
        // that name.
        List<Preset> presets = new PresetStore(host.screen()).getPresets();
        for (Preset preset : presets) {
            if (preset.getName().equals(name)) {
                return preset;
            }
        }
        return null;
    }

    @Test
    public void applyingAPresetSetsTheBandsAndTheLabel() throws Exception {
        apply("Rock");
        IEqualizerService service = host.binder();
        // Rock sets band 0 to 5 dB and band 2 to -1 dB; the first slider shows 5 + 15 = 20.
        assertEquals(5, service.getBandLevel(0));
        assertEquals(-1, service.getBandLevel(2));
        assertEquals(20, ((SeekBar) host.view(R.id.eq_bar1)).getProgress());
        assertEquals("Rock", label());
        assertEquals("Rock", EQService.presetName);
        assertFalse(popup.isShowing());
    }

    @Test
    public void savingStoresTheBandsUnderTheNewName() {
        apply("Rock");
        ((SeekBar) host.view(R.id.eq_bar1)).setProgress(10);
        // Moving a slider after applying a preset turns the label back to User.
        assertEquals("User", label());
        Dialog dialog = saveAs("Mine");
        assertFalse(dialog.isShowing());
        assertEquals("Mine", label());
        // Progress 10 is -5 dB on the first band, and the second band keeps Rock's 3 dB.
        assertEquals(-5, stored("Mine").getBand1());
        assertEquals(3, stored("Mine").getBand2());
        assertTrue(position(openPopup(), "Mine") >= 0);
        // After saving, the new preset is shown and the popup hides its save button.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.save_user).getVisibility());
    }

    @Test
    public void anEmptyNameShowsTheHintAndStoresNothing() {
        ((SeekBar) host.view(R.id.eq_bar1)).setProgress(10);
        Dialog dialog = saveAs("");
        assertTrue(dialog.isShowing());
        // An empty name keeps the dialog open with a hint toast, and the store still holds its 10
        // presets.
        assertEquals(host.screen().getString(R.string.enter_preset_name_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(10, new PresetStore(host.screen()).getPresets().size());
    }

    @Test
    public void savingUnderATakenNameOffersToReplaceIt() {
        ((SeekBar) host.view(R.id.eq_bar1)).setProgress(10);
        saveAs("Mine");
        ((SeekBar) host.view(R.id.eq_bar2)).setProgress(27);
        // Progress 27 is 12 dB; saving under Mine again opens a replace dialog, and replace closes
        // both dialogs and overwrites the stored bands.
        Dialog save = saveAs("Mine");
        Dialog replace = ShadowDialog.getLatestDialog();
        replace.findViewById(R.id.replace).performClick();
        assertFalse(replace.isShowing());
        assertFalse(save.isShowing());
        assertEquals(12, stored("Mine").getBand2());
        assertEquals("Mine", label());
    }

    @Test
    public void renamingToATakenNameWarnsAndDeletingTheShownPresetMakesItUser() {
        ((SeekBar) host.view(R.id.eq_bar1)).setProgress(10);
        saveAs("Mine");
        Dialog rename = edit("Mine", "Rock");
        rename.findViewById(R.id.save).performClick();
        // Renaming to a taken name shows a toast, keeps the dialog open and leaves Rock's bands
        // unchanged.
        assertEquals(host.screen().getString(R.string.toast_isHavePreset), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        assertEquals(5, stored("Rock").getBand1());

        // Deleting the preset that is shown sends the label back to User.
        edit("Mine", "Mine").findViewById(R.id.delete).performClick();
        assertEquals(null, stored("Mine"));
        assertEquals("User", label());
    }
}
