/*
 * Process-wide static state that is shared by the bar service, the adapters and the settings
 * screen. It holds the store links, the chosen and installed app lists, and the flag that hides
 * the remove buttons. It also maps the saved theme index onto the bar's two containers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import tordatia.splitscreen.Activity.SettingActivity;
import tordatia.splitscreen.MultiWindowService.MultiWindowService;
import tordatia.splitscreen.R;

/**
 * What the app knows of itself and of the apps on the bar, kept for the process.
 */
public class AppRegistry {

    /**
     * This runs when the class first loads, so ConsentManager.init must already have set
     * AppContextHolder.context; otherwise this line throws.
     */
    public static String appName = AppContextHolder.context.getString(R.string.app_name);
    public static String storeUrl = "market://details?id=" + AppContextHolder.context.getPackageName();
    public static String moreAppsUrl = "market://search?q=pub:Tordatia";
    /**
     * False while the app picker is open or the remove buttons are shown.
     */
    public static boolean selectionMode = true;
    /**
     * The apps shown on the bar. allApps holds every launcher app offered in the picker.
     */
    public static List<AppInfo> selectedApps = new ArrayList<>();
    public static ArrayList<AppInfo> allApps = new ArrayList<>();

    /**
     * Each theme's background is the drawable its thumbnail shows, in SettingActivity's order.
     */
    private static final int[] themeBackgrounds = {R.drawable.thumb0, R.drawable.thumb1,
            R.drawable.thumb2, R.drawable.thumb3, R.drawable.thumb4, R.drawable.thumb5};

    /**
     * Gives the bar the background of the theme at SettingActivity.themePosition.
     */
    public static void load() {
        // themePosition must be 0 to 5, or this throws. Position 3, for example, gives thumb3, as
        // the settings test checks.
        int background = themeBackgrounds[SettingActivity.themePosition];
        // This needs both containers to exist, so a direct call only works while the bar is up.
        // refresh guards the call.
        MultiWindowService.selectedListContainer.setBackgroundResource(background);
        MultiWindowService.installedAppContainer.setBackgroundResource(background);
    }

    /**
     * Applies the theme again to a bar that is up; does nothing where none is.
     */
    public static void refresh() {
        // One container is taken as the sign that the bar exists.
        if (MultiWindowService.selectedListContainer != null) {
            load();
        }
    }
}
