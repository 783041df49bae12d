/*
 * Base for the per-call-state screens. The constructor replaces the activity's content view with
 * the given layout, and subclasses then fill the caller's name, number, image and organization
 * from the activity's call info using the shared helpers. The click listener fields route button
 * presses to the activity's call controller: connect, disconnect, mic mute, speaker, camera
 * switch, video mute and dial pad. A failed result shows an error toast, and an unexpected
 * exception starts the finishing activity. Most IScreen callbacks only trace; onError and the
 * proximity callback act. mDtmfpad is shared state: it is non-null while the dial pad is shown,
 * and while set it blocks proximity-driven hiding of the buttons.
 */
package jp.co.brarara.livytalk;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallController;

/**
 * 状態ごとに画面を切り替えるための基底クラス
 */
abstract class Screen implements IScreen {
    /**
     * Log tag used by the Log.e calls; trace output goes nowhere because trace has an empty body.
     */
    private static final String Tag = "Screen";

    /**
     * Owning activity; every helper and listener reaches views, call info and the call controller
     * through it via getActivity().
     */
    private CallActivity mActivity;
    /**
     * Non-null only between showDtmfPad and deleteDtmfPad; onPromixySensorChanged reads it to
     * decide whether to touch the operation buttons.
     */
    protected Dtmfpad mDtmfpad;

    /**
     * コンストラクタ,各状態で表示するレイアウトを表示する
     *
     * @param activity CallActivityのインスタンス
     * @param layoutId レイアウトID
     */
    Screen(CallActivity activity, int layoutId) {
        mActivity = activity;
        // Setting the content view replaces the previous screen's layout, so creating a Screen
        // subclass is what switches the visible screen; findViewById calls below only see this new
        // layout.
        activity.setContentView(layoutId);
        // Each new screen starts with no dial pad, so proximity locking is active at first.
        this.mDtmfpad = null;
    }

    /**
     * 通話相手の表示名を設定する
     *
     * @param context   コンテクスト
     * @param number    通話相手の電話番号
     */
    protected void applyNameFromCallInfo(Context context, String number) {
        // 通話相手の表示名を設定する
        try {
            // A contact name from call info wins; only a null or empty name falls back to a lookup
            // by the encoded number.
            String name = getActivity().getCallInfo().getContactName();
            if (name == null || name.isEmpty()) {
                name = CallInfo.getNameFromNumber(context, CallInfo.encodeNumber(number));
            }

            final TextView tvName = (TextView) getActivity().findViewById(R.id.text_name);
            // A layout without text_name is tolerated: the method returns and sets nothing.
            if (tvName == null) {
                trace("tvName = null");
                return;
            }
            tvName.setText(name);
        } catch (NullPointerException e) {
            // A NullPointerException, for example from a null call info, is printed and swallowed,
            // so the field is left unset instead of ending the call.
            e.printStackTrace();
            return;
        }
    }

    /**
     * 通話相手の電話番号を設定する
     *
     * @param context   コンテクスト
     * @param number    ルールに基づき加工された電話番号
     */
    protected void applyNumberFromCallInfo(Context context, String number) {
        try {
            // A null number becomes "" so the encode and lookup chain always receives a string.
            if (number == null) {
                number = "";
            }
            // The number field shows the result of the same encodeNumber then getNameFromNumber
            // chain that the name fallback uses, not the raw number.
            final String ruledNumber = CallInfo.getNameFromNumber(context, CallInfo.encodeNumber(number));
            final TextView tvNumber = (TextView) getActivity().findViewById(R.id.text_number);
            if (tvNumber == null) {
                trace("tvNumber = null");
                return;
            }
            tvNumber.setText(ruledNumber);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 通話相手のアイコン画像を設定する
     *
     */
    protected void applyImageFromCallInfo() {
        try {
            ImageView imageRemote = (ImageView) getActivity().findViewById(R.id.image_remote);
            if (imageRemote == null) {
                trace("imageRemote = null");
                return;
            }

            // The contact image is requested at the width and height the layout declares for
            // image_remote, so it is loaded at the displayed size.
            ViewGroup.LayoutParams params = imageRemote.getLayoutParams();
            Bitmap contactImage = getActivity().getCallInfo().loadContactImage(getActivity(), params.width, params.height);
            imageRemote.setImageBitmap(contactImage);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 会社名を設定する。
     */
    protected void applyOrganizationFromCallInfo() {
        // 通話相手の組織名を設定する
        try {
            // The local is named tvNumber but holds the text_organization view.
            final TextView tvNumber = (TextView) getActivity().findViewById(R.id.text_organization);
            if (tvNumber == null) {
                trace("tvNumber = null");
                return;
            }

            tvNumber.setText(getActivity().getCallInfo().getOrganization());
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 画面操作用ボタンの表示を切り替える
     *
     * @param isLocked trueの場合は非表示にし、falseの場合は表示する
     */
    protected void switchScreenLocked(boolean isLocked) {
        trace("switchScreenLocked() >>");
        // button_set wraps the operation buttons; GONE removes them and their space from the
        // layout, and VISIBLE brings both back.
        final View layout_operation = getActivity().findViewById(R.id.button_set);

        if (layout_operation == null) {
            trace("layout_operation = null");
            return;
        }
        if (isLocked) {        // 画面を無効化する。
            trace("ScreenOff");
            layout_operation.setVisibility(View.GONE);
        } else {            // 画面を有効化する
            trace("ScreenOn");
            layout_operation.setVisibility(View.VISIBLE);
        }
        trace("switchScreenLocked() <<");
    }

    /**
     * 各通話状態に応じて，画面操作用のボタンを無効状態にする。
     */
    protected void setAllPropertyButonDisabled() {
        // Only ImageButton children of property_buttons are disabled; other children are left as
        // they are, and nothing in this class enables them again.
        LinearLayout propertyButtons = (LinearLayout) getActivity().findViewById(R.id.property_buttons);
        if (propertyButtons == null) {
            trace("propertyButtons = null");
            return;
        }
        for (int i = 0; i < propertyButtons.getChildCount(); i++) {
            View child = propertyButtons.getChildAt(i);
            if (child instanceof ImageButton) {
                child.setEnabled(false);
            }
        }
    }

    /**
     * リスナ
     */
    protected final OnClickListener connectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            trace("connect >>");
            // Permissions are checked per media type before connecting: audio uses request id 20
            // and video plus audio uses 28. If they are insufficient, a request is started and
            // this click ends, so the user must press again. Other media types connect without a
            // check.
            try {
                // 通話のための権限が揃っているか確認する。
                if (CallConstants.MediaType.AUDIO.equals(getActivity().getCallController().getCallMediaType())) {
                    if (!AppUtils.isPermissionSufficient(getActivity(), 20)) {
                        AppUtils.checkAndRequestPermissions(getActivity(), 20);
                        return;
                    }
                } else if (CallConstants.MediaType.VIDEO_AUDIO.equals(getActivity().getCallController().getCallMediaType())) {
                    if (!AppUtils.isPermissionSufficient(getActivity(), 28)) {
                        AppUtils.checkAndRequestPermissions(getActivity(), 28);
                        return;
                    }
                }

                // Connects with an empty string and the controller's current media type; a
                // non-successful result is only logged and the screen is left as it is.
                CallConstants.Result result = getActivity().getCallController().connect("", getActivity().getCallController().getCallMediaType());

                if (result != CallConstants.Result.SUCCESSFUL) {
                    Log.e(Tag, "connect failed with the Error : " + result);
                }
            } catch (Exception e) {
                // Any exception, including a null controller, ends the call UI through the
                // finishing activity with PROGRAM_ERROR.
                e.printStackTrace();
                startFinishingActivity(CallConstants.Result.PROGRAM_ERROR);
            }
            trace("connect <<");
        }
    };

    /**
     * Hangs up the call. Exceptions here are only printed; unlike the other listeners, this one
     * never starts the finishing activity.
     */
    protected final OnClickListener disconnectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            trace("disconnect >>");
            try {
                // The state is read before disconnect(), so a press during an INCOMING call marks
                // the call info as denied before the call is torn down.
                if (getActivity().getCallController().getCallState() == CallConstants.CallState.INCOMING) {
                    getActivity().getCallInfo().setDenied(true);
                }
                getActivity().getCallController().disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            trace("disconnect <<");
        }
    };

    /**
     * Unlike the other listener fields this one isn't final, so a subclass may assign a different
     * listener.
     */
    protected OnClickListener micMuteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            trace("MicMute >>");

            // Mic permission is checked first; if it is missing, a request starts and the toggle
            // is skipped for this press.
            if (!AppUtils.isPermissionSufficient(getActivity(), AppUtils.REQUEST_ID_PERMISSIONS_MIC)) {
                AppUtils.checkAndRequestPermissions(getActivity(), AppUtils.REQUEST_ID_PERMISSIONS_MIC);
                return;
            }

            final CallController callController = getActivity().getCallController();

            try {
                ImageButton buttonMicMute = (ImageButton) getActivity().findViewById(R.id.button_mic_mute);
                if (buttonMicMute == null) {
                    Log.e(Tag, "Get ImageButton failed");
                    return;
                }

                // マイクのミュートON/OFF
                boolean isMuted = !buttonMicMute.isSelected();
                // The wanted mute state is the inverse of the button's selected state: if the
                // button is unselected (not muted), isMuted is true and muteMic(true) is called.
                trace("muteMic(" + isMuted + ")");
                CallConstants.Result result = callController.muteMic(isMuted);
                // On success the button is set from isAudioMute() rather than from isMuted, so it
                // tracks the controller's actual state; on failure the button is left unchanged.
                if (result == CallConstants.Result.SUCCESSFUL) {
                    buttonMicMute.setSelected(callController.isAudioMute());
                }

                trace("muteMic result = " + result);
            } catch (Exception e) {
                e.printStackTrace();
                // This path uses the controller's remote number and media type, while the
                // startFinishingActivity helpers use the activity's current ones.
                getActivity().startFinishingActivity(CallConstants.Result.PROGRAM_ERROR, callController.getRemoteTelephoneNumber(), callController.getCallMediaType());
            }
        }
    };

    /**
     * Toggles the audio route between earpiece and loudspeaker; a failed switch shows a toast and
     * the call continues.
     */
    protected final OnClickListener changeSpekaerListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            trace("changeSpeaker >>");
            try {
                ImageButton buttonChangeSpeaker = (ImageButton) getActivity().findViewById(R.id.button_change_speaker);
                if (buttonChangeSpeaker == null) {
                    Log.e(Tag, "Get ImageButton failed");
                    return;
                }

                CallConstants.AudioOutputDevice device = getActivity().getCallController().getCurrentSpeakerDevice();
                // Bluetooth and loudspeaker both go to the earpiece, and the earpiece goes to the
                // loudspeaker, so this toggle never selects Bluetooth. A null device makes the
                // enum switch throw, which lands in the catch and finishes the activity.
                switch (device) {
                    case BLUETOOTH_SPEAKER:
                    case OUT_SPEAKER:
                        device = CallConstants.AudioOutputDevice.EAR_SPEAKER;
                        break;
                    case EAR_SPEAKER:
                        device = CallConstants.AudioOutputDevice.OUT_SPEAKER;
                        break;
                    default:
                        // Any other device value is logged and the click does nothing.
                        Log.e(Tag, "Invalid speaker device.");
                        return;
                }

                // スピーカーデバイスの変更
                CallConstants.Result result = getActivity().getCallController().setSpeaker(device);

                // スピーカーデバイスの変更を失敗した場合は画面にトーストで警告を表示する。
                if (result != CallConstants.Result.SUCCESSFUL) {
                    getActivity().showErrorToast(result);
                }

            } catch (Exception e) {
                e.printStackTrace();
                getActivity().startFinishingActivity(CallConstants.Result.PROGRAM_ERROR,
                        getActivity().getCallController().getRemoteTelephoneNumber(),
                        getActivity().getCallController().getCallMediaType());
            }

        }
    };

    /**
     * Swaps between the front and rear cameras. One named device model and devices with fewer than
     * two cameras get a VIDEO_DEVICE_NOT_FOUND toast instead.
     */
    protected final OnClickListener changeCameraListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            trace("changeCamera >>");

            // 「SC-02B」の端末ではカメラを切り替えない。
            if (Build.MODEL.equals("SC-02B") ) {
                getActivity().showErrorToast(LivyTalkResult.VIDEO_DEVICE_NOT_FOUND);
                return;
            }

            // 切り替え可能なカメラが2つ未満の場合
            if (Camera.getNumberOfCameras() < 2) {
                // With zero or one camera there is nothing to switch to, so the press ends after
                // the toast.
                getActivity().showErrorToast(LivyTalkResult.VIDEO_DEVICE_NOT_FOUND);
                return;
            }

            // Only FRONT_CAMERA and REAR_CAMERA are toggled; any other direction shows
            // INVALID_PARAM and stops before setVideoDeviceCameraByDirection is called.
            try {
                // 現在選択しているカメラの位置を取得する
                CallConstants.CameraDirection direction = getActivity().getCallController().getCameraDirection();

                // 切替先のカメラの位置を決定する
                switch (direction) {
                    case FRONT_CAMERA:
                        direction = CallConstants.CameraDirection.REAR_CAMERA;
                        break;
                    case REAR_CAMERA:
                        direction = CallConstants.CameraDirection.FRONT_CAMERA;
                        break;
                    default:
                        getActivity().showErrorToast(CallConstants.Result.INVALID_PARAM);
                        Log.e(Tag, "Camera Direction is illegal value.");
                        return;
                }

                CallConstants.Result result = getActivity().getCallController().setVideoDeviceCameraByDirection(direction);
                // カメラの切り替えで失敗した場合は画面にトーストで警告を表示する
                if (result != CallConstants.Result.SUCCESSFUL) {
                    getActivity().showErrorToast(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().startFinishingActivity(CallConstants.Result.PROGRAM_ERROR,
                        getActivity().getCallController().getRemoteTelephoneNumber(),
                        getActivity().getCallController().getCallMediaType());
            }
        }
    };

    /**
     * Video mute does not stop video; it switches the input between the camera and an image file,
     * and the button's selected state shows whether the image file is in use.
     */
    protected final OnClickListener videoMuteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            trace("cameraMute >>");

            CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

            // 「SC-02B」の端末ではカメラを使用しない。
            if (Build.MODEL.equals("SC-02B")) {
                getActivity().showErrorToast(LivyTalkResult.VIDEO_DEVICE_NOT_FOUND);
                return;
            }

            try {
                // ビデオミュートボタンのステータスを取得
                ImageButton buttonVideoMute = (ImageButton) getActivity().findViewById(R.id.button_video_mute);
                if (buttonVideoMute == null) {
                    Log.e(Tag, "Get ImageButton failed");
                    return;
                }


                // (カメラが存在しない場合)
                if (Camera.getNumberOfCameras() <= 0) {
                    // With no camera at all, video mute is refused with a toast.
                    getActivity().showErrorToast(LivyTalkResult.VIDEO_DEVICE_NOT_FOUND);
                    return;
                }

                // 映像入力をカメラと画像ファイルの間で切り替える
                CallConstants.VideoInputDevice device = getActivity().getCallController().getVideoDevice() == CallConstants.VideoInputDevice.CAMERA ? CallConstants.VideoInputDevice.IMAGE_FILE : CallConstants.VideoInputDevice.CAMERA;

                // The target is IMAGE_FILE when the current input is CAMERA, and CAMERA for any
                // other current input. On failure the toast shows and the method returns before
                // the button is touched. On success the button is set from the controller's
                // reported device, not from the target.
                result = getActivity().getCallController().setVideoInputDevice(device);
                if (result != CallConstants.Result.SUCCESSFUL) {
                    getActivity().showErrorToast(result);
                    return;
                }

                // ボタンの状態を設定する
                buttonVideoMute.setSelected(getActivity().getCallController().getVideoDevice() == CallConstants.VideoInputDevice.IMAGE_FILE);

            } catch (Exception e) {
                e.printStackTrace();
                getActivity().startFinishingActivity(CallConstants.Result.PROGRAM_ERROR,
                        getActivity().getCallController().getRemoteTelephoneNumber(),
                        getActivity().getCallController().getCallMediaType());
            }
        }
    };

    /**
     * Opens the dial pad and hides the operation buttons. A click on layout_dtmf then removes the
     * pad and shows the buttons again.
     */
    protected final OnClickListener showDialListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                showDtmfPad();

                // The buttons are hidden only after showDtmfPad has set mDtmfpad, which also stops
                // the proximity callback from changing them while the pad is up.
                switchScreenLocked(true);

                // If layout_dtmf isn't found, the setOnClickListener call throws and the catch
                // below runs.
                LinearLayout layoutDtmf = (LinearLayout) getActivity().findViewById(R.id.layout_dtmf);

                layoutDtmf.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            deleteDtmfPad();
                            switchScreenLocked(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            startFinishingActivity(CallConstants.Result.PROGRAM_ERROR);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // The buttons are made visible again before finishing, so a failed open doesn't
                // leave them hidden.
                switchScreenLocked(false);
                startFinishingActivity(CallConstants.Result.PROGRAM_ERROR);
            }

        }
    };

    /**
     * Both overloads finish the call UI with the activity's current number and media type; they
     * differ only in the result type they pass on.
     */
    protected void startFinishingActivity(CallConstants.Result result) {
        CallActivity activity = getActivity();
        activity.startFinishingActivity(result, activity.getCurrentNumber(), activity.getCurrentMediaType());
    }

    protected void startFinishingActivity(LivyTalkResult result) {
        CallActivity activity = getActivity();
        activity.startFinishingActivity(result, activity.getCurrentNumber(), activity.getCurrentMediaType());
    }

    /**
     * 録音した音声データに対してのコールバック
     */
    @Override
    public void onCompleteRecordingAudio(CallConstants.Result result) {
        // Only traces; subclasses that need the recording result must override this.
        trace("onCompleteRecordingAudio");
    }

    /**
     * プレビューが変更されたときにコールされるコールバック
     */
    @Override
    public void onChangePreview(SurfaceView preview, CallConstants.VideoInputDevice device) {
        trace("onChangePreview");
    }

    /**
     * Callエラー発生時に呼ばれるコールバック
     */
    @Override
    public void onError(CallConstants.Result result) {
        trace("onError");
        // WIFI_DISCONNECTED only shows a toast. FATAL_ERROR resets the controller and closes the
        // activity. SUCCESSFUL and the two codec errors keep the call going. SFLC_UNSUPPORTED goes
        // to the finishing activity, and any other result is only traced.
        switch (result) {
            case WIFI_DISCONNECTED:
                mActivity.showErrorToast(result);
                break;
            case FATAL_ERROR:
                // The activity is removed as a listener before cleanup() and onDestroy(), and
                // added back before onCreate(), so it is not registered while the controller is
                // torn down. After that the activity shows a toast and finish() is called
                // directly, without the finishing activity.
                CallController controller = mActivity.getCallController();
                controller.removeCallListener(mActivity);
                controller.cleanup();
                controller.onDestroy();

                controller.addCallListener(mActivity);
                controller.onCreate();

                mActivity.showErrorToast(result);
                mActivity.finish();
                break;
            case SUCCESSFUL:
            case SFAE_CODEC_ERROR:
            case SFVE_CODEC_ERROR:
                // 通話は終了しない
                break;
            case SFLC_UNSUPPORTED:
                // CallActivityを終了させる
                startFinishingActivity(result);
                break;
            default:
                // The error string is passed to trace, which does nothing, so other errors have no
                // visible effect.
                trace(getActivity().getCallController().getErrorString(result));
                break;
        }
    }

    /**
     * Promixy sensor が ON/OFF されたときにコールされるコールバック
     */
    @Override
    public void onPromixySensorChanged(boolean isSensed) {
        trace("onSensorChanged() >> (isSensed = " + isSensed + ")");
        try {
            // While the dial pad is shown, a proximity change is ignored; otherwise being sensed
            // hides the operation buttons and not being sensed shows them.
            if (mDtmfpad == null) { // dtmfPad が出てる場合は Screen_OFF されない
                switchScreenLocked(isSensed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        trace("onSensorChanged() << ");
    }

    /**
     * 画面から離れるときに呼ばれるコールバック
     */
    @Override
    public void onLeave() {
        trace("onLeave() >>");
    }

    /**
     * 3G通話時にコールされるコールバック
     */
    @Override
    public void on3gCall() {
        trace("on3gCall() >>");
    }

    /**
     * 現在の画面に DTMF Pad を表示する
     */
    protected boolean showDtmfPad() {
        // Returns false without creating a pad when the layout has no button_show_dial; the caller
        // in showDialListener does not check the result.
        trace("showDtmfPad >>");
        ImageButton buttonShowDial = (ImageButton) getActivity().findViewById(R.id.button_show_dial);
        if (buttonShowDial == null) {
            return false;
        }

        // A new Dtmfpad is built from the activity on each call, replacing any earlier reference.
        mDtmfpad = new Dtmfpad(getActivity());

        buttonShowDial.setSelected(true);
        trace("showDtmfPad <<");
        return true;
    }

    /**
     * 現在の画面から DTMF Pad を削除する
     */
    protected boolean deleteDtmfPad() {
        trace("deleteDtmfPad >>");
        // The missing-button case returns false before mDtmfpad is touched, so the pad reference
        // stays set.
        ImageButton buttonShowDial = (ImageButton) getActivity().findViewById(R.id.button_show_dial);
        if (buttonShowDial == null) {
            return false;
        }

        // mDtmfpad must be non-null here; calling this without a prior successful showDtmfPad
        // throws a NullPointerException.
        mDtmfpad.removeAllViews();
        // Clearing the reference lets proximity changes control the operation buttons again.
        mDtmfpad = null;

        buttonShowDial.setSelected(false);
        trace("deleteDtmfPad <<");

        return true;
    }

    /**
     * トレース出力（無効）
     */
    private static void trace(String text) {
    }

    /**
     * The single access path to the owning activity for subclasses and every listener.
     */
    protected CallActivity getActivity() {
        return mActivity;
    }
}
