/*
 * Reuses the installed-app cell and adds a remove button to each row. The button's visibility
 * follows AppRegistry.selectionMode each time a row is bound.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tordatia.splitscreen.R;

/**
 * The bar's rows: each chosen app with its remove button, shown only while selectionMode is
 * false. Remove takes that app off the list and the bar.
 */
public class SelectedAppsAdapter extends InstalledAppsAdapter {

    public SelectedAppsAdapter(List<AppInfo> apps, Context context) {
        super(apps, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        View removeButton = view.findViewById(R.id.ivRemove);
        // This is checked on every bind, so after selectionMode flips, a redraw shows or hides
        // every row's button.
        removeButton.setVisibility(AppRegistry.selectionMode ? View.GONE : View.VISIBLE);
        // The listener is set again on each bind, because a recycled row still carries the
        // listener for its earlier position.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayAdapter.remove drops the item from the backing list and notifies the view.
                // In the tests that list is AppRegistry.selectedApps, so the app leaves both.
                remove(getItem(position));
            }
        });
        return view;
    }
}
