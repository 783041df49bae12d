/*
 * Covers the outcomes of a ringing call and the call history each one writes. Both tests register
 * at app port 5164, and the ring helper is called once per call. ring tears down the previous call
 * screen, starts a sipp caller, and opens the screen the app asked for. It then checks that the
 * screen shows an incoming voice call from 200 with the ring tone playing. The two tests cover an
 * answered call, a declined call, a missed call, and an auto-answered call.
 */
package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.CallLog;
import jp.co.brarara.livytalk.CallActivity;
import jp.co.brarara.livytalk.R;
import jp.co.brarara.livytalk.SettingCategory;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private ActivityController<CallActivity> mCall;

    @After
    public void tearDown() {
        AppHost.stop();
        CallHost.stopPeers();
    }

    /** The caller on the port calls; ClientReceiver starts CallActivity, which shows the caller ringing. */
    private CallActivity ring(CallService svc, int port, String... args) throws Exception {
        if (mCall != null) {
            // The previous call screen is taken through its lifecycle to destroy, so that only one
            // CallActivity is live when the next one starts.
            mCall.pause().stop().destroy();
        }
        // Every caller dials port 5164, the local port both tests register with.
        CallHost.caller(port, 5164, args);
        assertTrue(CallHost.until(3000, () -> svc.getServiceState() == ServiceState.RINGING));
        AppHost.run(100);
        mCall = AppHost.start(CallActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        CallActivity call = mCall.get();
        assertTrue(CallHost.until(1000, () -> CallHost.shows(call, "Incoming voice call")));
        assertTrue(CallHost.shows(call, "200"));
        // RT is the tone the controller plays while ringing.
        assertEquals(TonePlayer.Tone.RT, CallHost.impl(svc).getTone().getCurrentTone());
        return call;
    }

    @Test
    public void answersAndDeclines() throws Exception {
        CallHost.peer("server", 5174);
        AppHost.grantPermissions();
        CallService svc = AppHost.startCallService().get();
        CallHost.register(svc, 5174, 5164);

        // "connect" answers; the caller hangs up a second later.
        CallActivity call = ring(svc, 5190);
        call.findViewById(R.id.button_connect).performClick();
        assertTrue(CallHost.until(3000, () -> CallHost.shows(call, "Talking")));
        // The screen closes by itself once the caller hangs up about a second after the answer.
        assertTrue(CallHost.until(4000, call::isFinishing));
        // The first row is checked only for number and type, as the talk duration varies.
        assertTrue(CallHost.history().get(0).startsWith("200 " + CallLog.Calls.INCOMING_TYPE + " "));

        // "hang up" declines: the row is a received call without talk, not a missed one.
        CallActivity declined = ring(svc, 5191);
        declined.findViewById(R.id.button_disconnect).performClick();
        assertTrue(CallHost.until(3000, declined::isFinishing));
        assertEquals(2, CallHost.history().size());
        // A declined call is logged as incoming with duration 0.
        assertTrue(CallHost.history().contains("200 " + CallLog.Calls.INCOMING_TYPE + " 0"));
    }

    @Test
    public void missedAndAutoAnswered() throws Exception {
        CallHost.peer("server", 5174);
        AppHost.grantPermissions();
        CallService svc = AppHost.startCallService().get();
        CallHost.register(svc, 5174, 5164);

        // No answer and no answering machine; the caller gives up after four seconds.
        CallActivity call = ring(svc, 5192, "-recv_timeout", "4000");
        assertTrue(CallHost.until(5000, call::isFinishing));
        // The only row is a missed call from 200 with no talk time.
        assertEquals("[200 " + CallLog.Calls.MISSED_TYPE + " 0]", CallHost.history().toString());

        // Auto answer on: the call is answered after its delay.
        RuntimeEnvironment.getApplication().getSharedPreferences("HIKARI_SHARED_PREFERENCE", 0).edit()
                .putBoolean(SettingCategory.HIKARI_SETTINGS_AUTO_ANSWER, true).commit();
        CallActivity auto = ring(svc, 5193);
        // Advances the device clock 3 s at once, so the auto-answer delay falls due without
        // waiting in real time.
        CallHost.pass(3000);
        assertTrue(CallHost.until(2000, () -> CallHost.shows(auto, "Talking")));
        assertTrue(CallHost.until(4000, auto::isFinishing));
        // The auto-answered call adds the second row.
        assertEquals(2, CallHost.history().size());
    }
}
