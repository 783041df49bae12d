/*
 * Builds the ringing screen for an incoming call and starts optional auto-answer. The constructor
 * reads the caller's number from the call controller and fills in name, number, image and
 * organization. It wires the answer, connect and disconnect buttons and inflates audio or video
 * property buttons according to the activity's current media type. Tapping Answer checks
 * permissions, builds a file path from the call info and calls answer(); the answered flag is
 * reverted and the activity finished when that fails. When the auto-answer preference is set, a
 * Handler runs a task three seconds later that switches to the speaker and connects if the call is
 * still INCOMING, and onLeave removes that task if it is still pending.
 */
package jp.co.brarara.livytalk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallController;

/**
 * Screen displayed for an incoming call.
 */
class IncomingScreen extends Screen {

    /** Tag for debug. */
    private static final String Tag = "IncomingScreen";

    MultiIconsButton button;

    /** Listener for answering this call. */
    private final View.OnClickListener answerCallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            trace("Answer >>");

            // When permissions for value 20 are insufficient, a request is started and the tap is
            // dropped by the return, so nothing is answered until the user taps Answer again.
            if (!AppUtils.isPermissionSufficient(getActivity(), 20)) {
                AppUtils.checkAndRequestPermissions(getActivity(), 20);
                return;
            }

            CallInfo callInfo = getActivity().getCallInfo();
            CallController callController = getActivity().getCallController();
            try {
                // The path is derived from the call info and its start-connect date and handed to
                // answer(); a null path is turned into an exception so the catch below finishes
                // the activity with PROGRAM_ERROR.
                final String filePath = callInfo.makeFilePath(getActivity(),
                        callInfo.getStartConnectDate());
                if (filePath == null) {
                    throw new NullPointerException("filePath = null");
                }
                CallConstants.Result result = CallConstants.Result.SUCCESSFUL;
                // The flag is set before answer() and cleared again when answer() returns anything
                // other than SUCCESSFUL, so a refused answer does not leave the call info marked
                // answered.
                callInfo.setAnswerd(true);
                result = callController.answer(filePath);
                if (result != CallConstants.Result.SUCCESSFUL) {
                    Log.e(Tag, "Answer failed");
                    trace("anser() = " + result);

                    callInfo.setAnswerd(false);
                    // The controller's own result, not a generic code, is passed on when
                    // finishing, so the failure reason reaches the finishing step.
                    startFinishingActivity(result);
                }
                trace("answer() <<  (result = " + result + " )");
            } catch (Exception e) {
                // Any exception from path building or answering, including the explicit null-path
                // one, ends the activity with PROGRAM_ERROR.
                e.printStackTrace();
                startFinishingActivity(CallConstants.Result.PROGRAM_ERROR);
            }
        }
    };
    /** auto answer handler */
    private Handler mHandler;
    /** auto answer task */
    private Runnable mAutoAnswerRunnable = new Runnable() {
        @Override
        public void run() {
            trace("mAutoAnswerRunnable - run()");

            try {
                // The task runs three seconds after the constructor posted it, so the activity or
                // its controller may already be gone; either being null ends the task without
                // doing anything.
                CallActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                CallController callController = activity.getCallController();
                if (callController == null) {
                    return;
                }

                // Auto-answer proceeds only while the controller still reports INCOMING, so a call
                // answered by hand or ended during the delay is left alone.
                CallConstants.CallState callState = callController.getCallState();
                if (callState != CallConstants.CallState.INCOMING) {
                    Log.e(Tag, "Auto Answer - Invalid state");
                    return;
                }

                trace("Answer incoming call automatically");

                // Output is switched to the speaker before connecting; a failure here is logged
                // but does not stop the connect below.
                CallConstants.Result result = callController.setSpeaker(CallConstants.AudioOutputDevice.OUT_SPEAKER);
                if (result != CallConstants.Result.SUCCESSFUL) {
                    Log.e(Tag, "connect failed with the Error : " + result);
                }

                // The call is connected with the media type the controller reports for it, so an
                // audio call stays audio and a video call stays video.
                result = callController.connect(
                        "",
                        callController.getCallMediaType());
                if (result != CallConstants.Result.SUCCESSFUL) {
                    Log.e(Tag, "connect failed with the Error : " + result);
                }
                // Clearing the handler after a run means onLeave finds nothing to remove.
                mHandler = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public IncomingScreen(CallActivity activity) {
        super(activity, R.layout.incoming);
        trace("IncomingScreen >>");
        try {
            // The remote number is read once and used for both the name lookup and the number
            // display.
            String telephoneNumber = activity.getCallController().getRemoteTelephoneNumber();
            applyNameFromCallInfo(activity, telephoneNumber);
            applyNumberFromCallInfo(activity, telephoneNumber);
            applyImageFromCallInfo();
            applyOrganizationFromCallInfo();

            // A missing status view is turned into an exception, which the catch at the end maps
            // to PROGRAM_ERROR and a finished activity.
            TextView status = (TextView) activity.findViewById(R.id.text_status);
            if (status == null) {
                throw new NullPointerException();
            }

            ImageButton connectButton = (ImageButton) activity.findViewById(R.id.button_connect);
            if (connectButton != null) {
                connectButton.setOnClickListener(connectListener);
            }
            ImageButton b = (ImageButton) activity.findViewById(R.id.button_answer);
            if (b != null) {
                b.setOnClickListener(answerCallListener);
            }
            b = (ImageButton) activity.findViewById(R.id.button_disconnect);
            if (b != null) {
                b.setOnClickListener(disconnectListener);
            }

            ViewStub vs = (ViewStub) activity.findViewById(R.id.stub_property_buttons);

            // AUDIO and BASIC share the audio property layout and VIDEO_AUDIO gets the video one;
            // any other type finishes the activity with UNSUPPORTED_MEDIA_TYPE and returns before
            // the mic button, screen lock or auto-answer are set up.
            CallConstants.MediaType mediaType = activity.getCurrentMediaType();
            switch (mediaType) {
                case AUDIO:
                case BASIC:
                    connectButton.setImageResource(R.drawable.bi_call_audio);
                    vs.setLayoutResource(R.layout.audio_property_buttons);
                    vs.setVisibility(View.VISIBLE);

                    // During ringing, buttons are always disabled.
                    setAllPropertyButonDisabled();

                    status.setText(activity.getString(R.string.talk_status_ingoing_audio));

                    // After all property buttons were disabled for ringing, the speaker toggle is
                    // enabled again so output can be chosen before answering.
                    b = (ImageButton) activity.findViewById(R.id.button_change_speaker);
                    if (b != null) {
                        b.setOnClickListener(changeSpekaerListener);
                        b.setEnabled(true);
                    }
                    break;

                case VIDEO_AUDIO:
                    connectButton.setImageResource(R.drawable.bi_call_video);
                    status.setText(getActivity().getString(R.string.talk_status_ingoing_video));
                    vs.setLayoutResource(R.layout.video_property_buttons);
                    vs.setVisibility(View.VISIBLE);

                    setAllPropertyButonDisabled();

                    // Camera switching and video mute are enabled only when the controller reports
                    // a camera id of zero or more; with a negative id they stay disabled from the
                    // call above.
                    if (activity.getCallController().getCameraId() >= 0) {
                        b = (ImageButton) activity.findViewById(R.id.button_change_camera);
                        if (b != null) {
                            b.setOnClickListener(changeCameraListener);
                            b.setEnabled(true);
                        }

                        b = (ImageButton) activity.findViewById(R.id.button_video_mute);
                        if (b != null) {
                            b.setOnClickListener(videoMuteListener);
                            b.setEnabled(true);
                        }
                    }
                    break;
                default:
                    startFinishingActivity(LivyTalkResult.UNSUPPORTED_MEDIA_TYPE);
                    return;
            }
            // The mic mute button is enabled for both audio and video calls, since both branches
            // fall through to here.
            b = (ImageButton) getActivity().findViewById(R.id.button_mic_mute);
            if (b != null) {
                b.setOnClickListener(micMuteListener);
                b.setEnabled(true);
            }
            // When the activity reports the sensor as sensed, the screen is switched to its locked
            // state right away.
            if (activity.isSensorSenced()) {
                switchScreenLocked(true);
            }

            SharedPreferences prefs = activity.getSharedPreferences(
                    "HIKARI_SHARED_PREFERENCE", Context.MODE_PRIVATE);
            // Auto-answer is off unless this preference is true; before scheduling, a permission
            // request is started with value 20 for an audio call or value 28 for a video call, and
            // the request does not hold back the scheduling.
            if (prefs.getBoolean("HIKARI_SETTINGS_AUTO_ANSWER", false)) {
                if (activity != null) {
                    if (CallConstants.MediaType.AUDIO.equals(activity.getCallController().getCallMediaType())) {
                        if (!AppUtils.isPermissionSufficient(activity, 20)) {
                            AppUtils.checkAndRequestPermissions(getActivity(), 20);
                        }
                    } else if (CallConstants.MediaType.VIDEO_AUDIO.equals(activity.getCallController().getCallMediaType())
                            && !AppUtils.isPermissionSufficient(activity, 28)) {
                        AppUtils.checkAndRequestPermissions(getActivity(), 28);
                    }
                }
                // The Handler is bound to the constructing thread's looper and runs the task after
                // 3000 ms; it is kept in a field so onLeave can cancel the pending task.
                mHandler = new Handler();
                mHandler.postDelayed(mAutoAnswerRunnable, 3000);
            }

        } catch (Exception e) {
            e.printStackTrace();
            startFinishingActivity(CallConstants.Result.PROGRAM_ERROR);
        }
    }

    @Override
    public void onLeave() {
        trace("leave() >>");

        super.onLeave();

        // A pending auto-answer is removed so it cannot fire after the screen has been left; if
        // the task already ran, the field is null and this is skipped.
        if (mHandler != null) {
            mHandler.removeCallbacks(mAutoAnswerRunnable);
        }

        trace("leave() <<");
    }

    @Override
    public void on3gCall() {
        trace("on3gCall() >>");
    }

    private static void trace(String message) {
    }
}
