/*
 * Drives the call service through network changes by switching the simulated Wi-Fi on and off. The
 * first test gets past the refused licence by reaching into the controller, pointing its
 * configuration at a loopback SIP server and starting the stack by hand. It then checks that
 * losing Wi-Fi moves the service to NETWORK_DOWN with matching notification text, and that getting
 * Wi-Fi back starts the licence check again. The second test checks the network type and local
 * address the receivers report. runUntilToasts is the shared wait: each licence refusal shows one
 * toast, so the toast count shows how far the checks have got.
 */
package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {
    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void networkLossShowsNetworkDownAndReturnRestartsRegistration() throws Exception {
        AppHost.grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        CallService service = AppHost.startCallService().get();
        AppHost.wifi(true);
        // Waits for the first refusal toast, which shows the licence check has finished before the
        // state is read.
        runUntilToasts(1);
        assertEquals(ServiceState.AUTHENTICATING_AT_INITIALIZATION, service.getServiceState());

        // Behind the licence check: the service creation a valid licence runs, for a SIP server
        // on loopback set in the advanced settings.
        CallControllerImpl impl = ReflectionHelpers.getField(service, "mImpl");
        Configurations config = impl.getConfig();
        config.setBoolean(Configurations.Key.IsNgn, false);
        config.setString(Configurations.Key.Server, "127.0.0.1");
        config.setString(Configurations.Key.SipDomain, "127.0.0.1");
        config.setString(Configurations.Key.SipExtension, "100");
        config.setInt(Configurations.Key.SipServerPort, 5098);
        config.setInt(Configurations.Key.SipLocalPort, 5096);
        // The settings are written first, then the service is created, and only then is it
        // started; the 50 ms run lets it reach CONFIGURING.
        impl.createAndSetupSupreeService();
        impl.startupSupree();
        AppHost.run(50);
        assertEquals(ServiceState.CONFIGURING, service.getServiceState());

        AppHost.wifi(false);
        AppHost.run(100);
        assertEquals(ServiceState.NETWORK_DOWN, service.getServiceState());
        // Notification id 1 carries the service state, so its text must now read network down.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(app.getString(R.string.notification_status_network_down),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The licence check runs again, and is refused again.
        AppHost.wifi(true);
        // A second toast marks the second refusal; asserting exactly 2 afterwards shows that no
        // other toast was shown along the way.
        runUntilToasts(2);
        assertEquals(ServiceState.AUTHENTICATING_AT_INITIALIZATION, service.getServiceState());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void wifiAddressEndingAbove127IsTheLocalAddress() throws Exception {
        AppHost.grantPermissions();
        CallService service = AppHost.startCallService().get();
        // The last part of this address, 200, is above 127, and the address must still be reported
        // unchanged as the local address.
        AppHost.wifi(true, "192.168.1.200");
        runUntilToasts(1);
        assertEquals(ServiceState.AUTHENTICATING_AT_INITIALIZATION, service.getServiceState());
        Receivers receivers = ((CallControllerImpl) ReflectionHelpers.getField(service, "mImpl")).getReceivers();
        assertEquals(CallConstants.Network.WIFI, receivers.getCurrentNetwork());
        assertEquals("192.168.1.200", receivers.getCurrentLocalAddress());
    }

    private static void runUntilToasts(int count) throws InterruptedException {
        // Runs the host in 20 ms steps until the wanted number of toasts has appeared, giving up
        // after 100 steps (about 2000 ms), so a missing toast fails the assertion that follows
        // instead of hanging.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < count; i++) {
            AppHost.run(20);
        }
    }
}
