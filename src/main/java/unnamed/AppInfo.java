/*
 * An immutable record of one launcher app, read by the adapters to draw each cell.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * An installed launcher app: its label, icon and package.
 */
public class AppInfo {

    private final String name;
    private final Drawable icon;
    private final String packageName;

    /**
     * The icon may be null; the bar tests build an entry for an uninstalled package with no icon.
     */
    public AppInfo(String name, Drawable icon, String packageName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }
}
