/*
 * Builds one handler object for each service state and returns it by state. Handlers are created
 * once, when the factory is constructed, and stored in a SparseArray under each state's toValue()
 * key. The same instance is therefore returned every time a state is entered again, so any fields
 * a handler keeps last across visits. All handlers share the one controller passed to the
 * constructor.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;
import android.util.SparseArray;

/**
 * 各状態ハンドラのファクトリクラス
 */
class StateHandlerFactory {
    /**
     * The tag names this class in log output, kept apart from the handlers' own tag.
     */
    private static final String Tag = "StateHandlerFactory";

    /** ログを出力する */
    private static void trace(final String msg) {
        if (Configurations.LogTrace) {
            Log.d(Tag, msg);
        }
    }

    /** 全部の状態ハンドラ クラス*/
    private final SparseArray<IStateHandler> mHandlers = new SparseArray<IStateHandler>();

    /**
     * コンストラクタ
     * @param impl 制御クラス
     */
    StateHandlerFactory(final CallControllerImpl impl) {
        // SparseArray.append is fastest when keys arrive in rising order and falls back to a
        // normal insert otherwise. A repeated key replaces the earlier handler.
        trace("StateHandlerFactory");
        // Service standard
        mHandlers.append(ServiceState.SERVICE_DOWN.toValue(),
                         new ServiceDownStateHandler(impl));
        // Each state's key comes from its toValue(), the same key getStateHandler looks up.
        mHandlers.append(ServiceState.NETWORK_DOWN.toValue(),
                         new NetworkDownStateHandler(impl));
        mHandlers.append(ServiceState.AUTHENTICATING_AT_INITIALIZATION.toValue(),
                         new AuthAtInitializationStateHandler(impl));
        mHandlers.append(ServiceState.CONFIGURING.toValue(),
                         new ConfiguringStateHandler(impl));
        mHandlers.append(ServiceState.REGISTRATION_FAILED.toValue(),
                         new RegistrationFailedStateHandler(impl));
        mHandlers.append(ServiceState.READY.toValue(),
                         new ReadyStateHandler(impl));
        mHandlers.append(ServiceState.AUTHENTICATING_AT_CALL.toValue(),
                         new AuthAtCallStateHandler(impl));
        mHandlers.append(ServiceState.CALLING.toValue(),
                         new CallingStateHandler(impl));
        mHandlers.append(ServiceState.CALLING_RINGBACK.toValue(),
                         new CallingRingbackStateHandler(impl));
        mHandlers.append(ServiceState.RINGING.toValue(),
                         new RingingStateHandler(impl));
        mHandlers.append(ServiceState.ANSWERING_ATENDANT.toValue(),
                         new AnsweringAtendantStateHandler(impl));
        mHandlers.append(ServiceState.ANSWERING_RECORDING.toValue(),
                         new AnsweringRecordingStateHandler(impl));
        mHandlers.append(ServiceState.ANSWERING_END.toValue(),
                         new AnsweringEndStateHandler(impl));
        mHandlers.append(ServiceState.ONCALL.toValue(),
                         new OnCallStateHandler(impl));
        mHandlers.append(ServiceState.IN3GCALL.toValue(),
                         new In3GCallStateHandler(impl));
        mHandlers.append(ServiceState.ONCALL_RECORDING.toValue(),
                         new OnCallRecordingStateHandler(impl));
        mHandlers.append(ServiceState.DISCONNECTING.toValue(),
                         new DisconnectingStateHandler(impl));
        mHandlers.append(ServiceState.DISCONNECTED.toValue(),
                         new DisconnectedStateHandler(impl));
        mHandlers.append(ServiceState.AUTHENTICATING_USER.toValue(),
                         new AuthUserStateHandler(impl));
        mHandlers.append(ServiceState.FORCE_STOPPING.toValue(),
                         new ForceStoppingStateHandler(impl));
        mHandlers.append(ServiceState.STOPPING_TO_CLEANUP.toValue(),
                         new StoppingToCleanupStateHandler(impl));
        mHandlers.append(ServiceState.STOPPED.toValue(),
                         new StoppedStateHandler(impl));
    }

    /**
     * 状態ハンドラを取得する
     * @param state 状態
     * @return 状態ハンドラ
     */
    IStateHandler getStateHandler(final ServiceState state) {
        // SparseArray.get returns null for a state that was not registered above.
        final IStateHandler h = mHandlers.get(state.toValue());
        // The log string is built before trace checks its flag, so an unregistered state throws a
        // NullPointerException here on h.getClass() instead of returning null.
        trace("getStateHandler (state=" + state
              + " handler=" + h.getClass().getName() + ")");
        return h;
    }

} // End of class
