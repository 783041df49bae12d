/*
 * Starts the call service and the main screen with Wi-Fi up, then checks that a refused licence
 * shows on every layer. The layers are a toast with the refusal text, an ERROR trial state in the
 * controller, the service held in AUTHENTICATING_AT_INITIALIZATION and a registration label
 * reading Not connected.
 */
package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import jp.co.brarara.livytalk.MainActivity;
import jp.co.brarara.livytalk.R;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseeTest {
    @After
    public void tearDown() {
        // Stops the host after each test so the next test starts without the service or activity
        // from this one.
        AppHost.stop();
    }

    @Test
    public void licenceCheckAtStartIsRefused() throws Exception {
        AppHost.grantPermissions();
        AppHost.wifi(true);
        CallService svc = AppHost.startCallService().get();
        MainActivity main = (MainActivity) AppHost.launch().get();
        // The licence answer arrives asynchronously, so the host runs for 500 ms before the toast
        // and states are read.
        AppHost.run(500);
        assertEquals("No licence can be issued to this copy.", ShadowToast.getTextOfLatestToast());
        assertEquals(CallConstants.LicenseState.ERROR, main.getCallController().getTrialState());
        assertEquals(ServiceState.AUTHENTICATING_AT_INITIALIZATION, svc.getServiceState());
        assertEquals("Not connected", ((TextView) main.findViewById(R.id.register_text)).getText().toString());
    }
}
