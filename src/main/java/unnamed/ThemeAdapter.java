/*
 * Binds theme thumbnails into the theme dialog's grid. Only the cell whose index equals
 * SettingActivity.themePosition shows its check box, and it shows it ticked.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.List;

import tordatia.splitscreen.Activity.SettingActivity;
import tordatia.splitscreen.R;

/**
 * The theme dialog's cells: the thumbnail, with a checked box on the saved theme alone.
 */
public class ThemeAdapter extends ArrayAdapter<ThemeItem> {

    public ThemeAdapter(List<ThemeItem> items, Context context) {
        super(context, R.layout.theme_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.theme_item, parent, false);
        }
        ((ImageView) view.findViewById(R.id.ivThemeThumb)).setImageResource(getItem(position).getResId());
        // This compares against the static index at bind time. When themePosition is 3, for
        // example, only cell 3 shows the box, and the grid must be redrawn after the index
        // changes.
        boolean selected = position == SettingActivity.themePosition;
        CheckBox checkBox = view.findViewById(R.id.cbIsSelected);
        // Other cells are hidden and unticked as well, because a recycled cell may still hold a
        // previous tick.
        checkBox.setVisibility(selected ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selected);
        return view;
    }
}
