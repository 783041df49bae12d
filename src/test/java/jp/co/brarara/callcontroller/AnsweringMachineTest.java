/*
 * Runs one unanswered call end to end against sipp peers on loopback, with the answering machine
 * set to pick up after 1 s and record for 2 s. While waiting for the call screen to finish, the
 * test notes each change of service state and when it was first seen. It then drains the caller's
 * ear socket to check that RTP audio came back, and opens Recordings to check the stored message.
 * The static wav helper is also used by CallRecordingTest to measure recordings.
 */
package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import jp.co.brarara.livytalk.CallActivity;
import jp.co.brarara.livytalk.MainActivity;
import jp.co.brarara.livytalk.R;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnsweringMachineTest {
    private DatagramSocket mEar;

    @After
    public void tearDown() {
        if (mEar != null) {
            mEar.close();
        }
        AppHost.stop();
        CallHost.stopPeers();
    }

    /** Length in ms of a 16-bit 8 kHz mono WAV file, and the share of its samples above 4000. */
    static double[] wav(String path) throws Exception {
        byte[] d = Files.readAllBytes(Paths.get(path));
        int loud = 0;
        // Skips a 44-byte WAV header and walks 2-byte samples; the i + 1 bound drops a trailing
        // odd byte rather than reading past the end.
        for (int i = 44; i + 1 < d.length; i += 2) {
            // The low byte is masked to stay unsigned and the high byte is shifted into place, so
            // the cast to short gives the signed little-endian sample.
            loud += Math.abs((short) ((d[i] & 0xff) | (d[i + 1] << 8))) > 4000 ? 1 : 0;
        }
        // At 8000 samples a second of 2 bytes each, 16 data bytes make 1 ms: a 32044-byte file
        // gives (32044 - 44) / 16 = 2000 ms. loud * 2 / bytes is loud samples over all samples.
        return new double[] {(d.length - 44) / 16.0, loud * 2.0 / (d.length - 44)};
    }

    @Test
    public void unansweredCallPlaysGreetingRecordsAndListsTheMessage() throws Exception {
        CallHost.peer("server", 5270);
        AppHost.grantPermissions();
        CallService svc = AppHost.startCallService().get();
        MainActivity main = (MainActivity) AppHost.launch().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        CallHost.register(svc, 5270, 5260);
        // The device's player reads a WAV file's length from its data.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // This provider replaces the one set in register. Recorded files get their true length
            // by the same 16-bytes-a-ms rule as wav, and any other source (the ringtone) plays for
            // 1000 ms.
            File f = new File(ReflectionHelpers.<String>getField(ds, "dataSource").replace("file://", ""));
            return new ShadowMediaPlayer.MediaInfo(f.isFile() ? (int) ((f.length() - 44) / 16) : 1000, 0);
        });
        // Settings (in seconds): answering machine on, it answers after 1 s and records 2 s.
        main.getCallController().setAnsweringMode(true);
        // Both terms are given in seconds.
        main.getCallController().setRingingTerm(1);
        main.getCallController().setAnsweringRecordTerm(2);

        // The caller speaks (a tone); what it hears comes to its ear.
        mEar = new DatagramSocket(6290, InetAddress.getByName("127.0.0.1"));
        // The ear port 6290 matches the socket bound just above, so the ear is listening before
        // the caller exists and no early packet is lost.
        CallHost.peer("caller_long", 5280, "-m", "1", "-s", "100", "127.0.0.1:5260", "-key", "ear", "6290");
        assertTrue(CallHost.until(5000, () -> svc.getServiceState() == ServiceState.RINGING));
        // Gives the main looper time to send the call screen's start intent before it is read.
        AppHost.run(100);
        CallActivity call = AppHost.start(CallActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        // seen and since grow together, and only on a change of state, so since.get(i) is when
        // seen.get(i) began; since.get(3) - since.get(2) is how long ANSWERING_RECORDING lasted.
        List<ServiceState> seen = new ArrayList<>();
        List<Long> since = new ArrayList<>();
        boolean ended = CallHost.until(10000, () -> {
            ServiceState s = svc.getServiceState();
            if (seen.isEmpty() || seen.get(seen.size() - 1) != s) {
                seen.add(s);
                since.add(System.currentTimeMillis());
            }
            return call.isFinishing();
        });
        // The greeting's end moved the machine on to recording; the closing message ended the call.
        assertEquals(Arrays.asList(ServiceState.RINGING, ServiceState.ANSWERING_ATENDANT,
                ServiceState.ANSWERING_RECORDING, ServiceState.ANSWERING_END), seen.subList(0, 4));
        assertTrue(ended);
        assertEquals(ServiceState.READY, svc.getServiceState());
        // The caller heard the app: PCMU over RTP, 20 ms a packet, through greeting, recording and end.
        int packets = 0;
        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
        // The packets wait in the socket's buffer after the call; a 100 ms gap with nothing
        // arriving ends the count.
        mEar.setSoTimeout(100);
        try {
            for (; ; packets++) {
                mEar.receive(p);
                // 0x80 is RTP version 2 with no padding, extension or CSRCs; masking off the
                // marker bit leaves payload type 0, which is PCMU.
                assertEquals(0x80, p.getData()[0] & 0xff);
                assertEquals(0, p.getData()[1] & 0x7f);
            }
        } catch (SocketTimeoutException e) {
            // all heard
        }
        // At 20 ms a packet, more than 150 packets is over 3 s of audio, more than the 2 s
        // recording term alone would give.
        assertTrue("packets " + packets, packets > 150);

        // Recordings lists the message unread; it holds what the caller said while recorded, and plays.
        ((ViewGroup) main.findViewById(R.id.menu)).getChildAt(3).performClick();
        // Gives the Recordings screen time to load its list.
        AppHost.run(300);
        ListView list = main.findViewById(R.id.record_listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.si_record_unread,
                shadowOf(((ImageView) row.findViewById(R.id.record_readkind)).getDrawable()).getCreatedFromResId());
        Cursor c = (Cursor) list.getAdapter().getItem(0);
        double[] message = wav(c.getString(c.getColumnIndex("file_path")));
        // The message's WAV length must match the observed recording span within 200 ms.
        assertEquals(since.get(3) - since.get(2), message[0], 200);
        // More than half the samples above 4000 shows the caller's tone filled the recording, not
        // silence.
        assertTrue("loud " + message[1], message[1] > 0.5);
        list.performItemClick(row, 0, 0);
        ImageView play = ShadowDialog.getLatestDialog().findViewById(R.id.btnPlay);
        // Clicking the row opens the player dialog, which starts playing at once and so shows the
        // pause icon.
        assertEquals(R.drawable.record_player_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // When playback ends, the icon goes back to play; the 5 s limit covers a message of about
        // 2 s.
        assertTrue(CallHost.until(5000,
                () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.record_player_play));
    }
}
