/*
 * Answers an incoming sipp call and then drives the device's telephony call state through
 * Robolectric's TelephonyManager shadow. Going off-hook moves the service into IN3GCALL, while the
 * call screen keeps showing Talking. Going back to idle returns the service to ONCALL.
 */
package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;
import jp.co.brarara.livytalk.CallActivity;
import jp.co.brarara.livytalk.R;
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
        CallHost.stopPeers();
    }

    @Test
    public void phoneCallPutsTheRunningCallIntoThe3GStateAndBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CallHost.peer("server", 5470);
        AppHost.grantPermissions();
        CallService svc = AppHost.startCallService().get();
        CallHost.register(svc, 5470, 5460);
        // A caller who stays until hung up; the user answers.
        CallHost.peer("caller_long", 5480, "-m", "1", "-s", "100", "127.0.0.1:5460", "-key", "ear", "6490");
        assertTrue(CallHost.until(5000, () -> svc.getServiceState() == ServiceState.RINGING));
        AppHost.run(100);
        CallActivity call = AppHost.start(CallActivity.class, shadowOf(app).getNextStartedActivity()).get();
        assertTrue(CallHost.until(3000, () -> call.findViewById(R.id.button_connect) != null));
        call.findViewById(R.id.button_connect).performClick();
        assertTrue(CallHost.until(3000, () -> svc.getServiceState() == ServiceState.ONCALL
                && CallHost.shows(call, "Talking")));

        // A phone call of the device holds the SIP call; its end gives the call back.
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        // The state is asserted without running the looper, so the service must react to the
        // telephony change synchronously.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(ServiceState.IN3GCALL, svc.getServiceState());
        AppHost.run(100);
        // The call screen is not switched away while the device's phone call holds the SIP call.
        assertTrue(CallHost.shows(call, "Talking"));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Returning to ONCALL is awaited instead of asserted at once, as it may take looper steps.
        assertTrue(CallHost.until(3000, () -> svc.getServiceState() == ServiceState.ONCALL));
    }
}
