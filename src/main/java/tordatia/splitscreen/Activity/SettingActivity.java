/*
 * Runs the settings screen for MultiWindowService. A toggle starts and stops the service, a
 * spinner sets the length of the service's show and hide animations, and a grid dialog picks a
 * theme. It shares state with the service through static fields on both classes and through two
 * SharedPreferences files: this screen's own file keeps the toggle state, and the service's file
 * keeps the speed and theme. initViews restores the toggle and restarts the service if it was
 * saved as on, and onPause writes the toggle state back.
 */
package tordatia.splitscreen.Activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import tordatia.splitscreen.MultiWindowService.MultiWindowService;
import tordatia.splitscreen.R;

import java.util.ArrayList;

import unnamed.AppRegistry;
import unnamed.BaseActivity;
import unnamed.ThemeAdapter;
import unnamed.ThemeItem;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the toggle listener and later screens share it; onCreate sets it from the
     * system's list of running services, not from the saved preference.
     */
    public static boolean serviceRunning;
    /**
     * Spinner position 0 to 2, mapped to animation lengths in initViews and saved as
     * "intSpeedOfAnimation".
     */
    public static int speedIndex = 0;
    /**
     * Used both as this screen's preferences file name and as the key for the saved toggle state.
     */
    public static String prefsName = "START_OR_STOP";
    /**
     * Index into themeItems of the last theme picked; it is saved as a string under
     * "intSelectedTheme".
     */
    public static int themePosition = 0;
    public LinearLayout themeLayout, backLayout;
    public Spinner animationSpinner;
    public ToggleButton serviceToggle;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public ArrayList<ThemeItem> themeItems;

    /**
     * List order defines the theme positions saved as intSelectedTheme, so reordering changes what
     * saved positions mean. Clearing first avoids duplicates if this runs again.
     */
    public final void initThemeItems() {
        themeItems.clear();

        themeItems.add(new ThemeItem(R.drawable.thumb0));
        themeItems.add(new ThemeItem(R.drawable.thumb1));
        themeItems.add(new ThemeItem(R.drawable.thumb2));
        themeItems.add(new ThemeItem(R.drawable.thumb3));
        themeItems.add(new ThemeItem(R.drawable.thumb4));
        themeItems.add(new ThemeItem(R.drawable.thumb5));

    }

    /**
     * Static accessors used by the anonymous listeners to reach this instance's fields.
     */
    public static ToggleButton getServiceToggle(SettingActivity s){
        return s.serviceToggle;
    }

    public static Spinner getAnimationSpinner(SettingActivity s){
        return s.animationSpinner;
    }

    public static SharedPreferences.Editor getPreferencesEditor(SettingActivity s){
        return s.preferencesEditor;
    }

    /**
     * Replaces the stored editor and returns the new one.
     */
    public static SharedPreferences.Editor setPreferencesEditor(SettingActivity s, SharedPreferences.Editor editor){
        s.preferencesEditor = editor;
        return s.preferencesEditor;
    }

    public static SharedPreferences getPreferences(SettingActivity s){
        return s.preferences;
    }

    public static ArrayList<ThemeItem> getThemeItems(SettingActivity s){
        return s.themeItems;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBackForMain2Activity:
                onBackPressed();
                break;
            case R.id.llSelectTheme:
                // Each click builds a new dialog and adapter over the same themeItems list.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.app_theme_dialog);
                final GridView themeGrid = dialog.findViewById(R.id.gvTheme);
                themeGrid.setAdapter(new ThemeAdapter(themeItems, this));

                themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                        CheckBox cb = null;
                        themePosition = position;

                        // Marks the checkbox of every item whose drawable id matches the picked
                        // one and hides all others. Because the six thumbnails are distinct
                        // drawables, only the picked position ends up checked.
                        for (
                                int i = 0;
                                i < getThemeItems(SettingActivity.this).size(); i++) {

                            if (getThemeItems(SettingActivity.this).get(position).getResId() == getThemeItems(SettingActivity.this).get(i).getResId()) {

                                // For a position scrolled out of view, getThemeView returns a
                                // newly built view, so the change to its checkbox is not shown on
                                // screen.
                                cb = getThemeView(i, themeGrid).findViewById(R.id.cbIsSelected);
                                cb.setVisibility(View.VISIBLE);
                                cb.setChecked(true);
                            } else {
                                cb = getThemeView(i, themeGrid).findViewById(R.id.cbIsSelected);
                                cb.setVisibility(View.GONE);
                                cb.setChecked(false);
                            }
                        }

                        // Opens the service's preferences file itself if the service has not set
                        // the static prefs yet.
                        if (MultiWindowService.prefs == null || MultiWindowService.prefsEditor == null) {
                            MultiWindowService.prefs = getSharedPreferences(MultiWindowService.prefsName, MODE_PRIVATE);
                            MultiWindowService.prefsEditor = MultiWindowService.prefs.edit();
                        }

                        MultiWindowService.prefsEditor = MultiWindowService.prefs.edit();
                        // Stored as text, for example position 3 is saved as "3".
                        MultiWindowService.prefsEditor.putString("intSelectedTheme", String.valueOf(themePosition));
                        // commit writes synchronously, so the value is saved before
                        // AppRegistry.refresh runs.
                        MultiWindowService.prefsEditor.commit();
                        AppRegistry.refresh();

                    }
                });

                dialog.create();
                dialog.show();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        initViews();

        // Overrides the "" set in initViews, so the toggle shows only its background drawable.
        serviceToggle.setText(" ");

        serviceRunning = isServiceRunning();

        if (isServiceRunning()) {
            serviceToggle.setBackgroundResource(R.drawable.on);
        } else
            serviceToggle.setBackgroundResource(R.drawable.off);

        serviceToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // When permission is missing this click only opens the settings screen and undoes
                // the toggle's flip. The user must tap the toggle again afterwards.
                if (checkOverlayPermission()) {

                    // Decides start or stop from serviceRunning, not from the toggle's checked
                    // state.
                    if (!serviceRunning) {
                        serviceRunning = true;
                        getServiceToggle(SettingActivity.this).setText(" ");
                        getServiceToggle(SettingActivity.this).setBackgroundResource(R.drawable.on);
                        startService(new Intent(SettingActivity.this, MultiWindowService.class));

                    } else {
                        getServiceToggle(SettingActivity.this).setText(" ");
                        serviceRunning = false;
                        getServiceToggle(SettingActivity.this).setBackgroundResource(R.drawable.off);
                        // Uses the service's static windowManager and overlayView to take the
                        // overlay off screen before stopping the service.
                        MultiWindowService.windowManager.removeView(MultiWindowService.overlayView);
                        stopService(new Intent(SettingActivity.this, MultiWindowService.class));

                    }
                } else {
                    // Flips the toggle back, undoing the flip the click itself made while the
                    // permission screen is open.
                    getServiceToggle(SettingActivity.this).toggle();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves isChecked as "true" or "false"; initViews reads it back with Boolean.parseBoolean.
        preferencesEditor = preferences.edit();
        preferencesEditor.putString("START_OR_STOP", String.valueOf(serviceToggle.isChecked()));
        preferencesEditor.commit();
    }

    public final void initViews() {

        // Must exist before initThemeItems fills it and before the theme dialog's adapter reads
        // it.
        themeItems = new ArrayList<>();

        animationSpinner = findViewById(R.id.spAnimationSpeed);
        // Restores the speed from the static field, which the service fills from its preferences
        // when it starts.
        animationSpinner.setSelection(speedIndex);

        // Loads the service's static animations if they are still null, then sets both lengths: 0
        // gives 300 ms, 1 gives 500 ms and 2 gives 1000 ms. Any other index leaves the lengths
        // unchanged. The index is then saved to the service's preferences file.
        animationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (MultiWindowService.showAnimation == null) {
                    MultiWindowService.showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_anim);
                }

                if (MultiWindowService.hideAnimation == null) {
                    MultiWindowService.hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_anim);
                }

                getAnimationSpinner(SettingActivity.this).setSelection(i);
                speedIndex = i;
                switch (i) {
                    case 0:
                        MultiWindowService.hideAnimation.setDuration(300);
                        MultiWindowService.showAnimation.setDuration(300);
                        break;
                    case 1:
                        MultiWindowService.hideAnimation.setDuration(500);
                        MultiWindowService.showAnimation.setDuration(500);
                        break;
                    case 2:
                        MultiWindowService.hideAnimation.setDuration(1000);
                        MultiWindowService.showAnimation.setDuration(1000);
                        break;
                }

                // A new editor is taken from the service's file on each selection and committed
                // synchronously.
                setPreferencesEditor(SettingActivity.this, getSharedPreferences(MultiWindowService.prefsName, MODE_PRIVATE).edit());
                getPreferencesEditor(SettingActivity.this).putString("intSpeedOfAnimation", String.valueOf(speedIndex));
                getPreferencesEditor(SettingActivity.this).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        themeLayout = findViewById(R.id.llSelectTheme);
        themeLayout.setOnClickListener(this);

        backLayout = findViewById(R.id.llBackForMain2Activity);
        backLayout.setOnClickListener(this);

        serviceToggle = findViewById(R.id.tbStartStopService);

        // This screen's own file, separate from the one the service uses.
        preferences = getSharedPreferences(prefsName, MODE_PRIVATE);

        serviceToggle.setChecked(Boolean.parseBoolean(preferences.getString("START_OR_STOP", "false")));

        // When the saved state is "true", the service is started on every creation of this screen.
        // A missing value defaults to "false".
        if (Boolean.parseBoolean(preferences.getString("START_OR_STOP", "false"))) {
            serviceToggle.setChecked(true);
            serviceToggle.setText("");
            startService(new Intent(this, MultiWindowService.class));
        } else {
            serviceToggle.setChecked(false);
            serviceToggle.setText("");
        }


        initThemeItems();
    }



    /**
     * Same rule as in MainActivity but without a dialog: when overlays are not allowed, it opens
     * the system overlay screen with request code 10101 and returns false.
     */
    public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (Settings.canDrawOverlays(this)) {
            return true;
        } else {
            final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 10101);
        }
        return false;
    }

    public final boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on how many running services are returned, so the whole
        // list is searched by class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MultiWindowService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Returns the on-screen child for the position, or a newly built view when it is scrolled out.
    public View getThemeView(int position, GridView gridView) {
        final int firstListItemPosition = gridView.getFirstVisiblePosition();
        // For example, with the first visible position at 4 and 3 children, positions 4 to 6 are
        // on screen. Position 5 maps to child 1, and position 2 gets a new view from the adapter.
        final int lastListItemPosition = firstListItemPosition + gridView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return gridView.getAdapter().getView(position, null, gridView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return gridView.getChildAt(childIndex);
        }
    }
}
