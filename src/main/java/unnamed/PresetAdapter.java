/*
 * Lists presets in preset_item rows, each showing only the preset's name.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import equalizer.bassbooster.speakervolume.R;

/**
 * The rows of the preset popup: one name each.
 */
public class PresetAdapter extends ArrayAdapter<Preset> {

    public PresetAdapter(Context context, List<Preset> presets) {
        super(context, R.layout.preset_item, R.id.preset_name, presets);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and writes the item's toString into
        // preset_name. Preset does not override toString, so the next line replaces that text with
        // the name.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.preset_name)).setText(getItem(position).getName());
        return row;
    }
}
