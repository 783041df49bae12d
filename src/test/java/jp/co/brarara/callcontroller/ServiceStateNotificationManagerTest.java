/*
 * Follows the service's notification, id 1, through the service states: network down before
 * registration, ready once registered, ringing when a call comes in. The incoming call must also
 * start CallActivity. Sending the notification's content intent must start MainActivity with the
 * notification-clicked action and the app's id URI. text reads the notification's body and is
 * called after each state change.
 */
package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceStateNotificationManagerTest {
    @After
    public void tearDown() {
        CallHost.stopPeers();
        AppHost.stop();
    }

    @Test
    public void notificationFollowsStateAndOpensTheApp() throws Exception {
        AppHost.grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        CallHost.peer("server", 5674);
        CallService service = AppHost.startCallService().get();
        AppHost.run(50);
        // Wi-Fi is never switched on in this test, so the first notification reports the network
        // as down.
        assertEquals(app.getString(R.string.notification_status_network_down), text(manager));

        // Registered, a call comes in.
        CallHost.register(service, 5674, 5664);
        assertEquals(app.getString(R.string.notification_status_ready), text(manager));
        // A second scripted peer calls from port 5690 to port 5664, the second port passed to
        // register.
        CallHost.caller(5690, 5664);
        assertTrue(CallHost.until(3000, () -> service.getServiceState() == ServiceState.RINGING));
        // The service state can change before the notification text does, so 50 ms more runs
        // before the text is read.
        AppHost.run(50);
        assertEquals(app.getString(R.string.notification_status_ringing), text(manager));
        // The intent fired for the incoming call must resolve to CallActivity through the package
        // manager.
        Intent incoming = shadowOf(app).getNextStartedActivity();
        assertEquals("jp.co.brarara.livytalk.CallActivity",
                app.getPackageManager().resolveActivity(incoming, 0).activityInfo.name);

        // The user taps the notification.
        shadowOf(manager).getNotification(1).contentIntent.send();
        AppHost.run(50);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CallController.ACTION_NOTIFICATION_CLICKED, opened.getAction());
        assertEquals("id://LivyTalk", opened.getDataString());
        assertEquals("jp.co.brarara.livytalk.MainActivity",
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    private static String text(NotificationManager manager) {
        // Reads EXTRA_TEXT of notification 1; it throws a NullPointerException if that
        // notification or its text is absent.
        return shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
