/*
 * Registers with a scripted peer, waits for the controller to reach IDLE and opens the licence
 * dialog from the settings list. Both billing actions in that dialog fail here: a new purchase
 * ends in error E070 and a restore in E073, each shown as a toast. openLicence checks that the
 * first settings row still reads Licence: unknown, and the dialog is opened afresh before the
 * restore.
 */
package jp.co.brarara.livytalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallHost;
import jp.co.brarara.callcontroller.CallService;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {
    @After
    public void tearDown() {
        AppHost.stop();
        CallHost.stopPeers();
    }

    /** Taps the settings' licence row and returns the licence dialog. */
    private static AlertDialog openLicence(MainActivity main) throws Exception {
        ListView list = main.findViewById(R.id.setting_listview);
        // The licence row must be at position 0 with its title still unknown; the click passes a
        // null view.
        assertEquals("Licence: unknown", ((SettingArrayItem) list.getItemAtPosition(0)).mTitle);
        list.performItemClick(null, 0, 0);
        AppHost.run(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void purchaseAndRestoreAnswerUnpaid() throws Exception {
        CallHost.peer("server", 5370);
        AppHost.grantPermissions();
        CallService svc = AppHost.startCallService().get();
        MainActivity main = (MainActivity) AppHost.launch().get();
        // Purchases are offered once registered, which begins behind the licence check.
        CallHost.register(svc, 5370, 5360);
        // Purchases are offered only once registered, so the test waits up to 5000 ms for the
        // controller to reach IDLE.
        assertTrue(CallHost.until(5000, () -> main.getCallController().getCallControllerState() == ControllerState.IDLE));
        shadowOf(main).clickMenuItem(R.id.menu_settings);

        AlertDialog licence = openLicence(main);
        // The dialog's state label agrees with the row title and reads Unknown.
        assertEquals("Unknown", ((TextView) licence.findViewById(R.id.license_state)).getText().toString());
        licence.findViewById(R.id.new_purchase).performClick();
        AppHost.run(100);
        // Each billing action reports its failure as a toast carrying an error code and text.
        assertEquals("E070 : Purchases are not supported.", ShadowToast.getTextOfLatestToast());

        openLicence(main).findViewById(R.id.restore_purchase).performClick();
        AppHost.run(100);
        assertEquals("E073 : Could not restore the purchase.", ShadowToast.getTextOfLatestToast());
    }
}
