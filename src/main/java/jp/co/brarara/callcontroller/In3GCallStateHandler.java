/*
 * Adds handling of the idle event from the on3G* family on top of EstablishedStateHandler, sharing
 * the CallControllerImpl passed to super. While the Supree call stays CONNECTED it reapplies the
 * stored unmuted mic mode, retrying as configured. If that still fails on a call that is not IDLE,
 * it reports the error and disconnects. The service state is then updated in every case.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

/**
 * This class is a StateHandler for In3GCallState.
 **/
class In3GCallStateHandler extends EstablishedStateHandler {

    private static final String Tag = "In3GCallStateHandler";

    private void trace(String message) {
        // Logs only when Configurations.LogTrace is set.
        if (Configurations.LogTrace) {
            Log.d(Tag, message);
        }
    }

    /**
     * constructor.
     */
    In3GCallStateHandler(CallControllerImpl impl) {
        super(impl);
    }

    /**
     * when idle 3g call event is fired.<br/>
     * restore MIC mute state, retrying while connected.<br/>
     * update ServiceState.<br/>
     */
    public void on3GIdle() {
        trace("on3GIdle");

        CallConstants.CallState state = CallConstants.CallState.IDLE;
        CallConstants.Result result = CallConstants.Result.SUCCESSFUL;
        int interval = mImpl.getConfig().getInt(Configurations.Key.RetryIntervalAfter3G);
        int count = mImpl.getConfig().getInt(Configurations.Key.RetryCountAfter3G);

        // Makes up to count + 1 passes. With count 2, a failing muteMic is tried three times, with
        // a sleep of interval milliseconds after each failure, the last included. The loop stops
        // early once the call is no longer CONNECTED or muteMic succeeds. When the stored mode is
        // muted nothing is applied, and the passes only poll the call state.
        for (int i = 0; i <= count; i++) {
            state = mImpl.getSupree().getCallState();
            if (state != CallConstants.CallState.CONNECTED) {
                result = CallConstants.Result.SUCCESSFUL;
                break;
            }
            if (!mImpl.getMicMuteMode()) {
                result = mImpl.getAudio().muteMic(mImpl.getMicMuteMode());
                if (result == CallConstants.Result.SUCCESSFUL) {
                    break;
                }
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The error path needs both conditions: a call that is not IDLE and a failed last muteMic.
        // Leaving the loop because the call dropped resets result to SUCCESSFUL and so skips it.
        if (state != CallConstants.CallState.IDLE
                && result != CallConstants.Result.SUCCESSFUL) {
            mImpl.getNotifier().notifyError(result);
            mImpl.getSupree().disconnect();
        }
        // Reached on every path, and always reports SUCCESSFUL whatever happened above.
        mImpl.getService().updateServiceState(CallConstants.Result.SUCCESSFUL);
    }

}
