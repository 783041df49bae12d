package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.CallLog;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;
import jp.co.brarara.livytalk.CallActivity;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidCallServiceTest {
    private ServiceController<AndroidCallService> mTelecom;

    @After
    public void tearDown() {
        if (mTelecom != null) {
            mTelecom.destroy();
        }
        AppHost.stop();
        CallHost.stopPeers();
    }

    @Test
    public void callsReachTelecomWhichAnswersHangsUpAndRejects() throws Exception {
        CallHost.peer("server", 5574);
        AppHost.grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        CallService svc = AppHost.startCallService().get();
        CallHost.register(svc, 5574, 5564);
        // The system's telecom takes every call request to the app's AndroidCallService.
        TelecomManager manager = app.getSystemService(TelecomManager.class);
        ShadowTelecomManager telecom = shadowOf(manager);
        mTelecom = Robolectric.buildService(AndroidCallService.class).create();
        telecom.setConnectionService(mTelecom.get());
        telecom.setCallRequestMode(ShadowTelecomManager.CallRequestMode.ALLOW_ALL);

        // Hanako calls from 200: telecom rings on the app's self-managed account, and so does the app's screen.
        Process caller = CallHost.peer("caller_long", 5580, "-m", "1", "-s", "100", "127.0.0.1:5564", "-key", "ear", "6590");
        assertTrue(CallHost.until(3000, () -> svc.getServiceState() == ServiceState.RINGING));
        assertTrue(manager.getSelfManagedPhoneAccounts().contains(telecom.getOnlyIncomingCall().phoneAccount));
        Connection incoming = ReflectionHelpers.getField(mTelecom.get(), "mConnection");
        assertEquals(Connection.STATE_RINGING, incoming.getState());
        assertEquals("Hanako", incoming.getCallerDisplayName());
        assertEquals("tel:200", incoming.getAddress().toString());
        CallActivity call = AppHost.start(CallActivity.class, shadowOf(app).getNextStartedActivity()).get();

        // Telecom answers: the caller gets 200, and the call talks in telecom and on the app's screen.
        incoming.onAnswer();
        assertTrue(CallHost.until(3000, () -> CallHost.shows(call, "Talking")));
        assertEquals(Connection.STATE_ACTIVE, incoming.getState());

        // Telecom hangs up: the caller gets BYE (its scenario ends well) and the row is a received call.
        incoming.onDisconnect();
        assertTrue(CallHost.until(3000, () -> !caller.isAlive()));
        assertEquals(0, caller.exitValue());
        assertEquals(DisconnectCause.LOCAL, incoming.getDisconnectCause().getCode());
        assertTrue(CallHost.until(3000, call::isFinishing));
        assertTrue(CallHost.history().get(0).startsWith("200 " + CallLog.Calls.INCOMING_TYPE + " "));

        // The next caller rings; telecom answers and the far phone hangs up a second later: telecom's
        // connection ends as the far end's, and the app plays its busy tone (no second hang-up).
        CallHost.caller(5581, 5564);
        assertTrue(CallHost.until(3000, () -> svc.getServiceState() == ServiceState.RINGING));
        Connection answered = ReflectionHelpers.getField(mTelecom.get(), "mConnection");
        answered.onAnswer();
        assertTrue(CallHost.until(4000, () -> answered.getState() == Connection.STATE_DISCONNECTED));
        assertEquals(DisconnectCause.REMOTE, answered.getDisconnectCause().getCode());
        assertEquals(TonePlayer.Tone.BT, CallHost.impl(svc).getTone().getCurrentTone());

        // One more caller; telecom rejects it and the caller gets its final answer.
        Process next = CallHost.caller(5582, 5564);
        assertTrue(CallHost.until(3000, () -> svc.getServiceState() == ServiceState.RINGING));
        Connection rejected = ReflectionHelpers.getField(mTelecom.get(), "mConnection");
        rejected.onReject();
        assertTrue(CallHost.until(3000, () -> !next.isAlive()));
        assertEquals(DisconnectCause.REJECTED, rejected.getDisconnectCause().getCode());
        assertEquals(ServiceState.READY, svc.getServiceState());
    }
}
