/*
 * Handles the registration-failed state by scheduling a reinitialization retry and trying startup
 * again when it fires. On entry it arms timer message 100 with the configured interval, unless
 * SUPREE has already started. Leaving the state cancels that message. When the timer fires,
 * onReinitialization retries startup and rearms the timer after each failure, so attempts repeat
 * until startup succeeds or arming fails. A non-positive interval or a timer start failure reports
 * FATAL_ERROR and tears the service down through cleanupService.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

class RegistrationFailedStateHandler extends StateHandler {
    private static final String Tag = "RegistrationFailedState";
    private static void trace(String msg) {
        if (Configurations.LogTrace)
            Log.d(Tag, msg);
    }

    RegistrationFailedStateHandler(CallControllerImpl controller) {
        super(controller);
    }

    /**
     * Returns SUCCESSFUL when no retry is needed or the timer is armed. On any other result it has
     * already notified FATAL_ERROR and called cleanupService, so callers only need to log.
     */
    @SuppressWarnings({"UnusedReturnValue", "UnnecessaryLocalVariable"})
    private CallConstants.Result setRetryTimer() {
        trace("setRetryTimer");

        // A running SUPREE means there is nothing to retry, so no timer is armed.
        if (mImpl.getSupree().isServiceStarted() ) {
            trace("SUPREE has already started");
            return CallConstants.Result.SUCCESSFUL;
        }

        int retry = mImpl.getReinitializationInterval();
        // The logged figure is retry / 1000 with integer truncation, so an interval of 2500 logs
        // 2.
        Log.i(Tag, "try again: " + retry /1000);
        // Zero or negative intervals are never handed to the timer. The caller gets PROGRAM_ERROR,
        // while listeners are told FATAL_ERROR.
        if (retry <= 0) {
            Log.i(Tag, "invalid interval " + retry);
            CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;
            mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
            mImpl.cleanupService(result);
            return result;
        }
        // 100: reinitialization timer message
        CallConstants.Result result =
                mImpl.getTimer().start(100, retry);
        if ( result != CallConstants.Result.SUCCESSFUL) {
            Log.e(Tag, "reinitialize failed.");

            mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
            mImpl.cleanupService(result);
            return result;
        }
        return CallConstants.Result.SUCCESSFUL;
    }

    @Override
    public CallConstants.Result enter(ServiceState exState) {
        trace("enter");
        return setRetryTimer();
    }

    @Override
    public CallConstants.Result leave(ServiceState nxState) {
        trace("leave");
        // Cancelling message 100 stops a pending retry from firing after the service has moved to
        // another state.
        mImpl.getTimer().cancel(100);
        return CallConstants.Result.SUCCESSFUL;
    }


    @Override
    public void onReinitialization() {
        trace("onReinitialization");
        CallConstants.Result result = mImpl.startupSupree();
        if ( result != CallConstants.Result.SUCCESSFUL ) {
            Log.e(Tag,  "initializeInternal error " + result);
            mImpl.getNotifier().notifyError(result);

            // Rearms message 100 so another attempt follows after the interval. If SUPREE has
            // started by now, setRetryTimer returns without arming.
            result = setRetryTimer();
            if ( result != CallConstants.Result.SUCCESSFUL ) {
                Log.e(Tag, "setRetryTimer error " + result);
            }
        }
    }

    @Override
    public CallConstants.Result startAuthentication( String serialKey) {
        trace("startAuthentication");
        // A null key is rejected before the licensee is called.
        if ( serialKey == null) {
            return CallConstants.Result.INVALID_PARAM;
        }
        CallConstants.Result result = mImpl.getLicensee().authenticate(serialKey,
                mImpl.getService().mLicenseeCompleteAuthenticateListener, true);
        if ( result != CallConstants.Result.SUCCESSFUL) {
            return result;
        }

        // The state moves to AUTHENTICATING_USER only when authentication was started
        // successfully. Completion arrives through the service's listener passed above.
        mImpl.getService().setServiceState(ServiceState.AUTHENTICATING_USER, result);
        return result;
    }

}
