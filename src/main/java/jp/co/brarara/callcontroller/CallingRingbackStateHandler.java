/*
 * Early-phase handler for an outgoing call while ringback plays: it stops the tone when the state
 * is left and, after a speaker change, restarts ringback on the new output device. Everything else
 * comes from EarlyStateHandler.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

class CallingRingbackStateHandler extends EarlyStateHandler {
    
    private final static String Tag = "CallRingbackState";
    
    
    private void trace(final String msg) {
        if (Configurations.LogTrace) {
            Log.d(Tag, msg);
        }
    }

    
    CallingRingbackStateHandler(final CallControllerImpl impl) {
        super(impl);
    }
    
    
    @Override
    public CallConstants.Result leave(final ServiceState nextState) {
        this.trace("leave");
        // The tone is stopped before the base leave runs, so ringback does not carry into the next
        // state.
        this.mImpl.getTone().stop();
        return super.leave(nextState);
    }

    
    /**
     * A failed base switch is only logged; while ringback is the current tone, the returned result
     * becomes the replay result, so a successful replay hides an earlier switch failure. A replay
     * failure is also sent to call listeners as an error.
     */
    @Override
    public CallConstants.Result changeSpeaker(final CallConstants.AudioOutputDevice device) {
        this.trace("changeSpeaker >>");
        
        CallConstants.Result ret = super.changeSpeaker(device);
        if (ret != CallConstants.Result.SUCCESSFUL) {
            Log.e(Tag, "failed to changeSpeaker.");
        }

        if (this.mImpl.getTone().getCurrentTone() == TonePlayer.Tone.RBT) {
            ret = this.mImpl.getTone().play(TonePlayer.Tone.RBT, this.mImpl.getAudio().getCurrentSpeaker(), this.mImpl.getConfig());
            if (ret != CallConstants.Result.SUCCESSFUL) {
                Log.i(Tag, "failed to play tone.");
                this.mImpl.getNotifier().notifyError(ret);
            }
        }
        
        this.trace("changeSpeaker <<");
        return ret;
    }

}
