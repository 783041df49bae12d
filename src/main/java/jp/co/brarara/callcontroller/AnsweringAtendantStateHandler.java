/*
 * Drives the answering-attendant phase of a call. On entry it connects through getSupree() with
 * the media type from set-up. When the media path opens, onStartAudio starts the audio session and
 * plays the configured guidance asset. When playback completes, recording starts on mImpl's
 * recording path and the service moves to ANSWERING_RECORDING; if recording cannot start, a
 * failure message plays and the service moves to ANSWERING_END. A connect from the user instead
 * stops the guidance and moves to ONCALL, while 3G ringing or off-hook abort the session.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;

class AnsweringAtendantStateHandler extends EstablishedStateHandler {
    private static final String Tag = "AnsweringAtendantState";

    private void trace(String message) {
        if (Configurations.LogTrace)
        {
            Log.d(Tag, message);
        }
    }

    AnsweringAtendantStateHandler(CallControllerImpl impl) {
        super(impl);
    }

    @Override
    public Result enter(ServiceState prevState)
    {
        trace("enter");
        super.enter(prevState);

        // Connects with an empty number and the set-up media type; any result other than
        // SUCCESSFUL is returned to the caller after abort has run.
        Result result = mImpl.getSupree().connect("", mImpl.getSupree().getSetupMediaType());
        if (result != Result.SUCCESSFUL) {
            Log.e(Tag, "connect failed with the error : " + result);
            abort();
        }

        return result;
    }

    /**
     * Shared teardown for a failed connect and for 3G ringing or off-hook: playback stops, the
     * recording path is cleared, then the call is disconnected.
     */
    private void abort() {
        trace("abort");

        mImpl.getAudio().stopPlaying();
        mImpl.setAudioRecordingFilePath(null);

        mImpl.getSupree().disconnect();
    }

    @Override
    public MediaType getMediaType() {
        trace("getMediaType");

        // Reports the media type currently in use rather than the one chosen at set-up.
        return mImpl.getSupree().getCurrentMediaType();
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
    public void onStartAudio(IPCEncodingInfo localEncodingInfo, String ipAddress, int portNumber, int direction, IPCMediaCryptoInfo localCryptoInfo, IPCMediaCryptoInfo remoteCryptoInfo)
    {
        if (Configurations.LogTrace)
        {
            trace("onStartAudio >> ("
                    + "address=" + ipAddress
                    + " port=" + portNumber
                    + " dir=" + direction);
        }

        try
        {
            // Each failure below throws and the catch only prints it, so control always reaches
            // the second block, whose running check disconnects when the session did not start.
            mImpl.getTone().stop();

            AudioController ac = mImpl.getAudio();
            int recDeviceId = ac.getMicDeviceId();
            int playDeviceId = ac.getSpeakerDeviceId();

            String answeringGuidanceAudioPath = mImpl.getConfig().getString(Configurations.Key.AnsweringGuidanceAudioPath);
            byte[] audioData = mImpl.readAudioAsset(answeringGuidanceAudioPath);
            if (null == audioData)
            {
                trace("onStartMedia << (readAudioAsset)");
                throw new RuntimeException("readAudioAsset");
            }

            // The controller's echo-canceller flag follows the service, and the type and level are
            // passed only when it is available.
            boolean isEchoCancelAvailable = mImpl.getService().isEchoCancellerAvailable();
            ac.setEchoCancellerAvailable(isEchoCancelAvailable);
            if (isEchoCancelAvailable) {
                ac.setEchoCancellerParameter(mImpl.getService().getEchoCancellerType(), mImpl.getService().getEchoCancellerLevel());
            }

            // Without remote crypto info, keyInfo stays null and is passed to the session as null.
            String keyInfo = null;
            if (null != remoteCryptoInfo) {
                keyInfo = remoteCryptoInfo.keyInfo;
            }
            Result result = ac.startAudioSession(
                    recDeviceId, playDeviceId
                    , localEncodingInfo.encodingName
                    , localEncodingInfo.defaultPayloadType
                    , ipAddress, portNumber
                    , true
                    , keyInfo);
            if (result != Result.SUCCESSFUL)
            {
                trace("onStartMedia << (startAudioSession " + result + ")");
                throw new RuntimeException("startAudioSession error " + result);
            }

            // The guidance clip is tagged with the AnsweringAttendentPlaying ordinal;
            // onCompletePlayAudio, which handles the end of playback, moves on to recording.
            result = ac.startPlaying(false, audioData, AudioPlaying.AnsweringAttendentPlaying.toValue());
            if (result != Result.SUCCESSFUL)
            {
                trace("onStartMedia << (startPlaying " + result + ")");
                throw new RuntimeException("startPlaying error " + result);
            }
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }

        try  {
            AudioController ac = mImpl.getAudio();

            // Runs even after a failure above; if the audio controller is not running, the call is
            // disconnected.
            if (!ac.isRunning())
            {
                Log.e(Tag, "audio is not running");

                mImpl.getSupree().disconnect();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletePlayAudio(AudioPlaying audioType)
    {
        trace("onCompletePlayAudio (" + audioType + ")");

        // Guidance playback is stopped before the recorder is started on the stored path.
        mImpl.getAudio().stopPlaying();
        String audioRecordingFilePath = mImpl.getAudioRecordingFilePath();
        Result result = mImpl.getAudio().startRecording(audioRecordingFilePath);
        if (result == Result.SUCCESSFUL)
        {
            // Only a successful recording start moves on to ANSWERING_RECORDING.
            mImpl.getService().setServiceState(ServiceState.ANSWERING_RECORDING, result);
        }
        else
        {
            Log.e(Tag, "startRecording " + result + "(" + audioRecordingFilePath + ")");

            // If recording cannot start, the failure message is played instead. A missing asset or
            // failed playback disconnects at once, and either way the state becomes ANSWERING_END
            // with the failing result.
            String audioPath = mImpl.getConfig().getString(Configurations.Key.AnsweringFailureAudioPath);
            byte[] pcmData = mImpl.readAudioAsset(audioPath);
            if (null == pcmData)
            {
                Log.e(Tag, "readAudioAsset " + result + "(" + audioRecordingFilePath + ")");

                mImpl.getSupree().disconnect();
                mImpl.getService().setServiceState(ServiceState.ANSWERING_END, result);
                return;
            }

            result = mImpl.getAudio().startPlaying(false, pcmData, AudioPlaying.AnsweringEndPlaying.toValue());
            if (result != Result.SUCCESSFUL)
            {
                Log.e(Tag, "startPlaying " + result + "(" + audioRecordingFilePath + ")");

                mImpl.getSupree().disconnect();
                mImpl.getService().setServiceState(ServiceState.ANSWERING_END, result);
                return;
            }

            // The call is not disconnected here; the end message is left playing and the state
            // carries SUCCESSFUL.
            mImpl.getService().setServiceState(ServiceState.ANSWERING_END, result);
        }
    }

    @Override
    public Result connect(String phoneNumber, MediaType audioType) {
        trace("connect");

        // Taking the call ends the guidance and drops the recording path, then applies the
        // configured mic mute mode; the mute result is passed to ONCALL and also returned.
        mImpl.getAudio().stopPlaying();
        mImpl.setAudioRecordingFilePath(null);
        Result result = mImpl.getAudio().muteMic(mImpl.getMicMuteMode());
        mImpl.getService().setServiceState(ServiceState.ONCALL, result);
        return result;
    }

    @Override
    public void onAudioError(Result errorCode) {
        trace("onAudioError (" + errorCode + ")");

        // The state changes to ANSWERING_END before the parent's error handling runs.
        mImpl.getService().setServiceState(ServiceState.ANSWERING_END, errorCode);

        super.onAudioError(errorCode);
    }
}
