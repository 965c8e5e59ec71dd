/*
 * Checks PresetStore against the app's storage in a fresh Robolectric application: the ten stock
 * presets, adding, renaming, replacing and deleting. Storing a name already taken must fail with
 * an exception whose message starts with UNIQUE. Presets are found by name through getPresets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresetStoreTest {
    private final PresetStore store = new PresetStore(RuntimeEnvironment.getApplication());

    /**
     * bands needs at least five values; fewer throws ArrayIndexOutOfBoundsException.
     */
    private static Preset preset(String name, int... bands) {
        Preset preset = new Preset();
        preset.setName(name);
        preset.setBand1(bands[0]);
        preset.setBand2(bands[1]);
        preset.setBand3(bands[2]);
        preset.setBand4(bands[3]);
        preset.setBand5(bands[4]);
        return preset;
    }

    /**
     * Linear search by exact name; null when none matches.
     */
    private Preset find(String name) {
        for (Preset preset : store.getPresets()) {
            if (preset.getName().equals(name)) {
                return preset;
            }
        }
        return null;
    }

    private static void assertUniqueViolation(Runnable change) {
        try {
            change.run();
            // fail throws AssertionError, an Error, so the catch below, which takes only
            // Exception, does not swallow it.
            fail("a taken name was stored");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("UNIQUE"));
        }
    }

    @Test
    public void startsWithTheStockPresets() {
        List<Preset> presets = store.getPresets();
        assertEquals(10, presets.size());
        assertEquals("Normal", presets.get(0).getName());
        Preset rock = find("Rock");
        assertEquals(5, rock.getBand1());
        assertEquals(-1, rock.getBand3());
    }

    @Test
    public void addRefusesATakenName() {
        store.addPreset(preset("Mine", 1, 2, 3, 4, 5));
        assertEquals(3, find("Mine").getBand3());
        assertUniqueViolation(() -> store.addPreset(preset("Rock", 0, 0, 0, 0, 0)));
        // The refused add left the stored Rock untouched.
        assertEquals(5, find("Rock").getBand1());
    }

    @Test
    public void updateRenamesOrReplacesAndRefusesATakenName() {
        // Renaming keeps the bands: Jazz's band1 of 4 moves to Smooth.
        store.updatePreset(find("Jazz"), "Smooth");
        assertEquals(null, find("Jazz"));
        assertEquals(4, find("Smooth").getBand1());

        // A preset whose name equals the target name replaces that preset's bands.
        store.updatePreset(preset("Smooth", -3, -3, -3, -3, -3), "Smooth");
        assertEquals(-3, find("Smooth").getBand5());

        // Renaming onto Pop is refused and Pop keeps its band1 of -1.
        assertUniqueViolation(() -> store.updatePreset(find("Smooth"), "Pop"));
        assertEquals(-1, find("Pop").getBand1());

        store.deletePreset(find("Smooth"));
        assertEquals(null, find("Smooth"));
        // Ten stock presets, one renamed, then one deleted, leave 9.
        assertEquals(9, store.getPresets().size());
    }
}
