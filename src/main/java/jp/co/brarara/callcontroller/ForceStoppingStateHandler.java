/*
 * Forces SUPREE to stop and then rebuilds the SUPREE service, guarded by a state watchdog of 10 *
 * 1000 ms, which is 10 seconds. Entering arms the watchdog and calls stopSupree; if either step
 * fails, FATAL_ERROR is notified and the service is cleaned up. A restart runs when SUPREE reports
 * init or the watchdog fires. It deletes the old SUPREE service, then either recreates and starts
 * it when the network is available or moves the service to NETWORK_DOWN. Work triggered by SUPREE
 * events and the timeout is handed to the service's post with a delay of 0 instead of being run
 * inside the callback.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

/**
 * ForceStoppingStateに対応するハンドラクラス。
 */
class ForceStoppingStateHandler extends StateHandler {

    /**
     * ステートウォッチドッグタイマーのタイムアウト発生間隔 [msec]。
     */
    private static final int WatchdogTimerInterval = 10 * 1000;

    /**
     * デバッグトレース用文字列。
     */
    private static final String Tag = "ForceStoppingState";

    /**
     * デバッグトレース出力。
     * @param msg 出力文字列
     */
    private void trace(String msg) {
        if (Configurations.LogTrace) {
            Log.d(Tag, msg);
        }
    }

    /**
     * コンストラクタ。
     * @param impl CallControllerImpl
     */
    ForceStoppingStateHandler(CallControllerImpl impl) {
        super(impl);
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#enter(jp.co.brarara.callcontroller.ServiceState)
     */
    @Override
    public CallConstants.Result enter(ServiceState oldState) {
        trace("enter");

        // The watchdog is armed before stopSupree so that a stop that never completes still ends
        // in onStateWatchdogTimeout and a restart.
        CallConstants.Result ret = setStateWatchdogTimer(WatchdogTimerInterval);

        if (ret == CallConstants.Result.SUCCESSFUL) {
            ret = mImpl.stopSupree();
            // On a failed stop the watchdog is cancelled, so no timeout-driven restart follows the
            // cleanup below.
            if (ret != CallConstants.Result.SUCCESSFUL) {
                cancelStateWatchdogTimer();
            }
        }

        // Reached on failure of either the timer or stopSupree; listeners see FATAL_ERROR while
        // cleanupService receives the specific cause.
        if (ret != CallConstants.Result.SUCCESSFUL) {
            Log.e(Tag, "stopSupree error " + ret);
            mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
            mImpl.cleanupService(ret);
        }
        return ret;
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#leave(jp.co.brarara.callcontroller.ServiceState)
     */
    @Override
    public CallConstants.Result leave(ServiceState newState) {
        trace("leave");
        // Cancelling here leaves no pending timeout from this state once another state takes over.
        cancelStateWatchdogTimer();
        return CallConstants.Result.SUCCESSFUL;
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#onNetworkConnected(jp.co.brarara.callcontroller.CallConstants.Network, jp.co.brarara.callcontroller.CallConstants.Network)
     */
    @Override
    public CallConstants.Network onNetworkConnected(CallConstants.Network current, CallConstants.Network connected) {
        trace("onNetworkConnected");

        // A reconnect starts a fresh 10 second wait; if the timer cannot be set the error is only
        // logged and the connected network is still returned.
        CallConstants.Result ret = setStateWatchdogTimer(WatchdogTimerInterval);
        if (ret != CallConstants.Result.SUCCESSFUL) {
            Log.e(Tag, "setStateWatchdogTimer error " + ret);
        }

        return connected;
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#onNetworkDisconnected()
     */
    @Override
    public void onNetworkDisconnected() {
        trace("onNetworkDisconnected");
        // With the network gone the watchdog is cancelled, so no timeout restart happens until
        // onNetworkConnected arms it again.
        cancelStateWatchdogTimer();
    }

    /**
     * SUPREE IPC event handler - onSupreeInit.
     * @see jp.co.brarara.callcontroller.StateHandler#onSupreeInit(jp.co.brarara.callcontroller.CallConstants.Result)
     */
    @Override
    public void onSupreeInit(CallConstants.Result result) {
        trace("onSupreeInit");
        // The watchdog is cancelled first so a later timeout cannot start a second restart on top
        // of this one.
        cancelStateWatchdogTimer();
        restartService();
    }

    /**
     * service再起動を行う。onSupreeInit/onStateWatchdogTimeoutから呼ばれる。
     */
    private void restartService() {

        // The work is passed to the service's post with delay 0 rather than run directly in the
        // calling event or timeout.
        mImpl.getService().post(new Runnable() {
            @Override
            public void run() {
                trace("restartService - run >>>");

                mImpl.deleteSupreeService();

                if (mImpl.isNetworkAvailable()) {
                    trace("re-startService");
                    // Each failure below notifies the listener with the specific result, calls
                    // stopRegisterImpl and returns without the remaining startup steps.
                    CallConstants.Result ret = mImpl.createAndSetupSupreeService();
                    if (ret != CallConstants.Result.SUCCESSFUL) {
                        Log.e(Tag, "createAndSetupSupreeService error " + ret);
                        mImpl.getNotifier().notifyError(ret);
                        stopRegisterImpl();
                        return;
                    }
                    ret = mImpl.startupSupree();
                    if (ret != CallConstants.Result.SUCCESSFUL) {
                        Log.e(Tag, "startupSupree error " + ret);
                        mImpl.getNotifier().notifyError(ret);
                        stopRegisterImpl();
                        return;
                    }
                    // init待ち
                } else {
                    trace("change state only");
                    // Without a network SUPREE is not recreated; only the service state changes,
                    // to NETWORK_DOWN with a SUCCESSFUL result.
                    mImpl.getService().setServiceState(ServiceState.NETWORK_DOWN, CallConstants.Result.SUCCESSFUL);
                }
                trace("restartService - run <<<");
            }
        } , 0);
    }

    /**
     * SUPREE IPC event handler - onSupreeStarting.
     * @see jp.co.brarara.callcontroller.StateHandler#onSupreeStarting(jp.co.brarara.callcontroller.CallConstants.Result)
     */
    @Override
    public void onSupreeStarting(CallConstants.Result result) {
        trace("onSupreeStarting");
        // Adds only a trace to the inherited onSupreeStarting.
        super.onSupreeStarting(result);
    }

    /**
     * このstateでは何もしない。
     * @see jp.co.brarara.callcontroller.StateHandler#onSupreeIdle(jp.co.brarara.callcontroller.CallConstants.Result)
     */
    @Override
    public void onSupreeIdle(CallConstants.Result result) {
        trace("onSupreeIdle");
        trace("Nothing to do");
    }

    /**
     * SUPREE IPC event handler - onSupreeStopping.
     * @see jp.co.brarara.callcontroller.StateHandler#onSupreeStopping(jp.co.brarara.callcontroller.CallConstants.Result)
     */
    @Override
    public void onSupreeStopping(CallConstants.Result result) {
        trace("onSupreeStopping");

        mImpl.getService().post(new Runnable() {
            @Override
            public void run() {
                trace("onSupreeStopping - run>>>");

                // stopSupree is issued again from the posted task; a failure is handled as in
                // enter, with FATAL_ERROR to listeners and the real cause to cleanupService.
                CallConstants.Result ret = mImpl.stopSupree();

                if (ret != CallConstants.Result.SUCCESSFUL) {
                    Log.e(Tag, "stopSupree error " + ret);
                    mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
                    mImpl.cleanupService(ret);
                }
                trace("onSupreeStopping - run<<<");
            }
        } , 0);
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#onStateWatchdogTimeout()
     */
    @Override
    public void onStateWatchdogTimeout() {
        trace("onStateWatchdogTimeout");
        // A timeout restarts the service without waiting any longer for SUPREE.
        restartService();
    }

}
