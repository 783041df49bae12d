/*
 * Checks what MainActivity shows at start: a menu bar of four entries, the registration status,
 * and a contact list filtered by the search box. A second test covers a launch with no permissions
 * granted, where the list stays empty until the permission request is answered. Contacts are added
 * through AppHost.contacts(), which registers the provider on first use, so entries added before
 * launch are the ones the activity reads.
 */
package jp.co.brarara.livytalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void startShowsMenuStatusAndContactsFilteredByName() throws Exception {
        // Two contacts, so the filter "jo" below can tell them apart: it occurs only in "Jones".
        AppHost.contacts().add("Alice Smith", null, null, null, "0311112222");
        AppHost.contacts().add("Bob Jones", null, null, null, "0322223333");
        AppHost.grantPermissions();
        AppHost.startCallService();
        MainActivity activity = (MainActivity) AppHost.launch().get();
        AppHost.run(300);

        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.menu)).getChildCount());
        assertEquals("Not connected",
                ((TextView) activity.findViewById(R.id.register_text)).getText().toString());
        ListView list = activity.findViewById(R.id.main_listview);
        assertEquals(2, list.getChildCount());

        ((EditText) activity.findViewById(R.id.main_edittext)).setText("jo");
        // The filtering runs through the looper, so the list is read again only after the looper
        // has run.
        AppHost.run(300);
        assertEquals(1, list.getChildCount());
        assertEquals("Bob Jones", ((TextView) list.getChildAt(0).findViewById(R.id.contacts_name))
                .getText().toString());
    }

    @Test
    public void grantingTheStartPermissionRequestShowsTheContacts() throws Exception {
        AppHost.contacts().add("Alice Smith", null, null, null, "0311112222");
        // Exact alarms are reported as not allowed, so the last start-up prompt is the one for
        // them; with no permissions granted before launch, the list starts empty.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        AppHost.startCallService();
        MainActivity activity = (MainActivity) AppHost.launch().get();
        AppHost.run(300);
        assertEquals(0, ((ListView) activity.findViewById(R.id.main_listview)).getChildCount());

        // The last prompt, for exact alarms, leads to their settings.
        shadowOf(activity).clearNextStartedActivities();
        // The latest dialog is the exact-alarm prompt; its positive button must open the system's
        // exact-alarm settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(50);
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                shadowOf(activity).getNextStartedActivity().getAction());

        // The user grants what the app asked for at its start.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting on the shadow first makes later permission checks agree with the result handed
        // to the activity below.
        AppHost.grantPermissions();
        // new int[n] is filled with zeros, and 0 is PackageManager.PERMISSION_GRANTED, so this
        // reports every requested permission as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        AppHost.run(300);
        assertEquals(1, ((ListView) activity.findViewById(R.id.main_listview)).getChildCount());
    }
}
