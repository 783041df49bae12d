/*
 * Handles the phase in which the caller's message is recorded. Entry starts timer 102 with the
 * configured recording term, and leave cancels it. onCompleteAnsweringRecording stops the
 * recorder, checks the file, plays a success or failure message and moves to ANSWERING_END. An
 * audio error plays the failure message in the same way, a user connect moves to ONCALL, and 3G
 * ringing or off-hook abort.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

import java.io.File;

import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;

class AnsweringRecordingStateHandler extends EstablishedStateHandler {
    private static final String Tag = "AnsweringRecordingState";

    private void trace(String message) {
        if (Configurations.LogTrace)
        {
            Log.d(Tag, message);
        }
    }

    AnsweringRecordingStateHandler(CallControllerImpl impl) {
        super(impl);
    }

    @Override
    public Result enter(ServiceState prevState) {
        trace("enter");

        // answering recording term timer
        mImpl.getTimer().start(102, mImpl.getConfig().getInt(Configurations.Key.AnsweringRecordTerm));

        return super.enter(prevState);
    }

    @Override
    public Result leave(ServiceState nextState) {
        trace("leave");

        // Cancelling the same id on every leave keeps the term timer from running on into
        // whichever state comes next.
        mImpl.getTimer().cancel(102);

        return super.leave(nextState);
    }

    private void abort() {
        trace("abort");

        // The path is cleared in mImpl before the recorder stops, and the call is then
        // disconnected.
        mImpl.setAudioRecordingFilePath(null);
        mImpl.getAudio().stopRecording();

        mImpl.getSupree().disconnect();
    }

    @Override public void on3GRinging() {
        trace("on3GRinging");

        abort();
    }

    @Override public void on3GOffHook() {
        trace("on3GOffHook");

        abort();
    }

    @Override
    public void onCompleteAnsweringRecording()
    {
        trace("onCompleteAnsweringRecording");

        // The recorder is stopped first; the path is then taken and cleared in mImpl, so the local
        // copy is the only reference used below.
        mImpl.getAudio().stopRecording();
        String path = mImpl.getAudioRecordingFilePath();
        mImpl.setAudioRecordingFilePath(null);

        File recordingFile = new File(path);
        // The recording counts as successful only if the file exists and is non-empty; for
        // example, a zero-byte file selects the failure message.
        boolean isSuccessful = recordingFile.exists()
                && (0 < recordingFile.length());

        String audioPath;
        if (isSuccessful)
        {
            audioPath = mImpl.getConfig().getString(Configurations.Key.AnsweringSuccessAudioPath);
        }
        else
        {
            audioPath = mImpl.getConfig().getString(Configurations.Key.AnsweringFailureAudioPath);
        }

        byte[] pcmData = mImpl.readAudioAsset(audioPath);
        if (null == pcmData)
        {
            Log.e(Tag, "readAudioAsset (" + path + ")");

            // Without the message asset the call is dropped at once and the state carries
            // SFAE_FILE_NOT_FOUND.
            mImpl.getSupree().disconnect();
            mImpl.getService().setServiceState(ServiceState.ANSWERING_END, Result.SFAE_FILE_NOT_FOUND);
            return;
        }

        Result result = mImpl.getAudio().startPlaying(false, pcmData, AudioPlaying.AnsweringEndPlaying.toValue());
        if (result != Result.SUCCESSFUL)
        {
            Log.e(Tag, "startPlaying " + result + "(" + path + ")");

            mImpl.getSupree().disconnect();
            mImpl.getService().setServiceState(ServiceState.ANSWERING_END, result);
            return;
        }

        // On success the message keeps playing and the state becomes ANSWERING_END with
        // SUCCESSFUL; disconnecting is left to that state.
        mImpl.getService().setServiceState(ServiceState.ANSWERING_END, result);
    }

    @Override
    public Result connect(String phoneNumber, MediaType audioType) {
        trace("connect");

        // Taking the call discards the recording path and stops the recorder, then applies the mic
        // mute mode and moves to ONCALL with the mute result.
        mImpl.setAudioRecordingFilePath(null);
        mImpl.getAudio().stopRecording();
        Result result = mImpl.getAudio().muteMic(mImpl.getMicMuteMode());
        mImpl.getService().setServiceState(ServiceState.ONCALL, result);
        return result;
    }

    @Override
    public void onAudioError(Result errorCode) {
        trace("onAudioError (" + errorCode + ")");

        mImpl.getAudio().stopRecording();
        String path = mImpl.getAudioRecordingFilePath();
        mImpl.setAudioRecordingFilePath(null);

        String audioPath = mImpl.getConfig().getString(Configurations.Key.AnsweringFailureAudioPath);

        byte[] pcmData = mImpl.readAudioAsset(audioPath);
        if (null == pcmData)
        {
            Log.e(Tag, "readAudioAsset (" + path + ")");

            mImpl.getSupree().disconnect();
            mImpl.getService().setServiceState(ServiceState.ANSWERING_END, Result.SFAE_FILE_NOT_FOUND);
            return;
        }

        Result result = mImpl.getAudio().startPlaying(false, pcmData, AudioPlaying.AnsweringEndPlaying.toValue());
        if (result != Result.SUCCESSFUL)
        {
            Log.e(Tag, "startPlaying " + result + "(" + path + ")");

            mImpl.getSupree().disconnect();
            mImpl.getService().setServiceState(ServiceState.ANSWERING_END, result);
            return;
        }

        // Unlike the completion path, the state carries the original audio error code rather than
        // the playback result.
        mImpl.getService().setServiceState(ServiceState.ANSWERING_END, errorCode);
    }
}
