/*
 * Handles events during an established call that is not being recorded. On entry it warns when the
 * ringer mode is not normal. When a 3G call rings or goes off hook, it temporarily mutes the
 * microphone and moves to IN3GCALL. It starts recording with an optional time limit and moves to
 * ONCALL_RECORDING on success. Mute requests, playback completion and file read errors are handled
 * here, and other audio errors go to EstablishedStateHandler.
 */
package jp.co.brarara.callcontroller;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * 通話状態のハンドラクラス.
 */
class OnCallStateHandler extends EstablishedStateHandler {
    /** タグ */
    private static final String Tag = "OnCallStateHandler";

    /**
     * コンストラクタ.<br>
     * 通話オブジェクトを使用して初期化する.
     *
     * @param impl　通話オブジェクト
     */
    OnCallStateHandler(CallControllerImpl impl) {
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
        // The ringer check is skipped when returning from IN3GCALL or ONCALL_RECORDING, so the
        // MANNER_MODE warning comes on a fresh entry into the call rather than after every
        // interruption or recording.
        if ((prevState != ServiceState.IN3GCALL) && (prevState != ServiceState.ONCALL_RECORDING)) {
            final AudioManager audioManager = (AudioManager)mImpl.getService().getSystemService(Context.AUDIO_SERVICE);
            // Debug builds fail fast when the audio service is missing; release builds simply skip
            // the ringer check.
            if (BuildConfig.DEBUG && audioManager == null) {
                throw new RuntimeException("AssertionError");
            }
            if (audioManager != null) {
                if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                    mImpl.getNotifier().notifyError(CallConstants.Result.MANNER_MODE);
                }
            }
        }
        return super.enter(prevState);
    }

    /**
     * Mutes the mic without changing the stored mute mode. It moves to IN3GCALL even when muting
     * failed; the failure is reported through notifyError and passed along as the transition
     * result.
     */
    private void muteTemporary() {
        CallConstants.Result result = mImpl.getAudio().muteMic(true);
        if (result != CallConstants.Result.SUCCESSFUL) {
            Log.e(Tag, "muteAudio " + result);
            mImpl.getNotifier().notifyError(result);
        }
        mImpl.getService().setServiceState(ServiceState.IN3GCALL, result);
    }

    /** {@inheritDoc} */
    @Override
    public void on3GRinging() {
        trace("on3GRinging");
        muteTemporary();
    }

    /** {@inheritDoc} */
    @Override
    public void on3GOffHook() {
        trace("on3GOffHook");
        muteTemporary();
    }

    /** {@inheritDoc} */
    @Override
    public void onAudioError(final CallConstants.Result result) {
        trace("onAudioError (" + result + ")");
        switch (result) {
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
    public CallConstants.Result muteMic(boolean mute) {
        trace("muteAudio");
        final CallConstants.Result result = mImpl.getAudio().muteMic(mute);
        if (result == CallConstants.Result.SUCCESSFUL) {
            mImpl.setMicMuteMode(mute);
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public CallConstants.Result startAudioRecording(final String filename, final int limit) {
        trace("startAudioRecording");

        CallConstants.Result result;
        // A limit of zero or less starts no timer, so such a recording has no timer-driven end.
        if (limit > 0) {
            // 103: 録音タイマーのメッセージID
            result = mImpl.getTimer().start(103, limit);
            if (result != CallConstants.Result.SUCCESSFUL)
                return result;
        }

        result = mImpl.getAudio().startRecording(filename);
        // If the recorder fails to start, message 103 is cancelled so a limit started above cannot
        // arrive later; the state then stays as it was.
        if (result != CallConstants.Result.SUCCESSFUL) {
            mImpl.getTimer().cancel(103);
            return result;
        }

        mImpl.getService().setServiceState(ServiceState.ONCALL_RECORDING, result);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void onCompletePlayAudio(final AudioPlaying id)
    {
        // The id is only logged; playback is stopped and success is reported whichever file
        // finished.
        trace("onCompleteAudioPlay (" + id + ")");
        mImpl.getAudio().stopPlaying();
        mImpl.getNotifier().notifyCompletePlayAudioFile(CallConstants.Result.SUCCESSFUL);
    }
}
