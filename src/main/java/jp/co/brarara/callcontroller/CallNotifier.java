/*
 * Sends call-controller events to remote clients through two RemoteCallbackList registries: one
 * for call listeners, which any number of clients may join, and one for media listeners, where
 * each new registration evicts the earlier ones and records the owning client id. Each notify
 * method wraps its loop in beginBroadcast/finishBroadcast and logs a RemoteException per listener,
 * so one failing client does not stop delivery to the rest. As a ServiceStateListener,
 * onChangeServiceState asks the CallService to map service states to controller and call states,
 * and forwards only changes or failures. The broadcasting methods are synchronized, so their
 * begin/finish pairs never interleave.
 */
package jp.co.brarara.callcontroller;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

class CallNotifier implements CallService.ServiceStateListener {
  
    private final static String Tag = "CallNotifier";
    
    /**
     * Call listeners that receive every controller, call, audio, authentication and error event;
     * RemoteCallbackList drops entries whose process has died.
     */
    private final RemoteCallbackList<IPCCallListener> mCallListeners;
    private final RemoteCallbackList<IPCMediaListener> mMediaListeners;
    /**
     * Id of the client whose media listener was added last; null before any media registration or
     * after that client removes its listener.
     */
    private String mMediaId;
    
    
    private static void trace(final String msg) {
        if (Configurations.LogTrace) {
            Log.d(Tag,msg);
        }
    }
    
    
    CallNotifier() {
        CallNotifier.trace("CallNotifier");

        this.mCallListeners = new RemoteCallbackList<IPCCallListener>();
        this.mMediaListeners = new RemoteCallbackList<IPCMediaListener>();
        this.mMediaId = null;
    }
    
    
    /**
     * Registers the listener, then sends the current controller state with SUCCESSFUL to that
     * listener alone, by finding the equal entry in the broadcast snapshot; listeners already
     * registered are not notified again.
     */
    synchronized void addListener(final String id, final IPCCallListener listener, final CallConstants.ControllerState state) {
        CallNotifier.trace("addListener (call)");
        
        this.mCallListeners.register(listener);

        // 登録後にコントローラの状態をリスナに伝える。
        final int n = this.mCallListeners.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                final IPCCallListener item = this.mCallListeners.getBroadcastItem(i);
                if (listener.equals(item)) {
                    item.onChangeCallControllerState(state.toValue(), CallConstants.Result.SUCCESSFUL.toValue());
                }
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
        this.mCallListeners.finishBroadcast();
    }

    
    /**
     * Keeps at most one media listener: each current one is told onUnregistered and removed before
     * the new listener is registered and its id becomes the owner.
     */
    synchronized void addListener(final String id, final IPCMediaListener listener) {
        CallNotifier.trace("addListener (media)");
        
        final int n = this.mMediaListeners.beginBroadcast();
        for (int i = 0; i < n; i++) {
            // In debug builds, finding more than one media listener here is an error, because this
            // method leaves only one registered.
            if (BuildConfig.DEBUG && n != 1) {throw new RuntimeException("AssertionError");}
            try {
                // Index 0 is read; under the single-listener rule it is the only entry in the
                // snapshot.
                final IPCMediaListener item = this.mMediaListeners.getBroadcastItem(0);
                item.onUnregistered();
                // Unregistering during a broadcast changes only the live list; the snapshot being
                // walked stays valid until finishBroadcast.
                this.mMediaListeners.unregister(item);
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
        this.mMediaListeners.finishBroadcast();
        
        this.mMediaListeners.register(listener);
        this.mMediaId = id;
    }
    
    
    /**
     * True only when id equals the recorded owner; with no owner the answer is false for any id,
     * null included.
     */
    synchronized boolean isMediaHandlingClient(final String id) {
        return ((this.mMediaId != null) && this.mMediaId.equals(id));
    }
    
    
    synchronized void removeListener(final String id, final IPCCallListener listener) {
        CallNotifier.trace("removeListener (call)");

        this.mCallListeners.unregister(listener);
    }
    
    
    synchronized void removeListener(final String id, final IPCMediaListener listener) {
        CallNotifier.trace("removeListener (media)");

        // The listener is removed even when id is not the owner's.
        this.mMediaListeners.unregister(listener);
        // mMediaId is cleared only when it belongs to the client passing id.
        if (this.mMediaId != null && this.mMediaId.equals(id)) {
            this.mMediaId = null;
        }
    }
    
    
    /**
     * Uses the count from beginBroadcast, which leaves out listeners whose process has died; with
     * the add rule it is 0 or 1, and finishBroadcast must run before another broadcast can begin.
     */
    synchronized int getMediaListenerCount() {
        CallNotifier.trace("getMediaListenerCount");
        final int listenerSize = this.mMediaListeners.beginBroadcast();
        CallNotifier.trace("MediaListeners size : " + listenerSize);        
        this.mMediaListeners.finishBroadcast();
        return listenerSize;
    }
    
    
    /**
     * Sends the same state/result pair as int values to every call listener.
     */
    synchronized void notifyChangeCallControllerState(final CallConstants.ControllerState state, final CallConstants.Result result) {
        if (Configurations.LogTrace) {
            CallNotifier.trace("onChangeCallControllerState (" + result + ")");
        }

        final int n = this.mCallListeners.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                final IPCCallListener item = this.mCallListeners.getBroadcastItem(i);
                item.onChangeCallControllerState(state.toValue(), result.toValue());
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
        this.mCallListeners.finishBroadcast();
    }
    
    
    /**
     * Sends the call state and result to every call listener; this is also how failures that leave
     * the state unchanged are reported.
     */
    synchronized void notifyChangeCallState(final CallConstants.CallState state, final CallConstants.Result result) {
        CallNotifier.trace("onChangeCallState :" + result);

        final int n = this.mCallListeners.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                final IPCCallListener item = this.mCallListeners.getBroadcastItem(i);
                item.onChangeCallState(state.toValue(), result.toValue());
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
        this.mCallListeners.finishBroadcast();
    }
    
    
    /**
     * Reports to every call listener that audio-file playback ended, with its result.
     */
    synchronized void notifyCompletePlayAudioFile(final CallConstants.Result result) {
        CallNotifier.trace("onCompletePlayAudioFile");

        final int n = this.mCallListeners.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                final IPCCallListener item = this.mCallListeners.getBroadcastItem(i);
                item.onCompletePlayAudioFile(result.toValue());
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
        this.mCallListeners.finishBroadcast();
    }
    
    
    /**
     * Reports to every call listener that audio recording ended, with its result.
     */
    synchronized void notifyCompleteRecordingAudio(final CallConstants.Result result) {
        CallNotifier.trace("onCompleteRecordingAudio");

        final int n = this.mCallListeners.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                final IPCCallListener item = this.mCallListeners.getBroadcastItem(i);
                item.onCompleteRecordingAudio(result.toValue());
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
        this.mCallListeners.finishBroadcast();
    }
    
    
    /**
     * Sends the license state and authentication result to every call listener.
     */
    synchronized void notifyCompleteAuthentication(final CallConstants.LicenseState state, final CallConstants.Result result) {
        CallNotifier.trace("notifyCompleteAuthentication");
        
        final int n = this.mCallListeners.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                final IPCCallListener item = this.mCallListeners.getBroadcastItem(i);
                item.onCompleteAuthentication(state.toValue(), result.toValue());
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
        this.mCallListeners.finishBroadcast();
    }

    
    /**
     * Sends an error result on its own, with no state attached, to every call listener.
     */
    synchronized void notifyError(final CallConstants.Result result) {
        CallNotifier.trace("onError :" + result);

        final int n = this.mCallListeners.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                final IPCCallListener item = this.mCallListeners.getBroadcastItem(i);
                item.onError(result.toValue());
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
        this.mCallListeners.finishBroadcast();
    }
    
    
    /**
     * The result reflects the last media listener polled: true if its stillAlive call returned,
     * false if it threw, and false when none is registered. For example, if the first of two
     * answers and the second throws, the result is false.
     */
    synchronized boolean notifyStillAlive() {
        CallNotifier.trace("stillAlive >>");
        boolean ret = false;
        
        final int n = this.mMediaListeners.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                final IPCMediaListener item = this.mMediaListeners.getBroadcastItem(i);
                final int code = item.stillAlive();
                // In debug builds a reply other than 1 counts as an error.
                if (BuildConfig.DEBUG && code != 1) {throw new RuntimeException("AssertionError");}
                ret = true;
            } catch (final RemoteException e) {
                e.printStackTrace();
                ret = false;
            }
        }
        this.mMediaListeners.finishBroadcast();

        CallNotifier.trace("stillAlive << (" + ret + ")");
        return ret;
    }
    
    
    /**
     * Sends the stop request, with the media type as its int value, to every media listener; the
     * result is not checked.
     */
    synchronized void notifyStopMedia(final int id, final CallConstants.MediaType type) {
        CallNotifier.trace("onStopMedia >>");
        final int n = this.mMediaListeners.beginBroadcast();
        for (int i = 0; i < n; ++i) {
            try {
                final IPCMediaListener item = this.mMediaListeners.getBroadcastItem(i);
                item.onStopMedia(id, type.toValue());
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
        this.mMediaListeners.finishBroadcast();
        CallNotifier.trace("onStopMedia <<");
    }
    
    
    /**
     * Stops at the first listener whose onStartMedia returns true; false if none accepts, each
     * throws, or none is registered.
     */
    synchronized boolean notifyStartMedia(final int callid, final IPCEncodingInfo encode, final String remoteAddr, final int remotePort, final int localPort) {
        CallNotifier.trace("onStartMedia >>");
        boolean ret = false;
        
        final int n = this.mMediaListeners.beginBroadcast();
        for (int i = 0; i < n; ++i) {
            try {
                final IPCMediaListener item = this.mMediaListeners.getBroadcastItem(i);
                if (item.onStartMedia(callid, encode, remoteAddr, remotePort, localPort)) {
                    ret = true;
                    break;
                }
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
        this.mMediaListeners.finishBroadcast();

        CallNotifier.trace("onStartMedia >>");
        return ret;
    }

    
    /**
     * Success needs both a true return and a non-negative index in tmp, which starts at -1.
     * Example: a listener returns true and writes 2, so outIndex[0] becomes 2 and the result is
     * true. outIndex must hold at least one element and is written only on success.
     */
    synchronized boolean notifyPrepareMedia(final int callid, final IPCEncodingInfo[] encodes, final int[] outIndex) {
        CallNotifier.trace("onPrepareMedia >>");
        boolean ret = false;
        final int[] tmp = new int[1];
        tmp[0] = -1;

        final int n = this.mMediaListeners.beginBroadcast();
        for (int i = 0; i < n; ++i) {
            try {
                final IPCMediaListener item = this.mMediaListeners.getBroadcastItem(i);
                if (item.onPrepareMedia(callid, encodes, tmp) && tmp[0] >= 0) {
                    ret = true;
                    outIndex[0] = tmp[0];
                    break;
                }
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
        this.mMediaListeners.finishBroadcast();

        CallNotifier.trace("onPrepareMedia <<");
        return ret;
    }


    /**
     * Starts at true, so with no media listeners the offer is accepted; the first refusal stops
     * the loop and returns false, and a listener that throws leaves the previous value in place.
     */
    synchronized boolean notifyOfferedMedia(final int callid, final IPCEncodingInfo encode) {
        CallNotifier.trace("onOfferedMedia >>");
        boolean ret = true;

        final int n = this.mMediaListeners.beginBroadcast();
        for (int i = 0; i < n; ++i) {
            try {
                final IPCMediaListener item = this.mMediaListeners.getBroadcastItem(i);
                ret = item.onOfferedMedia(callid, encode);
                if (!ret) {
                    break;
                }
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
        this.mMediaListeners.finishBroadcast();

        CallNotifier.trace("onOfferedMedia <<");
        return ret;
    }


    /**
     * Not synchronized itself, but each notify method it calls is.
     */
    @Override
    public void onChangeServiceState(final CallService stater, final ServiceState prevstate, final ServiceState nextstate, final CallConstants.Result result) {
        CallNotifier.trace("onChangeServiceState >>");
        
        final CallConstants.ControllerState prevController = stater.getCallControllerState(prevstate);
        final CallConstants.ControllerState nextController = stater.getCallControllerState(nextstate);
        // The controller state is sent when the mapped state changes, or when the result failed
        // and the next state is not IDLE. Example: same state, failed result, next IDLE: no
        // controller event is sent, though the call-state check below still fires because of the
        // failure.
        if (prevController != nextController || (result != CallConstants.Result.SUCCESSFUL && nextController != CallConstants.ControllerState.IDLE)) {
            CallNotifier.trace(" - onChangeServiceState - controller: " + nextController);
            this.notifyChangeCallControllerState(nextController, result);
        }
        
        final CallConstants.CallState prevCall = stater.getCallState(prevstate);
        final CallConstants.CallState nextCall = stater.getCallState(nextstate);
        if (prevCall != nextCall || result != CallConstants.Result.SUCCESSFUL) {
            CallNotifier.trace(" - onChangeServiceState - call: " + nextCall);
            this.notifyChangeCallState(nextCall, result);
        }
        
        CallNotifier.trace("onChangeServiceState <<");
    }

}
