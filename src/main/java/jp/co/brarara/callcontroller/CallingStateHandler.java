/*
 * Handles the outgoing-call state: on entry it takes a CPU wake lock for the call's media type,
 * and on leave it stops any tone. The base EarlyStateHandler does the rest of the work.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

class CallingStateHandler extends EarlyStateHandler {
    
    private final static String Tag = "CallingState";
    
    
    private void trace(final String msg) {
        if (Configurations.LogTrace) {
            Log.d(Tag, msg);
        }
    }

    
    CallingStateHandler(final CallControllerImpl impl) {
        super(impl);
    }
    
    
    /**
     * Coming from CALLING_RINGBACK, INVALID_STATE means the lock is already held and is accepted.
     * Any other failure is reported and the call is disconnected, yet super.enter still runs and
     * its result is returned on both paths.
     */
    @Override
    public CallConstants.Result enter(final ServiceState prevState) {
        this.trace("enter");
        
        // CPUロック
        CallConstants.Result ret = this.mImpl.lockWakeupCall(this.getMediaType());
        if (ret != CallConstants.Result.SUCCESSFUL) {
            if (prevState == ServiceState.CALLING_RINGBACK && ret == CallConstants.Result.INVALID_STATE) {
                this.trace("Already have WakeLock");
            } else {
                this.trace("lockWakeup error " + ret);
                this.mImpl.getNotifier().notifyError(ret);
                this.mImpl.getSupree().disconnect();
                return super.enter(prevState);
            }
        }

        return super.enter(prevState);
    }

    
    @Override
    public CallConstants.Result leave(final ServiceState nextState) {
        this.trace("leave");
        // The tone is stopped before the base leave runs, so it does not continue into the next
        // state.
        this.mImpl.getTone().stop();
        return super.leave(nextState);
    }

}
