/*
 * Robolectric tests for the settings screen. They cover the toggle that starts and stops the bar,
 * the spinner that sets the animation speed, the theme dialog and the back link. Starting the
 * service through the toggle only queues an intent, so the tests create the bar themselves and
 * read MultiWindowService's static views, animations and window manager. Overlay permission is
 * granted before each test unless a test revokes it.
 */
package tordatia.splitscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import tordatia.splitscreen.Activity.SettingActivity;
import tordatia.splitscreen.MultiWindowService.MultiWindowService;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static boolean barIsUp() {
        // The bar counts as up while its overlay view is among the views the window-manager shadow
        // holds.
        ShadowWindowManagerImpl windows = Shadow.extract(MultiWindowService.windowManager);
        return windows.getViews().contains(MultiWindowService.overlayView);
    }

    private static MultiWindowService startBar() {
        // Creates a new service; its static fields then point at this bar.
        return Robolectric.buildService(MultiWindowService.class).create().get();
    }

    private static int backgroundOf(View view) {
        // Returns the drawable resource a view's background was made from, for comparison with the
        // theme thumbnails.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void toggleStartsAndStopsTheBar() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        // Turning the toggle on only queues a start intent, so the test creates the bar itself to
        // get an overlay.
        settings.serviceToggle.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MultiWindowService.class.getName(), started.getComponent().getClassName());
        startBar();
        assertTrue(barIsUp());

        // Turning it off removes the overlay and stops the service.
        settings.serviceToggle.performClick();
        assertFalse(barIsUp());
        assertEquals(MultiWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The toggle is turned on again and the queued start is cleared. A new settings screen
        // must then queue a start by itself, because the toggle is still on.
        settings.serviceToggle.performClick();
        shadowOf(app).clearStartedServices();
        controller.pause();
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals(MultiWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Without permission, a click must open the overlay settings screen instead of stopping
        // the bar, and it must leave the toggle checked.
        ShadowSettings.setCanDrawOverlays(false);
        settings.serviceToggle.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(app).getNextStoppedService());
        assertTrue(settings.serviceToggle.isChecked());
    }

    @Test
    public void speedSetsBothAnimationsAndOutlivesTheBar() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        long[] durations = {300, 500, 1000};
        // Spinner indexes 0, 1 and 2 must give 300, 500 and 1000 ms to both animations. idle
        // delivers the selection callback that the spinner posts.
        for (int i = 0; i < 3; i++) {
            settings.animationSpinner.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(durations[i], MultiWindowService.showAnimation.getDuration());
            assertEquals(durations[i], MultiWindowService.hideAnimation.getDuration());
        }
        // Index 0 is set directly, but a new bar reads the saved index back, so 2 stands.
        SettingActivity.speedIndex = 0;
        startBar();
        assertEquals(2, SettingActivity.speedIndex);
    }

    @Test
    public void themeIsCheckedSavedAndAppliedToTheBar() {
        // A bar is started first, so picking a theme has containers to restyle.
        startBar();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.themeLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gvTheme);
        // Idling lets the grid lay out its six cells before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, grid.getChildCount());

        // Picking cell 3 should tick only that cell and put thumb3 behind both containers.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        for (int i = 0; i < 6; i++) {
            View checkBox = grid.getChildAt(i).findViewById(R.id.cbIsSelected);
            assertEquals(i == 3, checkBox.getVisibility() == View.VISIBLE);
        }
        assertEquals(R.drawable.thumb3, backgroundOf(MultiWindowService.selectedListContainer));
        assertEquals(R.drawable.thumb3, backgroundOf(MultiWindowService.installedAppContainer));

        // The static index is reset, but a new bar must load the saved theme 3 again.
        SettingActivity.themePosition = 0;
        startBar();
        assertEquals(R.drawable.thumb3, backgroundOf(MultiWindowService.selectedListContainer));
    }

    @Test
    public void backClosesSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The back link should finish the settings screen.
        settings.findViewById(R.id.llBackForMain2Activity).performClick();
        assertTrue(settings.isFinishing());
    }
}
