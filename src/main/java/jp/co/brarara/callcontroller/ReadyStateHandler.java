/*
 * Handles the idle registered state, where calls can be placed and user authentication started. On
 * entry it compares the current network address with the configured local one. When they no longer
 * match and no media listeners remain, it queues a forced stop. connect authenticates with the
 * configured promotion code, moves to AUTHENTICATING_AT_CALL, plays the SDT tone and stores a
 * pending call. leave keeps that tone playing only when the next state is that authentication
 * state.
 */
package jp.co.brarara.callcontroller;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 待機状態のハンドラクラス.
 */
class ReadyStateHandler extends StateHandler {
    /** タグ */
    private static final String Tag = "ReadyStateHandler";

    private void trace(final String str) {
        if (Configurations.LogTrace)
            Log.d(Tag, str);
    }

    /**
     * コンストラクタ.<br>
     * 通話オブジェクトを使用して初期化する.
     *
     * @param impl　通話オブジェクト
     */
    ReadyStateHandler(CallControllerImpl impl) {
        super(impl);
    }

    /** {@inheritDoc} */
    @Override
    public CallConstants.Result enter(final ServiceState prevState) {
        trace("enter");
        final String localAddress = mImpl.getLocalAddress();
        final String address = mImpl.getReceivers().getCurrentLocalAddress();
        // A stop is needed when no address is available, or when one is available but differs from
        // a known local address. For example, local "A" with current "B" stops, while a null local
        // address with current "B" does not.
        boolean needToStopService = false;
        if (address == null || address.isEmpty()) {
            needToStopService = true;
        } else {
            needToStopService = localAddress != null && !address.equals(localAddress);
        }
        // The stop is skipped while any media listener is registered. When it happens, it is
        // posted as a FORCE_STOPPING cleanup handler with delay 0 rather than applied inside this
        // transition.
        if (needToStopService && mImpl.getNotifier().getMediaListenerCount() <= 0) {
            trace("Start force stopping service.");
            mImpl.getService().post(mImpl.getService().createChangeStateCleanupHandler(
                    ServiceState.FORCE_STOPPING, CallConstants.Result.SUCCESSFUL), 0);
        }
        return super.enter(prevState);
    }

    /** {@inheritDoc} */
    @Override
    public CallConstants.Result leave(final ServiceState nextState) {
        trace("leave");

        // The tone is not stopped on the way to AUTHENTICATING_AT_CALL, because connect starts the
        // SDT tone right after moving to that state. This leave never calls super.leave and always
        // reports success.
        if (nextState != ServiceState.AUTHENTICATING_AT_CALL)
            mImpl.getTone().stop(); //SDT再生中停止
        return CallConstants.Result.SUCCESSFUL;
    }

    /** {@inheritDoc} */
    @Override
    public CallConstants.Result connect(final String ext, final CallConstants.MediaType mtype) {
        trace("connect >>");

        // A stored pending call means a connect is already in progress; it is set only at the end
        // of a connect that got past authentication.
        if (mImpl.getPendingCall() != null) {
            trace("connect << (in progress)");
            return CallConstants.Result.INVALID_STATE;
        }

        final TelephonyManager tm =
                (TelephonyManager)mImpl.getService().getSystemService(Context.TELEPHONY_SERVICE);
        // An active or ringing telephony call blocks a new call; when the telephony service is
        // unavailable this check is skipped.
        if ((tm != null) && (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE)) {
            Log.i(Tag, "connect << (Telephony call exists)");
            return CallConstants.Result.INVALID_STATE;
        }

        final CallService svc = mImpl.getService();
        final String code = mImpl.getConfig().getString(Configurations.Key.PromotionCode);
        final CallConstants.Result result =
                mImpl.getLicensee().authenticate(code, svc.mLicenseeCompleteConnectListener, false);
        if (result != CallConstants.Result.SUCCESSFUL) {
            trace("connect << (authenticate error " + result + ")");
            return result;
        }

        final CallControllerImpl.CallInfo call = new CallControllerImpl.CallInfo();
        call.setNumber(ext);
        call.setMediaType(mtype);

        // The state moves only after authentication was accepted, and before the tone and the
        // pending call are set up.
        svc.setServiceState(ServiceState.AUTHENTICATING_AT_CALL, result);

        CallConstants.AudioOutputDevice device;
        // A usable Bluetooth speaker takes priority. Otherwise VIDEO and VIDEO_AUDIO calls use the
        // loudspeaker, BASIC and AUDIO calls use the earpiece, and any other type uses
        // OTHER_SPEAKER.
        if (mImpl.isAudioOutputDeviceAvailable(CallConstants.AudioOutputDevice.BLUETOOTH_SPEAKER)) {
            device = CallConstants.AudioOutputDevice.BLUETOOTH_SPEAKER;
        } else {
            switch (mtype) {
                case VIDEO_AUDIO:
                case VIDEO:
                    device = CallConstants.AudioOutputDevice.OUT_SPEAKER;
                    break;
                case BASIC:
                case AUDIO:
                    device = CallConstants.AudioOutputDevice.EAR_SPEAKER;
                    break;
                default:
                    device = CallConstants.AudioOutputDevice.OTHER_SPEAKER;
                    break;
            }
        }
        CallConstants.Result toneResult = mImpl.getTone().play(TonePlayer.Tone.SDT, device, mImpl.getConfig());
        if (toneResult != CallConstants.Result.SUCCESSFUL) {
            Log.e(Tag, "Failed to play tone");
            // A tone failure is logged but not returned, so connect still succeeds and the pending
            // call is recorded.
            toneResult = CallConstants.Result.SUCCESSFUL; // override
        }

        mImpl.setPendingCall(call);
        trace("connect <<");
        return toneResult;
    }

    /** {@inheritDoc} */
    @Override
    public CallConstants.Result startAuthentication(final String id) {
        trace("startAuthentication");

        // Only null is rejected here; an empty id is passed on to the licensee.
        if (id == null) {
            return CallConstants.Result.INVALID_PARAM;
        }

        final CallService svc = mImpl.getService();
        // Unlike connect, this passes the authenticate listener and true as the last argument. The
        // state moves to AUTHENTICATING_USER only when the request was accepted.
        final CallConstants.Result result =
                mImpl.getLicensee().authenticate(id, svc.mLicenseeCompleteAuthenticateListener, true);
        if (result != CallConstants.Result.SUCCESSFUL) {
            return result;
        }

        svc.setServiceState(ServiceState.AUTHENTICATING_USER, result);

        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void cleanup() {
        trace("cleanup");
        final CallService svc = mImpl.getService();
        // Moves to STOPPING_TO_CLEANUP with SUCCESSFUL, leaving the actual teardown to that state.
        svc.setServiceState(ServiceState.STOPPING_TO_CLEANUP, CallConstants.Result.SUCCESSFUL);
    }
}
