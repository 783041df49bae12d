/*
 * Handles the closing answering phase, in which the final message plays and the call is then
 * ended. When playback completes, the player is stopped and the call disconnected. 3G ringing or
 * off-hook stop the recorder and disconnect. onStartAudio only stops the tone, then disconnects if
 * the audio controller is not running.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

class AnsweringEndStateHandler extends EstablishedStateHandler {
    private static final String Tag = "AnsweringEndState";

    private void trace(String message) {
        if (Configurations.LogTrace)
        {
            Log.d(Tag, message);
        }
    }

    AnsweringEndStateHandler(CallControllerImpl impl) {
        super(impl);
    }

    private void abort() {
        trace("abort");

        // Recording is stopped before disconnecting, covering the case where this state is left
        // with the recorder still running.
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
    public void onStartAudio(IPCEncodingInfo localEncodingInfo, String ipAddress, int portNumber, int direction, IPCMediaCryptoInfo localCryptoInfo, IPCMediaCryptoInfo remoteCryptoInfo)
    {
        if (Configurations.LogTrace)
        {
            trace("onStartAudio >> ("
                    + "address=" + ipAddress
                    + " port=" + portNumber
                    + " dir=" + direction);
        }

        try  {
            mImpl.getTone().stop();

            String message = "Answering ended.";
            Log.i(Tag, message);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // A separate try keeps the running check in place even if stopping the tone throws.
        try  {
            AudioController ac = mImpl.getAudio();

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

        // Playback is stopped before the disconnect, so no message is still playing when the call
        // ends.
        mImpl.getAudio().stopPlaying();

        mImpl.getSupree().disconnect();
    }
}
