/*
 * Checks that a BOOT_COMPLETED broadcast gets CallService started and in the foreground. Because
 * Robolectric only records a start request, the test builds the service from the recorded intent
 * itself and runs its start command. It then reads the foreground notification's channel and text,
 * which report the network as down. tearDown destroys the service if it was built.
 */
package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private ServiceController<CallService> mService;

    @After
    public void tearDown() {
        if (mService != null) {
            mService.destroy();
        }
    }

    @Test
    public void bootStartsCallServiceInForeground() throws Exception {
        AppHost.grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.deviceId();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the main looper deliver the broadcast to its receiver before the started service is
        // looked for.
        AppHost.run(50);

        // Android creates and starts the service that the receiver asked for.
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, as the first start
        // after boot would.
        mService = Robolectric.buildService(CallService.class, started).create().startCommand(0, 1);

        Notification notification = shadowOf(mService.get()).getLastForegroundNotification();
        assertEquals("LIVYTALK", notification.getChannelId());
        assertEquals(app.getString(R.string.notification_status_network_down),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
