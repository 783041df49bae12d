/*
 * Sets up the audio-only call screen in its constructor, passing the audio layout and the audio
 * property-button layout to CallScreen. It shows the timer row and the remote party's name,
 * number, image and organization. It then attaches the shared listeners to the mic mute, speaker,
 * record, dial and disconnect buttons, each only when that button is found. Sensor support is set
 * up for AUDIO, and any exception during setup finishes the activity with PROGRAM_ERROR.
 */
package jp.co.brarara.livytalk;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallController;

/**
 * 音声通話画面操作
 */
public class AudioCallScreen extends CallScreen {
    /** クラス名 */
    private static final String Tag = "AudioCallScreen";

    /**
     * コンストラクタ
     * @param activity 関連する通話アクティビティ
     */
    public AudioCallScreen(CallActivity activity) {
        super(activity, R.layout.audio, R.layout.audio_property_buttons);
        CallController controller = activity.getCallController();
        try {
            LinearLayout layout_timer = (LinearLayout) activity.findViewById(R.id.layout_chronometer);
            // This constructor only sets the visibility of the timer row.
            layout_timer.setVisibility(View.VISIBLE);

            // 接続先名称を取得し、名称を表示
            String number = controller.getRemoteTelephoneNumber();
            applyNameFromCallInfo(activity, number);

            // 接続先番号と法人名を表示
            applyNumberFromCallInfo(activity, number);
            applyImageFromCallInfo();
            applyOrganizationFromCallInfo();

            // 音声ミュートボタンのイベント登録、状態設定
            ImageButton imageButton = (ImageButton) activity.findViewById(R.id.button_mic_mute);
            if (imageButton != null) {
                imageButton.setOnClickListener(micMuteListener);
                // The selected state mirrors the controller's current mute flag, so the icon is
                // correct before the first tap.
                imageButton.setSelected(controller.isAudioMute());
            }

            // スピーカー切替のイベント設定
            imageButton = (ImageButton) activity.findViewById(R.id.button_change_speaker);
            if (imageButton != null) {
                imageButton.setOnClickListener(changeSpekaerListener);
            }

            // 録音のイベント設定
            imageButton = (ImageButton) activity.findViewById(R.id.button_change_record);
            if (imageButton != null) {
                imageButton.setOnClickListener(changeRecordListener);
            }

            // ダイアルメニューのイベント設定
            imageButton = (ImageButton) activity.findViewById(R.id.button_show_dial);
            if (imageButton != null) {
                imageButton.setOnClickListener(showDialListener);
            }

            // 切断ボタンイベント登録
            imageButton = (ImageButton) activity.findViewById(R.id.button_disconnect);
            if (imageButton != null) {
                imageButton.setOnClickListener(disconnectListener);
            }

            /* 画面切替用のセンサ機能のセットアップ */
            activity.setupSensor(CallConstants.MediaType.AUDIO);
            // センサが利用できる場合は画面ロックとセンサ機能を有効化
            if (activity.isSensorSenced()) {
                switchScreenLocked(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from any of the lookups or listener setup above finish the activity with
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
        // Adds only trace logging around the base class's leave handling.
        super.onLeave();
        trace("leave() <<");
    }

	/**
	 * Logs only when BuildConfig.DEBUG is true, which it is not in this build.
	 */
	private static void trace(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(Tag, msg);
		}
	}
}
