/*
 * Keeps presets in a single table in presets.db, version 1. The helper calls onCreate only when
 * the database file is first made; it creates the table and inserts the ten stock presets.
 * getPresets returns rows in _id order, so stock presets come first, followed by the user's in the
 * order they were added. The unique name is the key used to update and delete.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The equalizer presets, stored in SQLite under unique names. A new store starts with Android's
 * stock presets.
 */
public class PresetStore extends SQLiteOpenHelper {
    private static final String TABLE = "presets";
    /**
     * Shared by toValues and getPresets, so column band1 always maps to Preset's band1, and so on.
     */
    private static final String[] BANDS = {"band1", "band2", "band3", "band4", "band5"};
    /**
     * Each row is the name, then five band levels, read by position in onCreate.
     */
    private static final Object[][] STOCK_PRESETS = {
            {"Normal", 3, 0, 0, 0, 3}, {"Classical", 5, 3, -2, 4, 4}, {"Dance", 6, 0, 2, 4, 1},
            {"Flat", 0, 0, 0, 0, 0}, {"Folk", 3, 0, 0, 2, -1}, {"Heavy Metal", 4, 1, 9, 3, 0},
            {"Hip Hop", 5, 3, 0, 1, 3}, {"Jazz", 4, 2, -2, 2, 5}, {"Pop", -1, 2, 5, 1, -2},
            {"Rock", 5, 3, -1, 3, 5}};

    public PresetStore(Context context) {
        super(context, "presets.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE makes a second row with the same name fail. AUTOINCREMENT keeps _id in insertion
        // order for getPresets.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE,"
                + " band1 INTEGER, band2 INTEGER, band3 INTEGER, band4 INTEGER, band5 INTEGER)");
        for (Object[] stock : STOCK_PRESETS) {
            Preset preset = new Preset();
            preset.setName((String) stock[0]);
            preset.setBand1((Integer) stock[1]);
            preset.setBand2((Integer) stock[2]);
            preset.setBand3((Integer) stock[3]);
            preset.setBand4((Integer) stock[4]);
            preset.setBand5((Integer) stock[5]);
            // onCreate runs inside the helper's transaction, so if an insert throws, no partly
            // filled table is kept.
            db.insertOrThrow(TABLE, null, toValues(preset, preset.getName()));
        }
    }

    /**
     * Does nothing, so a version change leaves the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Preset> getPresets() {
        List<Preset> presets = new ArrayList<Preset>();
        // Ordered by _id; an empty table gives an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                Preset preset = new Preset();
                preset.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                preset.setBand1(cursor.getInt(cursor.getColumnIndexOrThrow(BANDS[0])));
                preset.setBand2(cursor.getInt(cursor.getColumnIndexOrThrow(BANDS[1])));
                preset.setBand3(cursor.getInt(cursor.getColumnIndexOrThrow(BANDS[2])));
                preset.setBand4(cursor.getInt(cursor.getColumnIndexOrThrow(BANDS[3])));
                preset.setBand5(cursor.getInt(cursor.getColumnIndexOrThrow(BANDS[4])));
                presets.add(preset);
            }
        } finally {
            // Closes the cursor even when a column lookup throws.
            cursor.close();
        }
        return presets;
    }

    /** Throws SQLiteConstraintException ("UNIQUE ...") when the name is already stored. */
    public void addPreset(Preset preset) {
        getWritableDatabase().insertOrThrow(TABLE, null, toValues(preset, preset.getName()));
    }

    /**
     * Stores the preset's bands under newName in place of the preset stored as preset's name: a
     * rename, or new values for the same name. Throws like addPreset when newName is taken.
     */
    public void updatePreset(Preset preset, String newName) {
        // Matches the row by the preset's current name. For example, preset "Rock" with newName
        // "My Rock" renames that row; if newName equals the old name, only the bands change. If no
        // row has the name, nothing is changed.
        getWritableDatabase().update(TABLE, toValues(preset, newName), "name = ?", new String[]{preset.getName()});
    }

    public void deletePreset(Preset preset) {
        // Deletes by name; an unknown name deletes nothing.
        getWritableDatabase().delete(TABLE, "name = ?", new String[]{preset.getName()});
    }

    /**
     * The name is passed separately so that updatePreset can write a new name while the preset
     * still carries the old one used in its where clause.
     */
    private static ContentValues toValues(Preset preset, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put(BANDS[0], preset.getBand1());
        values.put(BANDS[1], preset.getBand2());
        values.put(BANDS[2], preset.getBand3());
        values.put(BANDS[3], preset.getBand4());
        values.put(BANDS[4], preset.getBand5());
        return values;
    }
}
