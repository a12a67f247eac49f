package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tordatia.splitscreen.R;

/**
 * The app picker's grid cells: each app's icon and label.
 */
public class InstalledAppsAdapter extends BaseAdapter {

    protected final List<AppInfo> apps;
    private final Context context;

    public InstalledAppsAdapter(List<AppInfo> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
        }
        AppInfo app = apps.get(position);
        ((ImageView) view.findViewById(R.id.ivAppIcon)).setImageDrawable(app.getIcon());
        ((TextView) view.findViewById(R.id.tvAppName)).setText(app.getName());
        return view;
    }
}
