/*
 * Places two outgoing calls against a scripted peer and follows each from the tap to the end of
 * the call. Every call goes through place, which closes the previous call screen, holds the
 * licence check, performs the tap and starts the CallActivity the tap asked for, then lets the
 * pending connect through; mCall carries the screen from one call to the next. The first call is
 * dialled on the pad and checked for ring-back tone, the talk timer, mute, speaker and in-call
 * dial keys before the user hangs up. The second call starts from a contact dialog and is ended by
 * the far side. The saved talk time and the two history rows close the test.
 */
package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.Collections;
import java.util.List;
import jp.co.brarara.livytalk.CallActivity;
import jp.co.brarara.livytalk.MainActivity;
import jp.co.brarara.livytalk.R;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {
    /**
     * Controller of the call screen from the last place call, kept so the next call can pause,
     * stop and destroy it first; null before the first call.
     */
    private ActivityController<CallActivity> mCall;

    @After
    public void tearDown() {
        AppHost.stop();
        CallHost.stopPeers();
    }

    /** The tap starts CallActivity, which shows Connecting; the call passes the call-time check. */
    private CallActivity place(MainActivity main, CallService svc, Runnable tap) throws Exception {
        // The old call screen is torn down first, so only the new call's screen is alive while it
        // is checked.
        if (mCall != null) {
            mCall.pause().stop().destroy();
        }
        // Clears earlier started intents so that getNextStartedActivity below returns the one this
        // tap fires.
        shadowOf(main).clearNextStartedActivities();
        // The call-time licence check is held before the tap and released by connectPending, which
        // must return SUCCESSFUL for the call to go on.
        CallHost.holdLicenceCheck(svc);
        tap.run();
        mCall = AppHost.start(CallActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(CallHost.shows(mCall.get(), "Connecting…"));
        assertEquals(CallConstants.Result.SUCCESSFUL, CallHost.connectPending(svc));
        return mCall.get();
    }

    @Test
    public void callsFromDialPadAndContact() throws Exception {
        // The peer and register share port 5172, so registration goes to this peer.
        CallHost.peer("server", 5172);
        AppHost.grantPermissions();
        CallService svc = AppHost.startCallService().get();
        MainActivity main = (MainActivity) AppHost.launch().get();
        CallControllerImpl impl = CallHost.register(svc, 5172, 5162);

        // Dial pad: 200, voice call; the far phone rings, answers; the user hangs up.
        ((ViewGroup) main.findViewById(R.id.menu)).getChildAt(0).performClick();
        // The 100 ms run lets the pane opened by the first menu item draw before its keys are
        // pressed.
        AppHost.run(100);
        main.findViewById(R.id.button_two).performClick();
        main.findViewById(R.id.button_zero).performClick();
        main.findViewById(R.id.button_zero).performClick();
        CallActivity call = place(main, svc, () -> main.findViewById(R.id.button_audio).performClick());
        // Ring-back tone (RBT) together with Calling… shows that the far phone is ringing; once it
        // answers, the screen moves on to Talking.
        assertTrue(CallHost.until(3000, () -> CallHost.shows(call, "Calling…") && impl.getTone().getCurrentTone() == TonePlayer.Tone.RBT));
        assertTrue(CallHost.until(3000, () -> CallHost.shows(call, "Talking")));
        // The system's telecom holds the call too.
        assertEquals("tel:200", shadowOf(main.getSystemService(TelecomManager.class)).getOnlyOutgoingCall().address.toString());
        // The device shows the call screen (Robolectric reports every window hidden), so its timer runs.
        call.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Passing 1000 ms of call time moves the timer on to 00:01.
        CallHost.pass(1000);
        assertTrue(CallHost.shows(call, "00:01"));
        call.findViewById(R.id.button_mic_mute).performClick();
        assertTrue(call.findViewById(R.id.button_mic_mute).isSelected());
        call.findViewById(R.id.button_change_speaker).performClick();
        assertEquals(CallConstants.AudioOutputDevice.OUT_SPEAKER, impl.getAudio().getCurrentSpeaker());
        call.findViewById(R.id.button_show_dial).performClick();
        call.findViewById(R.id.button_di_1).performClick();
        assertEquals("1", ((TextView) call.findViewById(R.id.dial_input)).getText().toString());
        call.findViewById(R.id.button_disconnect).performClick();
        assertTrue(CallHost.until(3000, call::isFinishing));
        // Talk time is summed in shared preferences: after one second of talking it must be at
        // least 1000, and the second call must raise it further.
        long talk = main.getSharedPreferences("HIKARI_SHARED_PREFERENCE", 0).getLong("HIKARI_SETTINGS_TALK_TIME", 0);
        assertTrue(talk >= 1000);

        // A contact's phone row opens the call dialog with its number; voice call; the far phone hangs up.
        Bundle contact = new Bundle();
        contact.putString("number", "201");
        main.showDialog(MainActivity.MediaType_2, contact);
        CallActivity second = place(main, svc, () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0));
        // A busy tone (BT) together with Hanging up… shows that the far side has ended the call;
        // this wait allows up to 6000 ms.
        assertTrue(CallHost.until(6000, () -> CallHost.shows(second, "Hanging up…") && impl.getTone().getCurrentTone() == TonePlayer.Tone.BT));
        assertTrue(CallHost.until(3000, second::isFinishing));
        assertTrue(main.getSharedPreferences("HIKARI_SHARED_PREFERENCE", 0).getLong("HIKARI_SETTINGS_TALK_TIME", 0) > talk);

        List<String> rows = CallHost.history();
        // History rows come back in no fixed order, so they are sorted and 200 lands before 201;
        // the first row must end in 1, while for the second only the number and type are checked.
        Collections.sort(rows);
        assertEquals(2, rows.size());
        assertEquals("200 " + CallLog.Calls.OUTGOING_TYPE + " 1", rows.get(0));
        assertTrue(rows.get(1).startsWith("201 " + CallLog.Calls.OUTGOING_TYPE + " "));
    }
}
