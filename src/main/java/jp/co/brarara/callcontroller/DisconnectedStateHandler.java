package jp.co.brarara.callcontroller;

import android.util.Log;

import jp.co.brarara.callcontroller.CallConstants.AudioOutputDevice;
import jp.co.brarara.callcontroller.CallConstants.CallDirection;
import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Network;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.TonePlayer.Tone;

/**
 * 
 * "Disconnected" state handler.<br>
 *<br>
 * Note that all methods are executed internally by CallControllerImpl.EventTask class.
 * So, you don't need to care about "synchronization".<br>
 *
 */
class DisconnectedStateHandler extends StateHandler {

	private static final String Tag = "DisconnectedState";
	
	private void trace(String message) {
		if (Configurations.LogTrace) {
			Log.d(Tag, message);
		}
	}
	
	/**
	 * Constructor.
	 * @param impl
	 */
	DisconnectedStateHandler(CallControllerImpl impl) {
		super(impl);
	}
	
	//----------------------------------------------------------------------------
	// Interface
	//----------------------------------------------------------------------------
	
	@Override
	public MediaType getMediaType() {
		trace("getMediaType");
		return mImpl.getSupree().getLastMediaType();
	}
	
	@Override
	public String getRemoteTelephoneNumber() {
		trace("getRemoteTelephoneNumber");
		return mImpl.getSupree().getLastRemoteTelephoneNumber();
	}
	
	//----------------------------------------------------------------------------
	// Method
	//----------------------------------------------------------------------------
	
	@Override
	public Result enter(ServiceState nextState) {
		trace("enter");
		
		// A locally ended call moves to READY at once, without the busy tone.
		if (mImpl.getService().getLastCallDisconnectDirection() == CallDirection.LOCAL) {
			// Rejected by local.
			mImpl.getService().setServiceState(ServiceState.READY, Result.SUCCESSFUL);
			return Result.SUCCESSFUL;
		}
		
		// Play the BT tone.
		AudioOutputDevice device = mImpl.getAudio().getRecentSpeaker();
		// On failure, the state moves to READY carrying the failing result, so the handler never
		// waits for onCompleteBusyTone. The interval defaults to 5000 from load().
		Result result = mImpl.getTone().play(Tone.BT, device, mImpl.getConfig());
		if (result == Result.SUCCESSFUL) {
			// Timer 104 ends the busy tone.
			result = mImpl.getTimer().start(104,
					mImpl.getConfig().getInt(Configurations.Key.BusyToneInterval));
			if (result != Result.SUCCESSFUL) {
				mImpl.getService().setServiceState(ServiceState.READY, result);
			}
		} else {
			// Transit to the ready state.
			mImpl.getService().setServiceState(ServiceState.READY, result);
		}
		
		return result;
	}
	
	@Override
	public Result leave(ServiceState nextState) {
		trace("leave");
		
		// Runs on every exit, even when the tone or the timer never started.
		mImpl.getTimer().cancel(104);
		mImpl.getTone().stop();
		
		// Ignore the result of stop()
		return Result.SUCCESSFUL;
	}
	
	@Override
	public Result changeSpeaker(AudioOutputDevice device) {
		trace("changeSpeaker >>");
		
		// Set up the audio route at first.
		Result result = super.changeSpeaker(device);
		if (result != Result.SUCCESSFUL) {
			Log.e(Tag, "failed to changeSpeaker.");
			// Just print the log out, but go down to replay the tone.
		}
				
		// Replay the BT tone with a new audio route.
		if (mImpl.getTone().getCurrentTone() == Tone.BT) {
			// Uses the route just set, not the recent speaker used in enter().
			device = mImpl.getAudio().getCurrentSpeaker();
			result = mImpl.getTone().play(Tone.BT, device, mImpl.getConfig());
			// The tone result replaces any changeSpeaker failure, and that is what gets returned.
			if (result != Result.SUCCESSFUL) {
				Log.i(Tag, "failed to play tone.");
				mImpl.getNotifier().notifyError(result);
			}
		}
		
		trace("changeSpeaker <<");
		return result;
	}
	
	@Override
	public Network onNetworkConnected(Network currentNetwork, Network connectedNetwork) {
		trace("onNetworkConnected >> current = " + currentNetwork + ", connected = " + connectedNetwork);
		// Network was switched.
		mImpl.getNotifier().notifyError(Result.WIFI_DISCONNECTED);
		mImpl.getSupree().disconnect();
		mImpl.getService().setServiceState(ServiceState.READY, Result.SUCCESSFUL);
		trace("onNetworkConnected <<");
		
		// Set current network.
		return connectedNetwork;
	}
	
	@Override
	public void onNetworkDisconnected() {
		trace("onNetworkDisconnected >>");
		// Network was disconnected.
		mImpl.getNotifier().notifyError(Result.WIFI_DISCONNECTED);
		mImpl.getSupree().disconnect();
		mImpl.getService().setServiceState(ServiceState.READY, Result.SUCCESSFUL);
		trace("onNetworkDisconnected <<");
	}
	
	@Override
	public void onSessionRinging(Result result) {
		trace("onSessionRinging");
		// Listeners receive IDLE for the ended call before the base class handles the new session.
		mImpl.getNotifier().notifyChangeCallState(CallState.IDLE, Result.SUCCESSFUL);
		super.onSessionRinging(result);
	}
	
	@Override
	public void onCompleteBusyTone() {
		trace("onCompleteBusyTone");
		// Reached when timer 104 expires, ending the busy tone.
		mImpl.getService().setServiceState(ServiceState.READY, Result.SUCCESSFUL);
	}
	
	@Override
	public void on3GRinging() {
		trace("on3GRinging");
		// A 3G call cuts the busy tone short.
		mImpl.getService().setServiceState(ServiceState.READY, Result.SUCCESSFUL);
	}
	
	@Override
	public void on3GOffHook() {
		trace("on3GOffHook");
		mImpl.getService().setServiceState(ServiceState.READY, Result.SUCCESSFUL);
	}
	
	@Override
	public void disconnect() {
		trace("disconnect");
		mImpl.getSupree().disconnect();
		mImpl.getService().setServiceState(ServiceState.READY, Result.SUCCESSFUL);
	}
}
