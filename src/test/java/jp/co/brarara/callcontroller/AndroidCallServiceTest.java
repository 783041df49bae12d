package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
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
    }

    @Test
    public void telecomCallsCarryCallerAndEndingReachesCallController() throws Exception {
        AppHost.grantPermissions();
        CallService service = AppHost.startCallService().get();
        AppHost.wifi(true);
        AppHost.run(50);
        // A SIP call is connected: the address the SIP library took and the state the service sets.
        CallControllerImpl impl = ReflectionHelpers.getField(service, "mImpl");
        impl.setLocalAddress(impl.getReceivers().getCurrentLocalAddress());
        service.setServiceState(ServiceState.ONCALL, CallConstants.Result.SUCCESSFUL);

        // Telecom creates the service and asks it for connections on the app's phone account.
        mTelecom = Robolectric.buildService(AndroidCallService.class).create();
        PhoneAccountHandle account = new PhoneAccountHandle(
                new ComponentName(RuntimeEnvironment.getApplication(), AndroidCallService.class), "sip");
        Bundle extras = new Bundle();
        extras.putString("name", "Taro");
        ConnectionRequest request = new ConnectionRequest(account, Uri.parse("tel:0312345678"), extras);

        Connection outgoing = mTelecom.get().onCreateOutgoingConnection(account, request);
        assertEquals(Connection.STATE_DIALING, outgoing.getState());
        Connection incoming = mTelecom.get().onCreateIncomingConnection(account, request);
        assertEquals(Connection.STATE_DISCONNECTED, outgoing.getState());
        assertEquals(Connection.STATE_RINGING, incoming.getState());
        assertEquals("Taro", incoming.getCallerDisplayName());
        assertEquals("tel:0312345678", incoming.getAddress().toString());

        // The system call screen answers, then hangs up.
        incoming.onAnswer();
        assertEquals(Connection.STATE_ACTIVE, incoming.getState());
        incoming.onDisconnect();
        AppHost.run(50);
        assertEquals(Connection.STATE_DISCONNECTED, incoming.getState());
        assertEquals(DisconnectCause.LOCAL, incoming.getDisconnectCause().getCode());
        assertEquals(ServiceState.READY, service.getServiceState());
    }
}
