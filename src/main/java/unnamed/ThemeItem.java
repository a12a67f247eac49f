/*
 * A theme, identified by the drawable id of its thumbnail.
 */
package unnamed;

/**
 * A theme, shown by its thumbnail drawable.
 */
public class ThemeItem {

    private final int resId;

    public ThemeItem(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
