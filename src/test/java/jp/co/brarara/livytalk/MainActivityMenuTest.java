/*
 * Drives MainActivity's options menu under Robolectric. AppHost grants the permissions, starts
 * CallService and launches the app before each check, and tears it all down afterwards. The help
 * items are judged by the view intents they start, and the settings item by the list it shows and
 * by the toast on a second tap. The quit item is judged by its confirmation dialog, after which
 * the activity must be finishing, CallService stopped and the call controller INVALID.
 */
package jp.co.brarara.livytalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallService;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityMenuTest {
    /**
     * Set by start(), which each test calls first.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        // Closes every activity AppHost launched and destroys the service, so the next test starts
        // with no leftover state.
        AppHost.stop();
    }

    private void start() throws Exception {
        AppHost.grantPermissions();
        AppHost.startCallService();
        activity = (MainActivity) AppHost.launch().get();
        // Lets the main looper run for about 300 ms of real time, so the work posted at launch is
        // done before any menu click.
        AppHost.run(300);
        // Drops the intents started during launch, so getNextStartedActivity below returns only
        // what a menu click starts.
        shadowOf(activity).clearNextStartedActivities();
    }

    @Test
    public void helpPagesAndSettings() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.menu_help_guide);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/livytalk/guide.html", page.getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_help_faq);
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/livytalk/faq.html", page.getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertNotNull(activity.findViewById(R.id.setting_listview));
        // A second tap while the settings list is shown must not open it again; the activity
        // answers with a toast instead.
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals("Settings are already open.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quitCleansUpTheServiceAndEnds() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.menu_finish);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit the app? Calls can no longer come in.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive click's cleanup runs on the looper, so it is given 100 ms before the
        // asserts.
        AppHost.run(100);
        assertTrue(activity.isFinishing());
        // The application's shadow records stopService calls; the next one recorded must name
        // CallService.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(CallService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(ControllerState.INVALID, activity.getCallController().getCallControllerState());
    }
}
