/*
 * Builds the full-screen video call view for the call activity. The constructor binds the remote
 * and local surfaces to the call controller, sizes them in 4:3 proportions and wires the call
 * buttons. When an initial number is set and the remote number matches, it also schedules a
 * delayed guidance announcement through a handler. Taps on the local preview move it between the
 * top-right and bottom-right corners, and taps on the preview area toggle the button bar or close
 * the DTMF pad. onLeave cancels the pending announcement, stops its playback, leaves full screen
 * and detaches both surfaces from the controller.
 */
package jp.co.brarara.livytalk;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import jp.co.brarara.callcontroller.CallConstants;

public class VideoCallScreen extends CallScreen {

    private static final String Tag = "VideoCallScreen";
    /**
     * Together with HeightRatio, sets the 4:3 aspect ratio used for both the remote and the local
     * surface.
     */
    private static final int WidthRatio = 4;
    private static final int HeightRatio = 3;
    /**
     * The largest ratio allowed between the remote surface area and the local surface area;
     * changeSurfaceSize shrinks the local surface to keep to it.
     */
    private static final int SourfaceSizeRelativeLimit = 10;

    /**
     * The local preview's current corner; it starts at RIGHT_TOP and each tap on the preview flips
     * it.
     */
    private PositionLocalSurface mPosition;
    private SurfaceView mLocalSurface;
    private SurfaceView mRemoteSurface;
    private LinearLayout mLayoutParentOfLocalSurface;
    private LinearLayout mLayoutLocalPreview;
    /**
     * Non-null only while a guidance announcement has been created and not yet stopped;
     * startPlayingGuidance also uses it as a guard against creating a second player.
     */
    MediaPlayer mMediaPlayer = null;

    /**
     * Handler that schedules the fixed-amount guidance announcement
     */
    private FixedAmountHandler mHandler;

    /**
     * Constructor
     *
     * @param activity Call Activity
     */
    public VideoCallScreen(CallActivity activity) {
        super(activity, R.layout.video, R.layout.video_property_buttons);
        
        try {
            String number = activity.getCallController().getRemoteTelephoneNumber();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.applyNameFromCallInfo(activity, number);
            this.applyOrganizationFromCallInfo();

            // Display local video
            mLocalSurface = (SurfaceView) activity.findViewById(R.id.local_video_preview);
            // Both views are SurfaceViews, so this places the local preview above the remote video
            // rather than behind it.
            mLocalSurface.setZOrderMediaOverlay(true);
            mLayoutParentOfLocalSurface = (LinearLayout) activity.findViewById(R.id.layout_local_preview_internal);
            mLayoutParentOfLocalSurface.setOnClickListener(onClickLocalSurfacelistener);

            // Display remote video
            mRemoteSurface = (SurfaceView) activity.findViewById(R.id.remote_video_view);

            mLayoutLocalPreview = (LinearLayout) activity.findViewById(R.id.layout_local_preview);
            mLayoutLocalPreview.setOnClickListener(onClickLayoutPreviewlistener);

            trace("setVideoSurface() >>");
            // The constructor logs a failure and calls startFinishingActivity here, but setup
            // still carries on with the local preview and the buttons.
            CallConstants.Result result = activity.getCallController().setVideoRemoteView(mRemoteSurface);
            if (result != CallConstants.Result.SUCCESSFUL) {
                Log.e(Tag, "setVideoRemoteView failed");
                startFinishingActivity(result);
            }

            result = activity.getCallController().setVideoLocalPreview(mLocalSurface);
            if (result != CallConstants.Result.SUCCESSFUL) {
                Log.e(Tag, "setVideoLocalPreview failed");
                startFinishingActivity(result);
            }
            trace("setVideoSurface() <<");

            mPosition = PositionLocalSurface.RIGHT_TOP;
            // Must run after both surfaces and the preview's parent layout have been looked up,
            // because it rewrites their layout parameters.
            this.changeSurfaceSize();

            ImageButton button;
            button = (ImageButton) activity.findViewById(R.id.button_mic_mute);
            if (button != null) {
                button.setOnClickListener(micMuteListener);
                // Each button's selected state shows the controller's current state, so a screen
                // rebuilt mid-call shows the mute settings already in force.
                button.setSelected(activity.getCallController().isAudioMute());
            }
            button = (ImageButton) activity.findViewById(R.id.button_video_mute);
            if (button != null) {
                button.setOnClickListener(videoMuteListener);
                // Video mute counts as on when the controller's input device is an image file
                // rather than a camera.
                button.setSelected(activity.getCallController().getVideoDevice() == CallConstants.VideoInputDevice.IMAGE_FILE);
            }
            button = (ImageButton) activity.findViewById(R.id.button_change_camera);
            if (button != null) {
                button.setOnClickListener(changeCameraListener);
            }
            button = (ImageButton) activity.findViewById(R.id.button_change_record);
            if (button != null) {
                button.setOnClickListener(changeRecordListener);
            }

            button = (ImageButton) activity.findViewById(R.id.button_show_dial);
            if (button != null) {
                button.setOnClickListener(showDialListener);
            }
            button = (ImageButton) activity.findViewById(R.id.button_disconnect);
            if (button != null) {
                button.setOnClickListener(disconnectListener);
            }

            // Schedule the guidance announcement only when an initial number is set.
            String initNumber = activity.getInitNumber();
            // All three conditions must hold before anything is scheduled: a non-empty initial
            // number, a positive set time, and a matching remote number after
            // performToRemoveNumber. Otherwise mHandler may stay null, which onLeave checks for.
            if (initNumber != null && !initNumber.isEmpty()) {
                mHandler = new FixedAmountHandler(this);
                CallInfo info = getActivity().getCallInfo();
                int setTime = info.getFixedAmountSetTime(activity);
                if (setTime > 0 && info.performNumberMutchingFixedAmount(activity, info.performToRemoveNumber(number))) {
                    // setTime is passed to sendEmptyMessageDelayed, so it is a delay in
                    // milliseconds.
                    mHandler.start(FixedAmountHandler.OnStartGuidanceId, setTime);
                }
            }

            activity.setupSensor(CallConstants.MediaType.VIDEO_AUDIO);

        } catch (Exception e) {
            e.printStackTrace();
            startFinishingActivity(CallConstants.Result.PROGRAM_ERROR);
        }
    }

    private enum PositionLocalSurface {
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    /**
     * Gives the remote surface the full short side of the display at 4:3, then gives the local
     * preview the space left on the long side. For 1920x1080 the remote surface gets 1080 high by
     * 1440 wide (1080/3*4), and the local one gets 480 wide by 360 high.
     */
    private void changeSurfaceSize() {
        trace("changeSurfaceSize() >>");

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        int longSize = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        int shortSize = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;

        //Remote settings
        ViewGroup.LayoutParams remoteParams = this.mRemoteSurface.getLayoutParams();

        remoteParams.height = shortSize;
        // Integer division comes before the multiplication, so a short side not divisible by 3
        // loses up to 2 pixels, e.g. 1024 gives 341*4 = 1364.
        remoteParams.width = remoteParams.height / HeightRatio * WidthRatio;

        this.mRemoteSurface.setLayoutParams(remoteParams);

        trace("remoteWidth = " + remoteParams.width + "remoteHeight = " + remoteParams.height);

        //Local settings
        ViewGroup.LayoutParams localParams = this.mLayoutParentOfLocalSurface.getLayoutParams();

        localParams.width = longSize - remoteParams.width;
        localParams.height = localParams.width * HeightRatio / WidthRatio;

        // If the leftover strip is small, the local surface is resized to a 4:3 box with one tenth
        // of the remote area. For 2000x1440 the remote surface is 1920x1440 and the leftover is
        // 80x60, and 2764800 > 48000. Then adjusts = sqrt(2764800/120) = sqrt(23040) ≈ 151.8,
        // giving 607x455.
        if (remoteParams.width * remoteParams.height > localParams.width * localParams.height * SourfaceSizeRelativeLimit) {
            // The quotient inside sqrt is computed in int arithmetic, so it is truncated before
            // the root is taken.
            double adjusts = Math.sqrt(remoteParams.width * remoteParams.height / (WidthRatio * HeightRatio * SourfaceSizeRelativeLimit));
            trace("adjusts " + adjusts);
            localParams.width = (int) (WidthRatio * adjusts);
            localParams.height = (int) (HeightRatio * adjusts);

        }
        this.mLayoutParentOfLocalSurface.setLayoutParams(localParams);

        trace("localWidth = " + localParams.width + "localHeight = " + localParams.height);

        trace("changeSurfaceSize() <<");
    }

    @Override
    public void onLeave() {
        trace("leave() >>");
        CallActivity activity = this.getActivity();
        try {
            super.onLeave();

            // mActive stays true after the announcement message fires, so this cancel also stops
            // an announcement that is already playing.
            if (mHandler != null && mHandler.mActive) {
                mHandler.cancel(FixedAmountHandler.OnStartGuidanceId);
            }

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Passing null detaches the surfaces from the call controller before the activity
            // leaves this screen.
            activity.getCallController().setVideoLocalPreview(null);
            activity.getCallController().setVideoRemoteView(null);
        } catch (Exception e) {
            e.printStackTrace();
            this.startFinishingActivity(CallConstants.Result.PROGRAM_ERROR);
        }
        trace("leave() <<");
    }

    /**
     * Only traces; a change of preview device does not change this screen.
     */
    @Override
    public void onChangePreview(SurfaceView preview, CallConstants.VideoInputDevice device) {
        trace("onChangePreview");
    }

    private final OnClickListener onClickLocalSurfacelistener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            trace("Preview moved");
            try {
                LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.layout_bottom);
                // Moves the preview to the opposite vertical corner and moves the layout_bottom
                // contents to the other edge, so the two do not share an edge.
                switch (mPosition) {
                    case RIGHT_TOP:
                        mLayoutLocalPreview.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                        layout.setGravity(Gravity.TOP);
                        mPosition = PositionLocalSurface.RIGHT_BOTTOM;
                        break;
                    case RIGHT_BOTTOM:
                        mLayoutLocalPreview.setGravity(Gravity.TOP | Gravity.RIGHT);
                        layout.setGravity(Gravity.BOTTOM);
                        mPosition = PositionLocalSurface.RIGHT_TOP;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void startPlayingGuidance() {
        trace("startPlayingGuidance >>");
        // An existing player means an announcement is already under way, so a repeated message
        // does not start it a second time.
        if (mMediaPlayer != null) {
            return;
        }

        AssetFileDescriptor afd = null;
        try {
            // The descriptor gives the asset's offset and length inside the package, which
            // setDataSource needs to read just this one file.
            afd = getActivity().getApplicationContext().getAssets().openFd("announce_end_amount.wav");
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

            // Plays the announcement on the voice-call stream so that it uses the same audio path
            // as the call.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A player that fails during setup is released and cleared, so a later call can try
            // again from scratch.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } finally {
            // Runs on both the success and the failure path once setDataSource has received the
            // descriptor's values.
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void on3gCall() {
        trace("on3gCall() >>");
        // Stops any playing or prepared guidance. Unlike onLeave, it does not cancel a message
        // that is still pending.
        stopPlayingGuidance();
    }

    private void stopPlayingGuidance() {
        trace("stopPlayingGuidance >>");

        if (mMediaPlayer == null) {
            return;
        }

        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer.reset();
            mMediaPlayer.release();
        } finally {
            // Cleared in finally so the field is null even if stop, reset or release throws, which
            // lets a later start create a new player.
            mMediaPlayer = null;
        }

    }

    /**
     * Only traces; proximity changes are not handled by this screen.
     */
    @Override
    public void onPromixySensorChanged(boolean z) {
        trace("onSensorChanged() >> ");
    }

    /**
     * Posts the delayed guidance message and runs it on the screen. It is static and holds the
     * screen only through a WeakReference, so a queued message does not keep the screen reachable.
     */
    private static class FixedAmountHandler extends Handler {
        private static final String Tag = "TimerHandler";
        static final int OnStartGuidanceId = 100;

        private final WeakReference<VideoCallScreen> mScreen;
        /**
         * Set by start and cleared only by cancel. While it is true, further start calls are
         * ignored, and while it is false, dispatchMessage drops incoming messages, so at most one
         * announcement is pending.
         */
        private boolean mActive;

        FixedAmountHandler(VideoCallScreen _screen) {
            trace("Constractor >>");
            this.mScreen = new WeakReference<VideoCallScreen>(_screen);
            this.mActive = false;
            trace("Constractor <<");
        }

        synchronized void start(int what, int time) {
            trace("start (" + what + ", " + time + ")");
            if (mActive) {
                return;
            }

            // Only OnStartGuidanceId is scheduled; any other id leaves mActive false and posts
            // nothing.
            switch (what) {
                case FixedAmountHandler.OnStartGuidanceId:
                    try {
                        mActive = true;
                        boolean result = sendEmptyMessageDelayed(what, time);
                        if (!result) {
                            Log.e(Tag, "sendEmptyMessageDelayed error.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
            }
        }

        synchronized void cancel(int what) {
            trace("cancel >>");
            if (!mActive) {
                return;
            }

            try {
                VideoCallScreen screen = this.mScreen.get();

                switch (what) {
                    case FixedAmountHandler.OnStartGuidanceId:
                        // Removes the pending message before stopping playback, so a cancel before
                        // the delay ends means nothing plays.
                        this.removeMessages(what);
                        screen.stopPlayingGuidance();
                        mActive = false;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            trace("cancel <<");
        }

        @Override
        public void dispatchMessage(Message msg) {
            trace("dispatchMessage >> (" + msg + ")");
            try {
                if (!mActive) {
                    trace("Handler is not Active.");
                    return;
                }

                VideoCallScreen screen = this.mScreen.get();
                // Messages with other ids go to the default Handler dispatch, but they are still
                // subject to the mActive check above.
                switch (msg.what) {
                    case FixedAmountHandler.OnStartGuidanceId:
                        screen.startPlayingGuidance();
                        break;
                    default:
                        super.dispatchMessage(msg);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            trace("dispatchMessage <<");
        }

        /**
         * Has an empty body, so the handler's trace calls have no effect.
         */
        private void trace(String message) {
        }
    }

    /**
     * Has an empty body, so every trace call in the screen has no effect.
     */
    private static void trace(String message) {
    }

    protected final OnClickListener showDialListener = new OnClickListener() {
        public void onClick(View view) {
            try {
                // Opening the DTMF pad also hides the call button bar, so the two are not shown
                // together.
                VideoCallScreen.this.showDtmfPad();
                ((LinearLayout) VideoCallScreen.this.getActivity().findViewById(R.id.button_set)).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private OnClickListener onClickLayoutPreviewlistener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // A tap on the preview area first closes an open DTMF pad and only otherwise
                // toggles the button bar. Since opening the pad hides the bar, closing the pad
                // this way leaves the bar hidden until the next tap.
                if (mDtmfpad != null) {
                    VideoCallScreen.this.deleteDtmfPad();
                } else {
                    LinearLayout layButtonSet = (LinearLayout) VideoCallScreen.this.getActivity().findViewById(R.id.button_set);
                    if (layButtonSet.getVisibility() == View.VISIBLE) {
                        layButtonSet.setVisibility(View.GONE);
                    } else {
                        layButtonSet.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                VideoCallScreen.this.startFinishingActivity(CallConstants.Result.PROGRAM_ERROR);
            }
        }
    };

}
