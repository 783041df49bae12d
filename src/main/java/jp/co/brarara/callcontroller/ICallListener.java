package jp.co.brarara.callcontroller;

import android.view.SurfaceView;

/**
 * CallController 状態変更通知用リスナー。<p>
 */
public interface ICallListener {
    /**
     * 着信等においてユーザーからの応答を促すために呼び出される。 <br>
     * コールステートは、着信によりCALL_STATE_RINGがCALL_STATE_WAITING_ANSWERに遷移する。 <br>
     * コールステートがCALL_STATE_WAITING_ANSWERのときのみ、accept()、reject()が実行可能となる。<br>
     * ただしSupreeの仕様により、APIを呼び出したことでコールステートが即座に変更されるとは限らない。 <br>
     * <br>
     * @param callState コールステート
     * @param mediaType 着信/発信時でのメディアタイプ。CALL_STATE_WAITING_ANSWER 着信 には CallConstants
     *                  のいずれか。ただし、CALL_STATE_WAITING_ANSWER の場合のみ有効。その他コールステート の場合は、
     *                  AUDIO_DEFAULTが指定される。
     *
     */
    public void onChangeCallState(CallConstants.CallState callState, CallConstants.Result mediaType);

    /**
     * CallControllerの状態遷移時に呼び出される。 <br>
     * CONTROLLER_STATE_DOWN => CONTROLLER_STATE_READY <br>
     * CONTROLLER_STATE_REGISTER_COMPLETED => CONTROLLER_STATE_READY <br>
     * CONTROLLER_STATE_READYから以下にの条件に応じた状態に遷移する。 <br>
     * <br>
     * stopRegister => CONTROLLER_STATE_STOP_REGISTER <br>
     * startRegister => CONTROLLER_STATE_READY => CONTROLLER_STATE_REGISTRATION <br>
     * connect => CONTROLLER_STATE_READY => CONTROLLER_STATE_CALLING
     * <br>
     * <br>
     * ただし、すでに同じ状態に遷移しようとした場合や、遷移しない状態が発生する場合はこの限りではない。
     * <br>
     * @param state
     *            CallControllerの状態
     * @param result
     *            エラー情報。
     */
    public void onChangeCallControllerState(CallConstants.ControllerState state, CallConstants.Result result);

    /**
     * 音声ファイル再生が完了した際に呼び出される。 <br>
     * テスト用コールで接続した場合に、接続完了後の録音ファイルの再生を除く。通話中、Streamingのファイルの両方に対応する。
     * <br>
     *
     * @param result 再生結果
     */
    public void onCompletePlayAudioFile(CallConstants.Result result);

    /**
     *
     * 録音が完了した際に呼び出される。 <br>
     * 録音は、SUPREEのビルトインプラグインにより行われ、
     * スイッチでコントロールできる。デフォルトの設定では、通話終了後に録音ファイルが生成されるように動作する。 <br>
     *
     * @param result 録音結果
     */
    public void onCompleteRecordingAudio(CallConstants.Result result);

    /**
     * ライセンス判定結果を通知する。
     * 認証失敗の通知【ERROR_NOTIFY_AUTH_FAILURE】も併せて呼び出される。<br>
     *<br>
     * 異常終了する可能性があるAPIは、本コールバック関数が呼び出されるまで呼び出しを行ってはならない。<br>
     * 現時点で該当するAPIは、connect。<p>
     *
     * <br>
     * @param state
     *            ライセンス認証結果
     * @param result
     *            ライセンス認証処理結果
     *
     */
    public void onCompleteAuthentication(CallConstants.LicenseState state, CallConstants.Result result);

    /**
     * 何らかのエラーが発生したことを通知する。 <br>
     *
     * @param result
     *            エラー内容
     */
    public void onError(CallConstants.Result result);

    /**
     * カレントカメラに対してプレビューウィンドウ/ビデオが選択された際に呼び出される。 <br>
     * また、ビデオ/ウィンドウが設定解除された際には、nullと共に呼び出される。 <br>
     * setPreviewSurface APIによる、通話中の動的な変更時のみ、コールバックが呼び出される。 <br>
     *
     * @param view
     *            セットされたSurfaceView。プレビューウィンドウの解除時null。
     * @param device
     *            プレビューカメラの選択状態
     */
    public void onChangePreview(SurfaceView view, CallConstants.VideoInputDevice device);
}
