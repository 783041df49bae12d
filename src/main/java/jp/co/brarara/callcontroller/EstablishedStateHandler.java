/*
 * Handles call requests and SUPREE events while the service is in the established state. Entering
 * starts the keep-alive client and leaving stops it, so keep-alive is tied to this state's entry
 * and exit. stopRegister and connect are refused with INVALID_STATE. Mic mute, media type and
 * remote number are set or read through mImpl. Network changes and most SUPREE audio events go to
 * inherited StateHandler helpers, while onAudioError notifies the error and then disconnects
 * SUPREE unless the error is a file write failure.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

/**
 * EstablishedStateに対応するハンドラクラス。
 */
class EstablishedStateHandler extends StateHandler {

    /**
     * デバッグトレース用文字列。
     */
    private static final String Tag = "EstablishedState";

    /**
     * デバッグトレース出力。
     * @param msg 出力文字列
     */
    private void trace(String msg) {
        // Output is gated by Configurations.LogTrace, so with it off only the caller's string
        // concatenation is spent.
        if (Configurations.LogTrace) {
            Log.d(Tag, msg);
        }
    }

    /**
     * コンストラクタ。
     * @param impl CallControllerImpl
     */
    EstablishedStateHandler(CallControllerImpl impl) {
        super(impl);
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#enter(jp.co.brarara.callcontroller.ServiceState)
     */
    @Override
    public CallConstants.Result enter(ServiceState oldState) {
        trace("enter");

        // Paired with stopKeepAliveClient in leave, so the keep-alive client runs from this
        // state's entry to its exit.
        mImpl.startKeepAliveClient();

        return CallConstants.Result.SUCCESSFUL;
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#leave(jp.co.brarara.callcontroller.ServiceState)
     */
    @Override
    public CallConstants.Result leave(ServiceState newState) {
        trace("leave");

        mImpl.stopKeepAliveClient();

        return CallConstants.Result.SUCCESSFUL;
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#stopRegister()
     */
    @Override
    public CallConstants.Result stopRegister() {
        trace("stopRegister");
        trace("Invalid State");

        // Registration cannot be stopped from this state; the caller gets INVALID_STATE and
        // nothing else changes.
        return CallConstants.Result.INVALID_STATE;
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#muteMic(boolean)
     */
    @Override
    public CallConstants.Result muteMic(boolean mute) {
        // Unlike the other accessors this one writes no trace; the flag is kept in mImpl and
        // isMicMute reads it back from there.
        mImpl.setMicMuteMode(mute);
        return CallConstants.Result.SUCCESSFUL;
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#isMicMute()
     */
    @Override
    public boolean isMicMute() {
        trace("isMicMute");
        return mImpl.getMicMuteMode();
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#getMediaType()
     */
    @Override
    public CallConstants.MediaType getMediaType() {
        trace("getMediaType");
        // Both this and getRemoteTelephoneNumber ask the SUPREE object held by mImpl on every
        // call; the handler keeps no copy.
        return mImpl.getSupree().getSupreeCurrentMediaType();
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#getRemoteTelephoneNumber()
     */
    @Override
    public String getRemoteTelephoneNumber() {
        trace("getRemoteTelephoneNumber");
        return mImpl.getSupree().getRemoteTelephoneNumber();
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#connect(java.lang.String, jp.co.brarara.callcontroller.CallConstants.MediaType)
     */
    @Override
    public CallConstants.Result connect(String dest_id, CallConstants.MediaType type) {
        trace("connect");
        trace("invalid state");

        // A new outgoing call is refused while in this state, with INVALID_STATE returned and no
        // SUPREE call made.
        return CallConstants.Result.INVALID_STATE;
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#onNetworkConnected(jp.co.brarara.callcontroller.CallConstants.Network, jp.co.brarara.callcontroller.CallConstants.Network)
     */
    @Override
    public CallConstants.Network onNetworkConnected(CallConstants.Network current, CallConstants.Network connected) {
        trace("onNetworkConnected >> current = " + current + ", connected = " + connected);
        // Runs the same inherited routine that onNetworkDisconnected runs, so a network change
        // during the call gets the same handling as a loss; the connected network is then returned
        // unchanged.
        onNetworkDisconnectedImplOnCall();
        trace("onNetworkConnected <<");
        return connected;
    }

    /**
     * @see jp.co.brarara.callcontroller.StateHandler#onNetworkDisconnected()
     */
    @Override
    public void onNetworkDisconnected() {
        trace("onNetworkDisconnected >>");
        onNetworkDisconnectedImplOnCall();
        trace("onNetworkDisconnected <<");
    }

    /**
     * SUPREE IPC event handler - onSessionIdle.
     * @see jp.co.brarara.callcontroller.StateHandler#onSessionIdle(jp.co.brarara.callcontroller.CallConstants.Result)
     */
    @Override
    public void onSessionIdle(CallConstants.Result result) {
        trace("onSessionIdle");
        // Session-idle handling lives in StateHandler; this override adds only the trace.
        super.onSessionIdleImpl(result);
    }

    /**
     * SUPREE IPC event handler - onAudioError.
     * @see jp.co.brarara.callcontroller.StateHandler#onAudioError(jp.co.brarara.callcontroller.CallConstants.Result)
     */
    @Override
    public void onAudioError(CallConstants.Result result) {
        trace("onAudioError (" + result + ")");

        //error notification
        mImpl.getNotifier().notifyError(result);

        //check error
        switch (result) {
            case SFAE_FILE_WRITE_ERROR:
                // データ記録に失敗してもSUPREEは停止しない
                Log.e(Tag, "failed to write file.");
                break;
            // Every result other than SFAE_FILE_WRITE_ERROR ends the session through SUPREE
            // disconnect, after the notifier has already been given the error.
            default:
                mImpl.getSupree().disconnect();
                break;
        }
    }

    /**
     * SUPREE IPC event handler - onSessionConnected.
     * @see jp.co.brarara.callcontroller.StateHandler#onSessionConnected(jp.co.brarara.callcontroller.CallConstants.Result)
     */
    @Override
    public void onSessionConnected(CallConstants.Result result) {
        trace("onSessionConnected");
        // The event is only traced; no state, timer or SUPREE call changes here.
        trace("nothing to do");
    }

    /**
     * SUPREE IPC event handler - onPrepareAudio.
     * @see jp.co.brarara.callcontroller.StateHandler#onPrepareAudio(int, jp.co.brarara.callcontroller.IPCEncodingInfo[], int)
     */
    @Override
    public void onPrepareAudio(int id, IPCEncodingInfo[] encodingList, int port) {
        trace("onPrepareAudio");
        // Audio prepare, start and crypto events are forwarded with their arguments unchanged to
        // the inherited Impl helpers; this handler adds only trace output.
        onPrepareAudioImpl(id, encodingList, port);
    }

    /**
     * SUPREE IPC event handler - onStartAudio.
     * @see jp.co.brarara.callcontroller.StateHandler#onStartAudio(jp.co.brarara.callcontroller.IPCEncodingInfo, java.lang.String,
     *      int, int, jp.co.brarara.callcontroller.IPCMediaCryptoInfo,
     *      jp.co.brarara.callcontroller.IPCMediaCryptoInfo)
     */
    @Override
    public void onStartAudio(IPCEncodingInfo encodingInfo, String remoteAddress,
            int localPort, int remotePort, IPCMediaCryptoInfo sendCryptoInfo,
            IPCMediaCryptoInfo receiveCryptoInfo) {
        trace("onStartAudio");
        onStartAudioImpl(encodingInfo, remoteAddress, localPort, remotePort, sendCryptoInfo, receiveCryptoInfo);
    }

    /**
     * SUPREE IPC event handler - onSetupAudioCrypto.
     * @see jp.co.brarara.callcontroller.StateHandler#onSetupAudioCrypto(jp.co.brarara.callcontroller.IPCEncodingInfo[],
     *      long, java.lang.String)
     */
    @Override
    public Boolean onSetupAudioCrypto(IPCEncodingInfo[] encodingInfoList,
            long session, String commandParam) {
        trace("onSetupAudioCrypto");
        // The Boolean from the inherited helper is returned unchanged to the SUPREE event caller.
        return onSetupAudioCryptoImpl(encodingInfoList, session, commandParam);
    }

    /**
     * SUPREE IPC event handler - onClearAudioCrypto.
     * @see jp.co.brarara.callcontroller.StateHandler#onClearAudioCrypto(int, java.lang.String)
     */
    @Override
    public void onClearAudioCrypto(int clearType, String clearMsg) {
        trace("onClearAudioCrypto");
        onClearAudioCryptoImpl(clearType, clearMsg);
    }

}
