package jp.co.brarara.livytalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallHost;
import jp.co.brarara.callcontroller.CallService;
import jp.co.brarara.livytalk.run.AppHost;
import jp.co.brarara.videoengine.SFVideoEngine;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoCallScreenTest {
  @After
  public void tearDown() {
    AppHost.stop();
    CallHost.stopPeers();
  }

  /**
   * A video call from CallActivity, behind the call-time check and behind the check of the far
   * phone's video answer: the VideoCall screen shows the local preview, switches the camera,
   * sends the still image while the video is muted, records, and hangs up.
   */
  @Test
  public void videoCall() throws Exception {
    // The device: an Arm CPU (NEON), a rear and a front camera.
    ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
    for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
      Camera.CameraInfo info = new Camera.CameraInfo();
      info.facing = facing;
      ShadowCamera.addCameraInfo(facing, info);
    }
    CallHost.peer("server_video", 5184);
    AppHost.grantPermissions();
    CallService svc = AppHost.startCallService().get();
    CallHost.register(svc, 5184, 5182);
    // The far phone's video answer is checked against the licence again; the test answers it as
    // a valid result does.
    CallHost.passVideoOffer(svc);
    Application app = RuntimeEnvironment.getApplication();
    CallHost.holdLicenceCheck(svc);
    CallActivity.connect(app, MediaType.VIDEO_AUDIO, "200");
    CallActivity a = AppHost.start(CallActivity.class, shadowOf(app).getNextStartedActivity()).get();
    assertEquals(Result.SUCCESSFUL, CallHost.connectPending(svc));
    SFVideoEngine engine = SFVideoEngine.getInstance();
    assertTrue(CallHost.until(4000, () -> a.getCallController().getCallState() == CallState.CONNECTED && engine.isRunning()));

    // The local preview shows the front camera (id 1) while the video stream runs.
    Camera front = ReflectionHelpers.getField(engine, "mCamera");
    assertTrue(shadowOf(front).isPreviewing());
    assertEquals(((SurfaceView) a.findViewById(R.id.local_video_preview)).getHolder(), shadowOf(front).getPreviewDisplay());
    assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    // The camera switch hands the preview to the rear camera (id 0).
    a.findViewById(R.id.button_change_camera).performClick();
    assertTrue(shadowOf(front).isReleased());
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    // Video mute sends the still image instead of the camera.
    View still = a.findViewById(R.id.button_video_mute);
    still.performClick();
    assertTrue(still.isSelected());
    assertEquals(SFVideoEngine.Source.SFVE_SOURCE_FILE, engine.getSource());
    // Record, then hang up.
    a.findViewById(R.id.button_change_record).performClick();
    assertTrue(a.getCallController().isAudioRecording());
    assertEquals("Recording", ((TextView) a.findViewById(R.id.text_status)).getText().toString());
    a.findViewById(R.id.button_disconnect).performClick();
    assertTrue(CallHost.until(3000, a::isFinishing));
  }
}
