/*
 * Handles requests and callbacks while the controller is in its Early state, and runs a client
 * keep-alive for as long as the state lasts. New calls and requests to stop registration are
 * refused with INVALID_STATE. Mic mute, media type and remote number come from the controller and
 * from the Supree session being set up. Network changes, idle sessions and audio callbacks go to
 * shared helpers inherited from StateHandler. 3G ringing, 3G off-hook and audio errors end the
 * session through disconnect.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Network;
import jp.co.brarara.callcontroller.CallConstants.Result;

/**
 * "Early" state handler.<br>
 *<br>
 * Note that all methods are executed internally by CallControllerImpl.EventTask class.
 * So, you don't need to care about "synchronization".<br>
 *
 */
class EarlyStateHandler extends StateHandler {

	private static final String Tag = "EarlyState";
	
	private void trace(String message) {
		if (Configurations.LogTrace) {
			Log.d(Tag, message);
		}
	}
	
	@Override
	public Result enter(ServiceState previousState) {
		trace("enter");
		
		// Paired with stopKeepAliveClient in leave, so the keep-alive is started on every entry
		// and stopped on every exit.
		mImpl.startKeepAliveClient();
		
		return Result.SUCCESSFUL;
	}
	
	@Override
	public Result leave(ServiceState nextState) {
		trace("leave");
		
		mImpl.stopKeepAliveClient();
		
		return Result.SUCCESSFUL;
	}
	
	/**
	 * Constructor.
	 * @param impl
	 */
	EarlyStateHandler(CallControllerImpl impl) {
		super(impl);
	}
	
	//----------------------------------------------------------------------------
	// Interface
	//----------------------------------------------------------------------------
	
	@Override
	public Result stopRegister() {
		// Registration cannot be stopped in this state; the caller gets INVALID_STATE and nothing
		// changes.
		trace("stopRegister");
		trace("Invalid State");
		return Result.INVALID_STATE;
	}
	
	@Override
	public Result muteMic(boolean isMuted) {
		// Only the controller's mute flag is stored, and the result is always SUCCESSFUL.
		mImpl.setMicMuteMode(isMuted);
		return Result.SUCCESSFUL;
	}
	
	@Override
	public boolean isMicMute() {
		trace("isMicMute");
		return mImpl.getMicMuteMode();
	}
	
	@Override
	public MediaType getMediaType() {
		trace("getMediaType");
		// Reads the media type set up for the current session, unlike the Disconnected state,
		// which reports the last call's type.
		return mImpl.getSupree().getSetupMediaType();
	}
	
	@Override
	public String getRemoteTelephoneNumber() {
		trace("getRemoteTelephoneNumber");
		return mImpl.getSupree().getRemoteTelephoneNumber();
	}
	
	@Override
	public Result connect(String number, MediaType type) {
		// connect is refused with INVALID_STATE without touching the session.
		trace("connect");
		trace("invalid state");
		return Result.INVALID_STATE;
	}
	
	//----------------------------------------------------------------------------
	// From Supree
	//----------------------------------------------------------------------------
	
	@Override
	public Network onNetworkConnected(Network currentNetwork, Network connectedNetwork) {
		trace("onNetworkConnected >> current = " + currentNetwork + ", connected = " + connectedNetwork);
		// Network was switched.
		onNetworkDisconnectedImplOnCall();
		trace("onNetworkConnected <<");
		
		return connectedNetwork;
	}
	
	@Override
	public void onNetworkDisconnected() {
		trace("onNetworkDisconnected >>");
		// Network was disconnected.
		onNetworkDisconnectedImplOnCall();
		trace("onNetworkDisconnected <<");
	}
	
	@Override
	public void onSessionIdle(Result result) {
		trace("onSessionIdle");
		onSessionIdleImpl(result);
	}
	
	@Override
	public void on3GRinging() {
		trace("on3GRinging");
		// A 3G call ringing or going off hook ends this session through the Supree disconnect.
		mImpl.getSupree().disconnect();
	}
	
	@Override
	public void on3GOffHook() {
		trace("on3GOffHook");
		mImpl.getSupree().disconnect();
	}
	
	@Override
	public void onAudioError(Result result) {
		trace("onAudioError (" + result + ")");
		// The error reaches the listener before the session is torn down.
		mImpl.getNotifier().notifyError(result);
		mImpl.getSupree().disconnect();
	}
	
	//----------------------------------------------------------------------------
	// From Audio
	//----------------------------------------------------------------------------
	
	@Override
	public void onPrepareAudio(int encodeLength, IPCEncodingInfo[] encodeInfoArray, int selectedIndex) {
		trace("onPrepareAudio");
		// Audio setup and crypto callbacks are passed unchanged to the inherited Impl helpers,
		// which hold the shared logic.
		onPrepareAudioImpl(encodeLength, encodeInfoArray, selectedIndex);
	}
	
	@Override
	public void onStartAudio(IPCEncodingInfo encodeInfo, String remoteAddress, int soundPort, int videoPort,
			IPCMediaCryptoInfo mediaCryptoInfo, IPCMediaCryptoInfo mediaRecvCryptoInfo) {
		trace("onStartAudio");
		onStartAudioImpl(encodeInfo, remoteAddress, soundPort, videoPort, mediaCryptoInfo, mediaRecvCryptoInfo);
	}
	
	@Override
	public Boolean onSetupAudioCrypto(IPCEncodingInfo[] encodeInfoArray, long supportedCryptoType, String recvKeyInfo) {
		trace("onSetupAudioCrypto");
		return onSetupAudioCryptoImpl(encodeInfoArray, supportedCryptoType, recvKeyInfo);
	}
	
	@Override
	public void onClearAudioCrypto(int keyLength, String keyBuffer) {
		trace("onClearAudioCrypto");
		onClearAudioCryptoImpl(keyLength, keyBuffer);
	}
}
