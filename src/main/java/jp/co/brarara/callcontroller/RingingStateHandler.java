/*
 * Drives the incoming-ringing state. On entry it takes a wakeup lock for the call's media type,
 * plays the ringtone on the speaker and, in answering mode, may arm a ringing-expiry timer
 * (message 101). Failures are reported through the notifier and may disconnect the session, but
 * entry always ends by delegating to EarlyStateHandler.enter. Leaving removes the expiry message
 * and stops the tone. answer hands the call to ANSWERING_ATENDANT after storing the recording
 * path.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

class RingingStateHandler extends EarlyStateHandler {
    private static final String Tag = "RingingStateHandler";
    private static void trace(String msg) {
        if (Configurations.LogTrace)
            Log.d(Tag, msg);
    }
    RingingStateHandler(CallControllerImpl controller) {
        super(controller);
    }


    @Override
    public CallConstants.Result enter(ServiceState exState) {
        trace("enter");
        // If the lock fails, the error is notified and the session is dropped. The base enter
        // still runs, as it does on every path out of this method.
        CallConstants.Result result = mImpl.lockWakeupCall(getMediaType());
        if ( result != CallConstants.Result.SUCCESSFUL ) {
            trace("lockWakeup error " + result);
            mImpl.getNotifier().notifyError(result);
            mImpl.getSupree().disconnect();
            return super.enter(exState);
        }

        Configurations conf = mImpl.getConfig();
        // At entry the ringtone always starts on the speaker. muteRingtone later replays it on
        // whatever speaker is current.
        result = mImpl.getTone().play(
                TonePlayer.Tone.RT, CallConstants.AudioOutputDevice.OUT_SPEAKER, conf);
        if ( result != CallConstants.Result.SUCCESSFUL) {
            Log.e(Tag, "play error " + result);
            mImpl.getNotifier().notifyError(result);

            // In answering mode a tone failure does not drop the call, so the answering path is
            // still open.
            if ( !conf.getBoolean(Configurations.Key.AnsweringMode) ) {
                mImpl.getSupree().disconnect();
            }
            return super.enter(exState);
        }

        // use answering machine
        if ( conf.getBoolean(Configurations.Key.AnsweringMode) ) {
            // RingingTerm 0 arms no expiry and only checks the record term; for example, a record
            // term of 0 disconnects at once. A positive value arms message 101 for that term, and
            // a negative value does nothing.
            int ringingTerm = conf.getInt(Configurations.Key.RingingTerm);

            if ( ringingTerm == 0 ) {

                ringingTerm = conf.getInt(Configurations.Key.AnsweringRecordTerm);
                if (ringingTerm <= 0) {
                    Log.e(Tag,"Invalid recording term");
                    mImpl.getSupree().disconnect();
                }
            } else if ( ringingTerm > 0 ){
                // 101: ringing expiry timer message
                result = mImpl.getTimer().start(101, ringingTerm);
                // A failed expiry timer is reported as SYSTEM_ERROR, but ringing goes on without
                // an expiry.
                if (result != CallConstants.Result.SUCCESSFUL) {
                    Log.e(Tag,"ringing failed." + result);
                    mImpl.getNotifier().notifyError(CallConstants.Result.SYSTEM_ERROR);
                }
            }
        }
        return super.enter(exState);
    }

    @Override
    public CallConstants.Result leave(ServiceState nxState) {
        trace("leave");
        // The pending expiry is removed only if it is queued, so it cannot fire after this state
        // is left.
        if ( mImpl.getTimer().hasMessages(101))
            mImpl.getTimer().removeMessages(101);
        // The tone is stopped on every leave, whichever state comes next.
        mImpl.getTone().stop();
        return super.leave(nxState);
    }

    @Override
    public CallConstants.Result muteRingtone(boolean mute) {
        trace("muteRingtone");
        // Muting stops only the RT tone. Unmuting replays it on the current speaker, which need
        // not be the speaker used at entry.
        if (mute ) {
            mImpl.getTone().stop(TonePlayer.Tone.RT);
            return CallConstants.Result.SUCCESSFUL;
        }

        CallConstants.AudioOutputDevice audioOutputDevice =
                mImpl.getAudio().getCurrentSpeaker();
        return mImpl.getTone().play(TonePlayer.Tone.RT, audioOutputDevice, mImpl.getConfig());
    }

    @Override
    public CallConstants.Result connect(String callee, CallConstants.MediaType mediaType) {
        trace("connect");
        // Passed straight to SUPREE; this handler makes no state change for it.
        return mImpl.getSupree().connect(callee, mediaType);
    }

    @Override
    public void onSessionRingingExpired() {
        trace("onSessionRingingExpired");
        trace("change state only");

        // Expiry only notifies INCOMING_EXPIRED. It neither stops the tone nor changes the service
        // state here.
        mImpl.getNotifier().notifyChangeCallState(
                CallConstants.CallState.INCOMING_EXPIRED, CallConstants.Result.SUCCESSFUL);
    }


    @Override
    public CallConstants.Result answer(String fileName) {
        trace("answer");
        // Cancelling the expiry first keeps it from firing once the answering machine has taken
        // the call.
        if( mImpl.getTimer().hasMessages(101) )
            mImpl.getTimer().cancel(101);

        int recordTerm = mImpl.getConfig().getInt(Configurations.Key.AnsweringRecordTerm);
        // A non-positive record term drops the call and notifies SFAE_FILE_WRITE_ERROR, yet the
        // caller still receives SUCCESSFUL.
        if ( recordTerm <= 0) {
            Log.i(Tag, "Recording term is 0!!!");
            mImpl.getSupree().disconnect();
            mImpl.getNotifier().notifyError(CallConstants.Result.SFAE_FILE_WRITE_ERROR);
            return CallConstants.Result.SUCCESSFUL;
        }
        // The recording path is stored on the controller before the switch to ANSWERING_ATENDANT.
        mImpl.setAudioRecordingFilePath(fileName);
        ServiceState newState = ServiceState.ANSWERING_ATENDANT;
        mImpl.getService().setServiceState(newState, CallConstants.Result.SUCCESSFUL);
        return CallConstants.Result.SUCCESSFUL;
    }
}
