/*
 * Answers an incoming call from a long-speaking sipp caller, records 2 s of it with the record
 * button, hangs up, and then checks the file listed under Call recordings. The elapsed time
 * between the two record clicks is compared against the WAV file's length, read with
 * AnsweringMachineTest.wav. The service state is checked at each step: ONCALL, then
 * ONCALL_RECORDING, then ONCALL again.
 */
package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import jp.co.brarara.livytalk.CallActivity;
import jp.co.brarara.livytalk.MainActivity;
import jp.co.brarara.livytalk.R;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    @After
    public void tearDown() {
        AppHost.stop();
        CallHost.stopPeers();
    }

    @Test
    public void recordButtonRecordsTheCallToAWavFileListedUnderCallRecordings() throws Exception {
        CallHost.peer("server", 5370);
        AppHost.grantPermissions();
        CallService svc = AppHost.startCallService().get();
        MainActivity main = (MainActivity) AppHost.launch().get();
        // Clears launches made by the main screen so that the next started activity read below is
        // the call screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        CallHost.register(svc, 5370, 5360);
        // A caller who speaks (a tone) until hung up; the user answers.
        CallHost.peer("caller_long", 5380, "-m", "1", "-s", "100", "127.0.0.1:5360", "-key", "ear", "6390");
        assertTrue(CallHost.until(5000, () -> svc.getServiceState() == ServiceState.RINGING));
        AppHost.run(100);
        CallActivity call = AppHost.start(CallActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        // The connect button is looked up by polling because the call screen's views may not be
        // present yet.
        assertTrue(CallHost.until(3000, () -> call.findViewById(R.id.button_connect) != null));
        call.findViewById(R.id.button_connect).performClick();
        // Waits for both the record button and ONCALL, since recording is only started from a call
        // in progress.
        assertTrue(CallHost.until(3000, () -> call.findViewById(R.id.button_change_record) != null
                && svc.getServiceState() == ServiceState.ONCALL));

        // Record for 2 s, stop, hang up.
        call.findViewById(R.id.button_change_record).performClick();
        // The clock starts right after the click, which switches to ONCALL_RECORDING
        // synchronously, as the next line asserts.
        long start = System.currentTimeMillis();
        assertEquals(ServiceState.ONCALL_RECORDING, svc.getServiceState());
        assertEquals("Recording", ((TextView) call.findViewById(R.id.text_status)).getText().toString());
        AppHost.run(2000);
        call.findViewById(R.id.button_change_record).performClick();
        // This span between the two clicks is what the file's length must match within 200 ms.
        long recorded = System.currentTimeMillis() - start;
        assertEquals(ServiceState.ONCALL, svc.getServiceState());
        call.findViewById(R.id.button_disconnect).performClick();
        assertTrue(CallHost.until(5000, call::isFinishing));

        // Recordings, then its "Call recordings": the recorded time with the caller's voice.
        ((ViewGroup) main.findViewById(R.id.menu)).getChildAt(3).performClick();
        // The same menu entry is clicked twice, with a pause after each, to reach the Call
        // recordings list.
        AppHost.run(300);
        ((ViewGroup) main.findViewById(R.id.menu)).getChildAt(3).performClick();
        AppHost.run(300);
        ListView list = main.findViewById(R.id.record_listview);
        assertEquals(1, list.getAdapter().getCount());
        ImageView kind = list.getAdapter().getView(0, null, list).findViewById(R.id.record_reckind);
        // The si_record_talk icon marks a recording made during a call.
        assertEquals(R.drawable.si_record_talk, shadowOf(kind.getDrawable()).getCreatedFromResId());
        Cursor c = (Cursor) list.getAdapter().getItem(0);
        double[] recording = AnsweringMachineTest.wav(c.getString(c.getColumnIndex("file_path")));
        assertEquals(recorded, recording[0], 200);
        assertTrue("loud " + recording[1], recording[1] > 0.5);
    }
}
