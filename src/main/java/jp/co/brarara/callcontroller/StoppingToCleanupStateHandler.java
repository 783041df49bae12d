package jp.co.brarara.callcontroller;

import android.util.Log;

/**
 * Implementation of CallController, StoppingToCleanupState
 */
class StoppingToCleanupStateHandler extends StateHandler
{
    /// Tag for StoppingToCleanupState logging
    private static final String Tag = "StoppingToCleanupState";

    /**
     * Trace for StoppingToCleanupState
     *
     * @param message Trace message
     */
    private void trace(String message)
    {
        // Wrapper function for Log.d(Tag, message)
        if (Configurations.LogTrace)
        {
            Log.d(Tag, message);
        }
    }

    StoppingToCleanupStateHandler(CallControllerImpl impl)
    {
        super(impl);
    }

    /**
     * enter stopping-to-cleanup state, stops the SDK
     *
     * @param oldState new coming state from, one of #ServiceState
     *
     * @return result of stopping the SDK
     */
    @Override
    public CallConstants.Result enter(ServiceState oldState)
    {
        trace("enter");
        // Cleanup normally waits for onSupreeInit, because the SDK finishes stopping
        // asynchronously.
        CallConstants.Result result = mImpl.stopSupree();
        if (result != CallConstants.Result.SUCCESSFUL) {
            // If the stop cannot start, onSupreeInit is not relied on. Cleanup runs immediately
            // with the same result that is returned.
            Log.e(Tag, "stopSupree error " + result);
            mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
            // Error: clean up service
            mImpl.cleanupService(result);
        }
        return result;
    }

    /**
     * onSupreeStopping {Callback}
     * ControllerStateListener,
     * An API that SDK notifies the controller is now in the process of stopping.
     *
     * @param reason reason of SDK notification
     */
    @Override
    public void onSupreeStopping(CallConstants.Result reason)
    {
        trace("onSupreeStopping");
    }

    /**
     * onSupreeInit {Callback}
     * ControllerStateListener,
     * An API that SDK notifies that the controller has been deleted.
     *
     * @param reason reason of SDK notification
     */
    @Override
    public void onSupreeInit(CallConstants.Result reason)
    {
        trace("onSupreeInit");
        // State transition: Stopping -> Cleanup
        mImpl.getService().post(new Runnable() {

            @Override
            public void run() {
                trace("onSupreeInit - run>>>");
                mImpl.cleanupService(reason);
                trace("onSupreeInit - run<<<");
            }
        }, 0);
    }

}
