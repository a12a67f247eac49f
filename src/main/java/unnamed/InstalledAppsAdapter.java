/*
 * Binds a list of AppInfo to grid cells, each showing an app's icon and label. The list passed in
 * is the one the ArrayAdapter reads and changes.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tordatia.splitscreen.R;

/**
 * The app picker's grid cells: each app's icon and label.
 */
public class InstalledAppsAdapter extends ArrayAdapter<AppInfo> {

    public InstalledAppsAdapter(List<AppInfo> apps, Context context) {
        super(context, R.layout.app_item, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled cell is reused. A new one is inflated against the parent for its layout
        // params but is not attached, because the list view attaches it.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.app_item, parent, false);
        }
        // Reads from the list given to the constructor, so a change to that list shows once the
        // adapter is told to redraw.
        AppInfo app = getItem(position);
        ((ImageView) view.findViewById(R.id.ivAppIcon)).setImageDrawable(app.getIcon());
        ((TextView) view.findViewById(R.id.tvAppName)).setText(app.getName());
        return view;
    }
}
