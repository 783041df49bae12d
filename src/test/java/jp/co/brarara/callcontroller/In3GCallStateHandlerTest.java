package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class In3GCallStateHandlerTest {
    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void phoneCallPutsCallIntoThe3GStateAndOut() throws Exception {
        AppHost.grantPermissions();
        CallService service = AppHost.startCallService().get();
        AppHost.wifi(true);
        AppHost.run(50);
        // The state the service sets once a SIP call is connected.
        service.setServiceState(ServiceState.ONCALL, CallConstants.Result.SUCCESSFUL);

        ShadowTelephonyManager phone =
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(ServiceState.IN3GCALL, service.getServiceState());

        // The phone call ends. Only the state was set, so the SIP library holds no connected call:
        // nothing is restored and the service takes the state of what runs, no SIP service.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ServiceState.STOPPED, service.getServiceState());
    }
}
