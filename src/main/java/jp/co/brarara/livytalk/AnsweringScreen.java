/*
 * Builds the screen shown while an incoming call is being answered, and does all of its setup in
 * the constructor. It fills in the remote party's name, number, image and organization, starts the
 * elapsed-time chronometer, sets the status text and wires the connect and disconnect buttons. It
 * then inflates audio or video property buttons from a ViewStub according to the activity's
 * current media type, and enables only the controls it wires. Any exception during setup finishes
 * the activity with PROGRAM_ERROR. When the screen is left, the finish talk time is set equal to
 * the start time.
 */
package jp.co.brarara.livytalk;

import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.brarara.callcontroller.CallConstants;

class AnsweringScreen extends Screen {
    /** クラス名 */
    private static final String Tag = "AnsweringScreen";

    /**
     * コンストラクタ
     * @param activity 関連する通話アクティビティ
     */
    public AnsweringScreen(CallActivity activity) {
        super(activity, R.layout.answer);
        try {
            trace("AnsweringScreen() >>");

            // 接続先名称を取得し、名称を表示
            String number = activity.getCallController().getRemoteTelephoneNumber();
            applyNameFromCallInfo(activity, number);

            // 接続先番号と法人名を表示
            applyNumberFromCallInfo(activity, number);
            applyImageFromCallInfo();
            applyOrganizationFromCallInfo();

            // 経過時間タイマーのスタート
            Chronometer timer = (Chronometer) activity.findViewById(R.id.chronometer);
            if (timer != null) {
                timer.start();
            }

            // ステータスを更新
            TextView status = (TextView) activity.findViewById(R.id.text_status);
            status.setText(activity.getText(R.string.talk_status_Answering));

            // 共通のボタンイベント設定
            ImageButton connect = (ImageButton) activity.findViewById(R.id.button_connect);
            if (connect != null) {
                connect.setOnClickListener(connectListener);
            }

            ImageButton disconnect = (ImageButton) activity.findViewById(R.id.button_disconnect);
            if (disconnect != null) {
                disconnect.setOnClickListener(disconnectListener);
            }

            // A ViewStub inflates its layout only when it is made visible, so each branch sets the
            // layout resource first; the property buttons looked up afterwards exist only once
            // this inflation has happened.
            ViewStub buttons = (ViewStub) activity.findViewById(R.id.stub_property_buttons);

            CallConstants.MediaType type = activity.getCurrentMediaType();
            // AUDIO and BASIC share the audio buttons, VIDEO_AUDIO gets the video buttons, and any
            // other type ends the activity with UNSUPPORTED_MEDIA_TYPE.
            switch (type) {
            case AUDIO:
            case BASIC:
                connect.setImageResource(R.drawable.bi_call_audio);
                // 音声ボタンをセットアップ
                buttons.setLayoutResource(R.layout.audio_property_buttons);
                buttons.setVisibility(View.VISIBLE);
                // Every property button starts disabled, and only those enabled explicitly
                // afterwards become usable: here the speaker switch and, after the switch, mic
                // mute.
                setAllPropertyButonDisabled();

                connect.setImageResource(R.drawable.bi_call_audio);

                // スピーカー切替
                ImageButton changeSpeaker = (ImageButton) activity.findViewById(R.id.button_change_speaker);
                if (changeSpeaker != null) {
                    changeSpeaker.setOnClickListener(changeSpekaerListener);
                    changeSpeaker.setEnabled(true);
                }
                break;
            case VIDEO_AUDIO:
                // 映像ボタンをセットアップ
                buttons.setLayoutResource(R.layout.video_property_buttons);
                buttons.setVisibility(View.VISIBLE);
                setAllPropertyButonDisabled();

                connect.setImageResource(R.drawable.bi_call_video);

                // カメラが利用可能な場合のみカメラ操作を有効化
                if (activity.getCallController().getCameraId() >= 0) {
                    // カメラ切替
                    ImageButton changeCamera = (ImageButton) activity.findViewById(R.id.button_change_camera);
                    if (changeCamera != null) {
                        changeCamera.setOnClickListener(changeCameraListener);
                        changeCamera.setEnabled(true);
                    }

                    // カメラミュート
                    ImageButton videoMute = (ImageButton) activity.findViewById(R.id.button_video_mute);
                    if (videoMute != null) {
                        videoMute.setOnClickListener(videoMuteListener);
                        // Shown as selected when the current video input device is IMAGE_FILE.
                        videoMute.setSelected(activity.getCallController().getVideoDevice() == CallConstants.VideoInputDevice.IMAGE_FILE);
                        videoMute.setEnabled(true);
                    }
                }
                break;
            default:
                Log.e(Tag, "Unsupported media type");
                startFinishingActivity(LivyTalkResult.UNSUPPORTED_MEDIA_TYPE);
                // Returning here skips the mic mute wiring and the sensor setup.
                return; // 処理終了
            }

            // マイクミュート
            ImageButton micMute = (ImageButton) activity.findViewById(R.id.button_mic_mute);
            if (micMute != null) {
                micMute.setOnClickListener(micMuteListener);
                micMute.setSelected(activity.getCallController().isAudioMute());
                micMute.setEnabled(true);
            }


            /* 画面切替用のセンサ機能のセットアップ */
            activity.setupSensor(type);
            // センサが利用できる場合は画面ロックとセンサ機能を有効化
            if (activity.isSensorSenced()) {
                // Screen locking is switched on only when the activity reports the sensor as
                // sensed after setupSensor.
                switchScreenLocked(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown during setup ends up here and finishes the activity with
            // PROGRAM_ERROR instead of propagating from the constructor.
            startFinishingActivity(CallConstants.Result.PROGRAM_ERROR);
        }
    }

    /* (non-Javadoc)
     * @see jp.co.brarara.livytalk.Screen#onLeave()
     */
    @Override
    public void onLeave() {
        trace("leave() >>");
        super.onLeave();

        // 開始時刻と同じ時刻を終了時刻に設定
        getActivity().getCallInfo().setFinishTalkTime(getActivity().getCallInfo().getStartTalkTime());
        trace("leave() <<");
    }

    @Override
    public void on3gCall() {
        // A 3G call arriving in this state is only traced.
        trace("on3gCall() >>");
        // 何もしない
    }

	/**
	 * Writes debug logs only when BuildConfig.DEBUG is true; in this build it is false, so nothing
	 * is logged.
	 */
	private static void trace(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(Tag, msg);
		}
	}
}
