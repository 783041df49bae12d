/*
 * Sets up a connected outgoing audio call and checks that the call screen turns each volume key
 * press into a one-step change of the voice-call stream volume. The call is placed with the
 * licence check held: CallActivity is started from the intent connect fired, and the held connect
 * is then let through.
 */
package jp.co.brarara.livytalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.view.KeyEvent;
import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallHost;
import jp.co.brarara.callcontroller.CallService;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
  @After
  public void tearDown() {
    AppHost.stop();
    CallHost.stopPeers();
  }

  /** During a call the volume keys raise and lower the call's volume. */
  @Test
  public void volumeKeysChangeCallVolume() throws Exception {
    CallHost.peer("server", 5076);
    AppHost.grantPermissions();
    CallService svc = AppHost.startCallService().get();
    CallHost.register(svc, 5076, 5066);
    Application app = RuntimeEnvironment.getApplication();
    CallHost.holdLicenceCheck(svc);
    // connect only fires an intent; the next line starts the activity from it.
    CallActivity.connect(app, MediaType.AUDIO, "200");
    CallActivity a = AppHost.start(CallActivity.class, shadowOf(app).getNextStartedActivity()).get();
    assertEquals(Result.SUCCESSFUL, CallHost.connectPending(svc));
    assertTrue(CallHost.until(4000, () -> a.getCallController().getCallState() == CallState.CONNECTED));

    // The device's call volume stands half-way.
    AudioManager am = app.getSystemService(AudioManager.class);
    // Starting at 4 leaves room in both directions: one press up gives 5, then two presses down
    // give 3.
    am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
    // dispatchKeyEvent must return true, which means the screen handled the key itself.
    assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    assertEquals(5, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    assertEquals(3, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
  }
}
