/*
 * Robolectric tests for the floating bar service. Two fake launcher apps are installed, the
 * service is created, and the tests click views inside its overlay. They then read the static
 * lists in AppRegistry and the static views, animations, preferences and window manager exposed by
 * MultiWindowService. Because that state is static, each check reads the most recently created
 * bar. The helpers install apps, pick apps through the picker grid, run a running animation to its
 * end and read the overlay's window params.
 */
package tordatia.splitscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import tordatia.splitscreen.Activity.SettingActivity;
import tordatia.splitscreen.MultiWindowService.MultiWindowService;
import unnamed.AppInfo;
import unnamed.AppRegistry;

@RunWith(RobolectricTestRunner.class)
public class MultiWindowServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so a test can call onTaskRemoved and destroy on the same service
     * instance.
     */
    private ServiceController<MultiWindowService> bar;

    /**
     * The apps are installed before the service is created, so any app list the service builds
     * already includes them.
     */
    @Before
    public void startBarWithTwoAppsInstalled() {
        install("org.example.notes", "Notes");
        install("org.example.clock", "Clock");
        bar = Robolectric.buildService(MultiWindowService.class).create();
    }

    /** Installs a launcher app as the package manager lists it. */
    private void install(String packageName, String label) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.nonLocalizedLabel = label;
        // The activity and the package share one ApplicationInfo, so both report the same package
        // name.
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = packageName;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = activity.applicationInfo;
        packages.installPackage(info);
        packages.addOrUpdateActivity(activity);
        // MAIN with the LAUNCHER and DEFAULT categories makes the activity appear in launcher
        // queries. nonLocalizedLabel supplies the label without any resource.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(new ComponentName(packageName, activity.name), launcher);
        // A solid icon gives every fake app a non-null drawable to show.
        packages.setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
    }

    private static View view(int id) {
        // Views are found inside the overlay the service attached, so the bar must have been
        // created first.
        return MultiWindowService.overlayView.findViewById(id);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as adapter redraws posted after a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) {
            names.add(app.getName());
        }
        return names;
    }

    /** Taps each label's cell in the app picker, opening it first and closing it after. */
    private static void pick(String... labels) {
        view(R.id.ivHideShowAppListSelector).performClick();
        AdapterView<?> grid = (AdapterView<?>) view(R.id.gvListOfApps);
        for (String label : labels) {
            int position = names(AppRegistry.allApps).indexOf(label);
            // A null view is passed, so the item-click listener receives only the position and id.
            grid.performItemClick(null, position, position);
        }
        view(R.id.ivDoneSelection).performClick();
        idle();
    }

    /** Runs the view's running animation to its end. */
    private static void endAnimation(View view) {
        Animation animation = view.getAnimation();
        Transformation transformation = new Transformation();
        animation.getTransformation(0, transformation);
        animation.getTransformation(animation.getDuration() + 1, transformation);
    }

    private static WindowManager.LayoutParams window() {
        // The overlay was added through the window manager, so its params are
        // WindowManager.LayoutParams.
        return (WindowManager.LayoutParams) MultiWindowService.overlayView.getLayoutParams();
    }

    @Test
    public void handleHidesAndShowsTheList() {
        // Hiding animates, so the list becomes GONE only once the animation ends. The overlay
        // window is then expected to shrink to a width of 100.
        view(R.id.ivShowHideMenu).performClick();
        endAnimation(MultiWindowService.selectedListContainer);
        assertEquals(View.GONE, MultiWindowService.selectedListContainer.getVisibility());
        assertEquals(100, window().width);

        // Showing takes effect without waiting for an animation, and the window goes back to full
        // height.
        view(R.id.ivShowHideMenu).performClick();
        assertEquals(View.VISIBLE, MultiWindowService.selectedListContainer.getVisibility());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window().height);
    }

    @Test
    public void pickerAddsEachAppOnce() {
        view(R.id.ivHideShowAppListSelector).performClick();
        assertEquals(View.VISIBLE, MultiWindowService.installedAppContainer.getVisibility());
        assertTrue(names(AppRegistry.allApps).containsAll(Arrays.asList("Notes", "Clock")));
        // Picking Notes twice should add it once and show the duplicate toast. The bar's adapter
        // then holds a single row.
        pick("Notes", "Notes");
        assertEquals("App is already in the list", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Notes"), names(AppRegistry.selectedApps));
        assertEquals(1, ((ListView) view(R.id.lvSelectedApps)).getAdapter().getCount());
        // Done hides the picker and shows the handle again.
        assertEquals(View.GONE, MultiWindowService.installedAppContainer.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ivShowHideMenu).getVisibility());
    }

    @Test
    public void tappingAChosenAppLaunchesItAndHidesTheList() {
        pick("Clock");
        ListView list = (ListView) view(R.id.lvSelectedApps);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping a row starts that package's launcher activity and then hides the list through
        // the hide animation.
        assertEquals("org.example.clock", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        endAnimation(MultiWindowService.selectedListContainer);
        assertEquals(View.GONE, MultiWindowService.selectedListContainer.getVisibility());

        // The row now points to a package that is not installed. The tap reads the changed list,
        // starts nothing and shows the failure toast.
        AppRegistry.selectedApps.set(0, new AppInfo("Gone", null, "org.example.gone"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals("App can't be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressShowsRemoveButtonsAndBackHidesThem() {
        pick("Notes", "Clock");
        ListView list = (ListView) view(R.id.lvSelectedApps);
        // The long-click listener is called directly for the second row, which puts the bar into
        // removal mode.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, view(R.id.ivBackForSelection).getVisibility());
        // Two laid-out children mean both rows were bound while removal mode was on, so both
        // remove buttons show.
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.ivRemove).getVisibility());
        }
        list.getChildAt(0).findViewById(R.id.ivRemove).performClick();
        // Lets the adapter's change notice redraw the list before the list is read.
        idle();
        assertEquals(Arrays.asList("Clock"), names(AppRegistry.selectedApps));

        // Back leaves removal mode and hides the back button. After the redraw, the remaining
        // row's remove button is hidden as well.
        view(R.id.ivBackForSelection).performClick();
        assertEquals(View.GONE, view(R.id.ivBackForSelection).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ivRemove).getVisibility());
    }

    @Test
    public void settingsIconOpensSettingsInANewTask() {
        view(R.id.ivSetting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK, so the intent
        // must carry it.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void chosenAppsComeBackWhenTheBarStartsAgain() {
        pick("Notes", "Clock");
        SettingActivity.themePosition = 4;
        SettingActivity.speedIndex = 1;
        // Removing the task should save the theme and speed indexes as strings in the shared
        // preferences.
        bar.get().onTaskRemoved(new Intent());
        assertEquals("4", MultiWindowService.prefs.getString("intSelectedTheme", null));
        assertEquals("1", MultiWindowService.prefs.getString("intSpeedOfAnimation", null));

        bar.destroy();
        ShadowWindowManagerImpl windows = Shadow.extract(MultiWindowService.windowManager);
        // Destroying the service must take its overlay off the window manager.
        assertFalse(windows.getViews().contains(MultiWindowService.overlayView));
        // Notes is uninstalled before a new bar starts. The restored list should keep only the app
        // that is still installed.
        shadowOf(app.getPackageManager()).removePackage("org.example.notes");
        shadowOf(app.getPackageManager()).setApplicationIcon("org.example.notes", null);
        Robolectric.buildService(MultiWindowService.class).create();
        assertEquals(Arrays.asList("Clock"), names(AppRegistry.selectedApps));
    }
}
