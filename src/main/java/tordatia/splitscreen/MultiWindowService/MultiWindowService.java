/*
 * Shows a floating side panel drawn over other apps through WindowManager. The panel holds a list
 * of chosen apps to launch and a grid of launcher apps from which to add more. onCreate restores
 * the chosen list and the theme and speed settings from SharedPreferences, inflates the layout,
 * wires listeners and adds the window. onDestroy and onTaskRemoved write the list back. All
 * buttons route through one onClick switch that toggles panel parts and resizes the window, with
 * shared state held in AppRegistry statics and SettingActivity statics.
 */
package tordatia.splitscreen.MultiWindowService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import tordatia.splitscreen.Activity.SettingActivity;
import tordatia.splitscreen.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.InstalledAppsAdapter;
import unnamed.SelectedAppsAdapter;

/**
 * Every button in the overlay registers this service as its click listener, so each button is one
 * case in onClick.
 */
public class MultiWindowService extends Service implements View.OnClickListener {


    /**
     * Static fields hold the overlay of the most recently created service, because setupOverlay
     * reassigns them on each onCreate.
     */
    public static WindowManager windowManager;
    /**
     * onClick changes the width and height of this same object and passes it to updateViewLayout,
     * so it must stay the instance given to addView.
     */
    private WindowManager.LayoutParams layoutParams;
    private ListView selectedAppsList;
    private GridView installedAppsGrid;
    private SelectedAppsAdapter selectedAdapter;
    private InstalledAppsAdapter installedAdapter;
    public static LinearLayout selectedListContainer;
    public static LinearLayout installedAppContainer;
    /**
     * setupOverlay assigns this, and onDestroy and onTaskRemoved edit it, so both rely on the
     * service having been created first.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * Every value in this file is stored as a string, including the counts, theme and speed, so
     * reads go through Integer.parseInt.
     */
    public static String prefsName = "SavedAppsPreferences";
    private ImageView backForSelectionButton;
    private ImageView showHideAppListButton;
    private ImageView doneSelectionButton;
    private ImageView settingButton;
    /**
     * These are loaded once in setupOverlay and reused on every menu toggle, which resets their
     * durations from speedIndex first.
     */
    public static Animation showAnimation;
    public static Animation hideAnimation;
    public static  View overlayView;
    public static ImageView showHideMenuButton;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Done closes the grid, brings back the menu toggle, returns to selection mode and
            // hides the remove icon on each row.
            case R.id.ivDoneSelection:
                installedAppContainer.setVisibility(View.GONE);
                showHideMenuButton.setVisibility(View.VISIBLE);

                AppRegistry.selectionMode = true;
                for (int i = 0; i < AppRegistry.selectedApps.size(); i++) {
                    // Only rows on screen are list children; for other positions getViewAtPosition
                    // asks the adapter for a view built with no convert view, outside the list.
                    getViewAtPosition(i, selectedAppsList).findViewById(R.id.ivRemove).setVisibility(View.GONE);
                }
                break;
            // Back leaves remove mode the same way Done does, but leaves the grid's visibility
            // unchanged.
            case R.id.ivBackForSelection:
                backForSelectionButton.setVisibility(View.GONE);
                AppRegistry.selectionMode = true;
                for (int i = 0; i < AppRegistry.selectedApps.size(); i++) {
                    getViewAtPosition(i, selectedAppsList).findViewById(R.id.ivRemove).setVisibility(View.GONE);
                }
                break;
            case R.id.ivSetting:
                Intent settingActivity = new Intent(MultiWindowService.this, SettingActivity.class);
                // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK, since
                // the service has no task of its own.
                settingActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingActivity);
                break;

            // Opening the grid hides the menu toggle and rebuilds the installed-app list on each
            // open. selectionMode is false whether the grid opens or closes.
            case R.id.ivHideShowAppListSelector:

                AppRegistry.selectionMode = false;
                if (installedAppContainer.getVisibility() == View.VISIBLE) {
                    installedAppContainer.setVisibility(View.GONE);
                    showHideMenuButton.setVisibility(View.VISIBLE);
                }else {
                    installedAppContainer.setVisibility(View.VISIBLE);
                    showHideMenuButton.setVisibility(View.GONE);
                    loadInstalledApps();
                }

                break;

            case R.id.ivShowHideMenu:

                // Maps speedIndex to a duration for both animations: 0 gives 300 ms, 1 gives 500
                // ms, 2 gives 1000 ms. Any other value keeps the previous durations.
                switch (SettingActivity.speedIndex){
                    case 0:
                        hideAnimation.setDuration(300);
                        showAnimation.setDuration(300);
                        break;
                    case 1:
                        hideAnimation.setDuration(500);
                        showAnimation.setDuration(500);
                        break;
                    case 2:
                        hideAnimation.setDuration(1000);
                        showAnimation.setDuration(1000);
                        break;
                 }

                 // Collapse: the hide animation plays on the list and the toggle button, and only
                 // when it ends are the list hidden and the window shrunk.
                 if (selectedListContainer.getVisibility() == View.VISIBLE) {
                     selectedListContainer.setAnimation(hideAnimation);
                     showHideMenuButton.setAnimation(hideAnimation);
                     selectedListContainer.startAnimation(hideAnimation);
                     showHideMenuButton.startAnimation(hideAnimation);
                     // Each collapse sets a new listener on the shared hideAnimation, replacing
                     // the previous one. The listener still gets onAnimationEnd because the
                     // animation runs on later frames.
                     hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                         @Override
                         public void onAnimationStart(Animation animation) {

                         }

                         @Override
                         public void onAnimationEnd(Animation animation) {
                             selectedListContainer.setVisibility(View.GONE);
                             // Width is in raw pixels, so the collapsed window is 100 px wide and
                             // only as tall as its content.
                             layoutParams.width = 100;
                             layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                             windowManager.updateViewLayout(overlayView, layoutParams);
                         }

                         @Override
                         public void onAnimationRepeat(Animation animation) {

                         }
                     });
                 }
                 else {

                     // Expand: the window grows to full height before the show animation starts,
                     // so the list has room while it animates in.
                     layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                     layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                     windowManager.updateViewLayout(overlayView, layoutParams);
                     selectedListContainer.setAnimation(showAnimation);
                     showHideMenuButton.setAnimation(showAnimation);
                     selectedListContainer.startAnimation(showAnimation);
                     showHideMenuButton.startAnimation(showAnimation);
                     selectedListContainer.setVisibility(View.VISIBLE);
                 }
             break;
            }
        }


        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means the service can only be started, not bound.
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();

            setupOverlay();
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            // The settings screen removes the overlay before it stops the service; any other stop
            // removes it here.
            if (overlayView.getParent() != null) {
                windowManager.removeView(overlayView);
            }

            // Writes the count, then the name and package for each index. Keys left over from a
            // longer earlier list stay in the file. For example, after 5 saved apps and now 3,
            // appName_3 and appName_4 remain, but setupOverlay reads only indices 0 to 2.
            prefsEditor = prefs.edit();

            prefsEditor.putString("saveAppsSize", String.valueOf(AppRegistry.selectedApps.size()));

            for (int i = 0; i < AppRegistry.selectedApps.size(); i++) {
                prefsEditor.putString("appName_" + i, AppRegistry.selectedApps.get(i).getName());
                prefsEditor.putString("appPackageName_" + i, AppRegistry.selectedApps.get(i).getPackageName());
            }
            // commit writes synchronously, so the data is stored before the service finishes
            // stopping.
            prefsEditor.commit();
        }


        @Override
        public void onTaskRemoved(Intent rootIntent) {
            // Runs when the user removes the app's task. Unlike onDestroy, it also saves the theme
            // and speed that setupOverlay reads back.
            super.onTaskRemoved(rootIntent);
                    prefsEditor = prefs.edit();

            prefsEditor.putString("saveAppsSize", String.valueOf(AppRegistry.selectedApps.size()));
            prefsEditor.putString("intSelectedTheme", String.valueOf(SettingActivity.themePosition));
            prefsEditor.putString("intSpeedOfAnimation", String.valueOf(SettingActivity.speedIndex));

            for (int i = 0; i < AppRegistry.selectedApps.size(); i++) {
                prefsEditor.putString("appName_" + i, AppRegistry.selectedApps.get(i).getName());
                prefsEditor.putString("appPackageName_" + i, AppRegistry.selectedApps.get(i).getPackageName());
            }
            prefsEditor.commit();
        }

        /**
         * Lists every activity matching MAIN and LAUNCHER, so an app with two launcher activities
         * gets two entries with the same package. allApps order matches grid positions, which the
         * grid click listener indexes directly.
         */
        private void loadInstalledApps() {
            AppRegistry.allApps = new ArrayList<>();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager manager = getApplicationContext().getPackageManager();
            List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
            for (int i = 0; i < list.size(); i++) {
                AppRegistry.allApps.add(new AppInfo(String.valueOf(list.get(i).loadLabel(getPackageManager())), list.get(i).loadIcon(getPackageManager()),list.get(i).activityInfo.packageName));
            }
            installedAdapter = new InstalledAppsAdapter(AppRegistry.allApps, this.getApplicationContext());
            installedAppsGrid.setAdapter(installedAdapter);
        }

        private void setupOverlay
        () {
            // The list is cleared before loading, so restoring never stacks on entries from an
            // earlier run.
            AppRegistry.selectedApps.clear();
            prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            AppRegistry.selectionMode = true;
            // On first run the count defaults to "0", giving an empty list.
            for (int i = 0; i < Integer.parseInt(prefs.getString("saveAppsSize", "0")); i++) {
                try {
                    // A saved package that is no longer installed makes getApplicationIcon throw
                    // NameNotFoundException. That entry is skipped, so the restored list can be
                    // shorter than the saved count.
                    AppRegistry.selectedApps.add(new AppInfo(prefs.getString("appName_" + i, ""), getPackageManager().getApplicationIcon(prefs.getString("appPackageName_" + i, "")), prefs.getString("appPackageName_" + i, "")));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Missing values default to 0, which gives 300 ms animations on a fresh install.
            SettingActivity.themePosition = Integer.parseInt(prefs.getString("intSelectedTheme","0"));
            SettingActivity.speedIndex = Integer.parseInt(prefs.getString("intSpeedOfAnimation","0"));
            showAnimation =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_anim);
            hideAnimation =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_anim);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            overlayView = inflater.inflate(R.layout.multi_window_service_layout, null);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            int LAYOUT_FLAG;
            // From API 26 on, overlays must use TYPE_APPLICATION_OVERLAY; older releases use
            // TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            }

            // NOT_FOCUSABLE keeps key input with the app below. NOT_TOUCH_MODAL lets touches
            // outside the panel reach windows behind it. The panel starts full height and
            // wrap-content wide.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.RGBA_8888);
            // Pins the panel to the left screen edge, centred vertically.
            layoutParams.gravity =  Gravity.CENTER_VERTICAL | Gravity.LEFT;
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            showHideMenuButton = overlayView.findViewById(R.id.ivShowHideMenu);
            showHideMenuButton.setOnClickListener(this);
            selectedListContainer = overlayView.findViewById(R.id.llMainSelectedListContainer);
            installedAppContainer = overlayView.findViewById(R.id.llInstalledAppContainer);
            AppRegistry.load();
            showHideAppListButton = overlayView.findViewById(R.id.ivHideShowAppListSelector);
            showHideAppListButton.setOnClickListener(this);

            doneSelectionButton = overlayView.findViewById(R.id.ivDoneSelection);
            doneSelectionButton.setOnClickListener(this);

            backForSelectionButton = overlayView.findViewById(R.id.ivBackForSelection);
            backForSelectionButton.setOnClickListener(this);

            settingButton = overlayView.findViewById(R.id.ivSetting);
            settingButton.setOnClickListener(this);

            //Setup the list view to host the list of selected apps
            selectedAppsList = overlayView.findViewById(R.id.lvSelectedApps);
            //long-click listener that shows the remove buttons of the selected apps
            selectedAppsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Entering remove mode shows the back button and the remove icon on every row.
                    backForSelectionButton.setVisibility(View.VISIBLE);
                    AppRegistry.selectionMode = false;
                    for (int i = 0; i < AppRegistry.selectedApps.size(); i++) {
                        getViewAtPosition(i, selectedAppsList).findViewById(R.id.ivRemove).setVisibility(View.VISIBLE);
                    }
                    // Returning true consumes the long press, so the item click listener does not
                    // also fire.
                    return true;
                }
            });

            selectedAdapter = new SelectedAppsAdapter(AppRegistry.selectedApps, this.getApplicationContext());

            selectedAppsList.setAdapter(selectedAdapter);
            selectedAppsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    //open the selected app and hide the selected apps list
                    Intent intent = getPackageManager().getLaunchIntentForPackage(AppRegistry.selectedApps.get(position).getPackageName());
                    // An app that was uninstalled or has no launcher activity has no launch intent.
                    if (intent == null) {
                        Toast.makeText(getApplicationContext(), "App can't be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startActivity(intent);
                    // A fresh animation is used here, so the shrink listener on the shared
                    // hideAnimation is not replaced. The list hides, but the window keeps its
                    // expanded size.
                    Animation launchHideAnimation =  AnimationUtils.loadAnimation(MultiWindowService.this, R.anim.hide_anim);
                    showHideMenuButton.setAnimation(launchHideAnimation);
                    showHideMenuButton.startAnimation(launchHideAnimation);
                    installedAppContainer.setVisibility(View.GONE);
                    selectedListContainer.setAnimation(launchHideAnimation);
                    selectedListContainer.startAnimation(launchHideAnimation);
                    launchHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            selectedListContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });
            installedAppsGrid = overlayView.findViewById(R.id.gvListOfApps);
            installedAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Duplicates are detected by label, not package, so two different apps with
                    // the same label cannot both be added.
                    String addedAppName = AppRegistry.allApps.get(position).getName();
                    int repeatedAppCount = 0;
                    if (AppRegistry.selectedApps.size() == 0){
                        AppRegistry.selectedApps.add(AppRegistry.allApps.get(position));
                    }
                    else {
                        for (int i = 0; i < AppRegistry.selectedApps.size(); i++) {
                            if (AppRegistry.selectedApps.get(i).getName().equals(addedAppName)) {
                                repeatedAppCount++;
                            }
                        }

                        if (repeatedAppCount >= 1) {

                            // The click already runs on the main thread, so posting only delays
                            // the toast until this handler returns.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(getApplicationContext(), "App is already in the list", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Returning early skips the adapter rebuild, since the list is
                            // unchanged.
                            return;
                        }
                        else{
                            AppRegistry.selectedApps.add(AppRegistry.allApps.get(position));
                        }
                    }
                    // A new adapter is built on every add, which also resets the list's view
                    // state.
                    selectedAdapter = new SelectedAppsAdapter(AppRegistry.selectedApps, MultiWindowService.this.getApplicationContext());
                    selectedAppsList.setAdapter(selectedAdapter);
                    selectedAdapter.notifyDataSetChanged();
                }
            });
            // The window is added only after all views and listeners are wired. onDestroy removes
            // it.
            windowManager.addView(overlayView, layoutParams);

        }

        /**
         * Maps a list position to a child view. For example, with the first visible position 4 and
         * 6 children, positions 4 to 9 are visible, so position 7 returns child 3. Position 2
         * falls outside that range and gets a new view from the adapter that is not attached to
         * the list.
         */
        public View getViewAtPosition(int position, ListView listView) {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
            if (position < firstListItemPosition || position > lastListItemPosition) {
                return listView.getAdapter().getView(position, null, listView);
            } else {
                final int childIndex = position - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        }
    }
