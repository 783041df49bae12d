/*
 * Handles call events while a call is being recorded, adding recording teardown on top of the
 * established-call behaviour inherited from EstablishedStateHandler. An incoming or active 3G
 * call, a session disconnect or a session going idle first stops the recorder and reports the
 * recording finished with the triggering result, then defers to the base handler. A user stop,
 * onCompleteOnCallRecording and file write errors each end the recording and notify listeners.
 * Leaving the state removes any pending timer message 103, so a stale limit message cannot arrive
 * after recording is over.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

/**
 * 通話録音状態のハンドラクラス.
 */
class OnCallRecordingStateHandler extends EstablishedStateHandler {
    /** タグ */
    private static final String Tag = "OnCallRecordingState";

    /**
     * コンストラクタ.<br>
     * 通話オブジェクトを使用して初期化する.
     *
     * @param impl　通話オブジェクト
     */
    OnCallRecordingStateHandler(CallControllerImpl impl) {
        super(impl);
    }

    private void trace(final String str) {
        if (Configurations.LogTrace)
            Log.d(Tag, str);
    }

    /** {@inheritDoc} */
    @Override
    public CallConstants.Result enter(final ServiceState prevState) {
        trace("enter");
        return super.enter(prevState);
    }

    /** {@inheritDoc} */
    @Override
    public CallConstants.Result leave(final ServiceState nextState) {
        trace("leave");
        // 103: 録音タイマーのメッセージID
        if(mImpl.getTimer().hasMessages(103))
            mImpl.getTimer().removeMessages(103);
        return super.leave(nextState);
    }

    /**
     * Stops the recorder and tells listeners the recording ended with the given result; it does
     * not change the service state, so each caller decides what happens next.
     */
    private void abort(final CallConstants.Result result) {
        trace("abort");
        mImpl.getAudio().stopRecording();
        mImpl.getNotifier().notifyCompleteRecordingAudio(result);
    }

    /** {@inheritDoc} */
    @Override
    public void on3GRinging() {
        trace("on3GRinging");
        abort(CallConstants.Result.ABORTED);
        super.on3GRinging();
    }

    /** {@inheritDoc} */
    @Override
    public void on3GOffHook() {
        trace("on3GOffhook");
        abort(CallConstants.Result.ABORTED);
        super.on3GOffHook();
    }

    /** {@inheritDoc} */
    @Override
    public CallConstants.Result muteMic(boolean mute) {
        trace("muteAudio");
        final CallConstants.Result result = mImpl.getAudio().muteMic(mute);
        // The stored mute mode changes only when the audio layer accepted the request, so it never
        // records a mute the microphone did not get.
        if (result == CallConstants.Result.SUCCESSFUL) {
            mImpl.setMicMuteMode(mute);
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void onSessionDisconnecting(final CallConstants.Result result) {
        trace("onSessionDisconnecting");
        abort(result);
        super.onSessionDisconnecting(result);
    }

    /** {@inheritDoc} */
    @Override
    public void onSessionIdle(final CallConstants.Result result) {
        trace("onSessionIdle");
        abort(result);
        super.onSessionIdle(result);
    }

    /** {@inheritDoc} */
    @Override
    public void onAudioError(final CallConstants.Result result) {
        trace("onAudioError (" + result + ")");
        switch (result) {
            // A write failure means the recording cannot continue, so recording is stopped and the
            // service falls back to ONCALL while the call itself goes on.
            case SFAE_FILE_WRITE_ERROR:
                abort(result);
                mImpl.getService().setServiceState(ServiceState.ONCALL, result);
                break;
            // A read failure belongs to file playback, not recording, so only playback completion
            // is reported and recording keeps running.
            case SFAE_FILE_READ_ERROR:
                Log.e(Tag, "failed to read file.");
                mImpl.getNotifier().notifyCompletePlayAudioFile(result);
                break;
            default:
                super.onAudioError(result);
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void stopAudioRecording()
    {
        trace("stopAudioRecording");

        // The outcome is read before delegating. A still-pending timer message means the stop came
        // before the limit ran out, giving CANCELLED. With no pending message the result is
        // SUCCESSFUL, for example when recording was started with limit 0 and no timer was ever
        // set.
        CallConstants.Result result = CallConstants.Result.SUCCESSFUL;
        if(mImpl.getTimer().hasMessages(103))
            result = CallConstants.Result.CANCELLED;

        super.stopAudioRecording();

        mImpl.getNotifier().notifyCompleteRecordingAudio(result);
        // The service state is refreshed with SUCCESSFUL even when the recording itself was
        // reported as CANCELLED.
        mImpl.getService().updateServiceState(CallConstants.Result.SUCCESSFUL);
    }

    /** {@inheritDoc} */
    @Override
    public void onCompleteOnCallRecording()
    {
        trace("onCompleteOnCallRecording");
        // Stops the recorder directly instead of going through abort, then reports success and
        // refreshes the service state; the timer message is not touched here.
        mImpl.getAudio().stopRecording();
        mImpl.getNotifier().notifyCompleteRecordingAudio(CallConstants.Result.SUCCESSFUL);
        mImpl.getService().updateServiceState(CallConstants.Result.SUCCESSFUL);
    }
}
