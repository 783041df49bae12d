package jp.co.brarara.callcontroller;

import android.util.Log;

/**
 * Implementation of CallController, StoppedState
 */
class StoppedStateHandler extends StateHandler
{
    /// Tag for StoppedState logging
    private static final String Tag = "StoppedState";

    /**
     * Trace for StoppedState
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

    StoppedStateHandler(CallControllerImpl impl)
    {
        super(impl);
    }

    /**
     * enter stopped state
     *
     * @param oldState new coming state from, one of #ServiceState
     *
     * @return result, enter a state
     *         @see CallConstants.Result
     */
    @Override
    public CallConstants.Result enter(ServiceState oldState)
    {
        trace("enter");
        // Unregistering is needed only while the SDK is IDLE. In that case the service instance is
        // kept and is deleted later, when onSupreeInit reports that the stop finished.
        if (mImpl.getSupree().getControllerState() == CallConstants.ControllerState.IDLE) {
            // The SDK is still in IDLE state, so UnRegister is started.
            trace("Start UnRegister.");
            // The stopSupree result goes straight to the caller, and no cleanup happens here on
            // failure.
            return mImpl.stopSupree();
        }

        trace("UnRegister isn't required.");

        // Delete Supree instance for re-create Supree instance.
        mImpl.deleteSupreeService();

        // Reached only when the SDK was not IDLE, so the service has already been deleted at this
        // point.
        return CallConstants.Result.SUCCESSFUL;
    }

    /**
     * startRegister
     * Starts registration from stopped state.
     *
     * @return CallConstants.Result :
     *         @see CallConstants.Result
     */
    @Override
    public CallConstants.Result startRegister()
    {
        trace("startRegister >>");
        // A stop started in enter may still be running. stopSupree is called again, its result is
        // ignored, and deleteSupreeService runs either way.
        if (mImpl.getSupree().isServiceStarted()) {
            // UnRegister is in progress.
            trace("Abort UnRegister");

            // Abort UnRegister because of SDK state
            mImpl.stopSupree();
        }

        // Service must be deleted before Service recreation
        mImpl.deleteSupreeService();

        // Network availability picks the next state. Without a network the state moves to
        // NETWORK_DOWN and the call still returns SUCCESSFUL.
        if (mImpl.isNetworkAvailable()) {
            // If network is available, start authentication again.
            trace("Start Auth at initialization");
            CallConstants.Result result = mImpl.getLicensee().authenticate(mImpl.getConfig().getString(
                    Configurations.Key.PromotionCode),
                    mImpl.getService().mLicenseeCompleteInitializeListener, true);
            // On failure the listener is told FATAL_ERROR, while the caller and cleanupService get
            // the actual authenticate result.
            if (result != CallConstants.Result.SUCCESSFUL) {
                Log.e(Tag, "authenticate error " + result);
                mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
                // Error: clean up service
                mImpl.cleanupService(result);
                trace("startRegister <<");
                return result;
            }
            else {
                // State transition: -> AUTHENTICATING_AT_INITIALIZATION
                mImpl.getService().setServiceState(ServiceState.AUTHENTICATING_AT_INITIALIZATION, result);
            }
        }
        else {
            // State transition: -> NETWORK_DOWN
            mImpl.getService().setServiceState(ServiceState.NETWORK_DOWN, CallConstants.Result.SUCCESSFUL);
        }
        trace("startRegister <<");
        return CallConstants.Result.SUCCESSFUL;
    }

    /**
     * onNetworkConnected {Callback}
     * InternetConnectivityChangeListener,
     * An API that SDK notifies internet connectivity type was changed
     *
     * @param oldNetwork previous Internet connectivity type
     * @param newNetwork next Internet connectivity type
     *
     * @return Internet connectivity type
     */
    @Override
    public CallConstants.Network onNetworkConnected(CallConstants.Network oldNetwork, CallConstants.Network newNetwork)
    {
        trace("onNetworkConnected");
        // The new network is returned unchanged, and no state transition happens while stopped.
        return newNetwork;
    }

    /**
     * onNetworkDisconnected {Callback}
     * InternetConnectivityChangeListener,
     * An API that SDK notifies internet connectivity type was changed
     */
    @Override
    public void onNetworkDisconnected()
    {
        // Nothing is registered while stopped, so a disconnect needs no action.
        trace("onNetworkDisconnected");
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
        // Only the final onSupreeInit needs handling, because that callback is where the service
        // instance is deleted.
        trace("onSupreeStopping");
        // Do nothing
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
        // This completes the unregister started in enter. The service is deleted only after the
        // SDK reports INIT.
        trace("onSupreeInit - Complete UnRegister");

        // ControllerState = INIT
        mImpl.deleteSupreeService();
    }

    /**
     * onSupreeStarting. Interface for ControllerStateListener callback.
     *
     * @param reason reason of SDK notification
     */
    @Override
    public void onSupreeStarting(CallConstants.Result reason)
    {
        // Not expected in this state
        trace("onSupreeStarting");
        // Unexpected callbacks in this state are only logged, and the state never changes.
        trace("invalid state");
    }

    /**
     * onSupreeIdle {Callback}
     * ControllerStateListener,
     * An API that SDK notifies that the controller has completed registering.
     */
    @Override
    public void onSupreeIdle(CallConstants.Result reason)
    {
        // Not expected in this state
        trace("onSupreeIdle");
        trace("invalid state");
    }

    /**
     * onSupreeInactive {Callback}
     * ControllerStateListener,
     * An API that SDK notifies that the controller is inactive.
     */
    @Override
    public void onSupreeInactive(CallConstants.Result reason)
    {
        // Not expected in this state
        trace("onSupreeInactive");
        trace("invalid state");
    }

    /**
     * onSessionIdle {Callback}
     * ControllerStateListener,
     * An API that SDK notifies that the session has ended and returned to the Idle state.
     */
    @Override
    public void onSessionIdle(CallConstants.Result reason)
    {
        // Not expected in this state
        trace("onSessionIdle");
        trace("Invalid state");
    }

    /**
     * onSessionCalling {Callback}
     * ControllerStateListener,
     * An API that SDK notifies that the terminal is now in the Calling state.
     *
     * @param reason reason of SDK notification
     */
    @Override
    public void onSessionCalling(CallConstants.Result reason)
    {
        // Not expected in this state
        trace("onSessionCalling");
        trace("Invalid state");
    }

    /**
     * onSessionCallingRingback {Callback}
     * ControllerStateListener,
     * An API that SDK notifies that the terminal is now in the Calling state.
     *
     * @param reason reason of SDK notification
     */
    @Override
    public void onSessionCallingRingback(CallConstants.Result reason)
    {
        // Not expected in this state
        trace("onSessionCallingRingbak");
        trace("Invalid state");
    }

    /**
     * onSessionRinging {Callback}
     * ControllerStateListener,
     * An API that SDK notifies that the terminal is now in the Ringing state.
     *
     * @param reason reason of SDK notification
     */
    @Override
    public void onSessionRinging(CallConstants.Result reason)
    {
        // Not expected in this state
        trace("onSessionRinging");
        trace("Invalid state");
    }

    /**
     * onSessionConnected {Callback}
     * ControllerStateListener,
     * An API that SDK notifies that the session has established.
     *
     * @param reason reason of SDK notification
     */
    @Override
    public void onSessionConnected(CallConstants.Result reason)
    {
        // Not expected in this state
        trace("onSessionConnected");
        trace("Invalid state");
    }

	/**
     * onSessionDisconnecting Interface for ControllerStateListener callback.
	 *
	 * @param reason reason of SDK notification
	 */
	@Override
	public void onSessionDisconnecting(CallConstants.Result reason) 
	{
        // Not expected in this state
		trace("onSessionDisconnected");
		trace("Invalid state");
	}

}
