/*
 * State handler for the period while a call waits for license authentication to finish. It reads
 * the pending call kept on the shared CallControllerImpl, and when onCompleteAuthAtCall fires it
 * either connects that call through the Supree object or returns the service to READY with a
 * reason. A 3G ringing or off-hook event, or a disconnect request, aborts the licensee's
 * authentication. Leaving the state always clears the pending call. The tone is stopped unless the
 * next state is CALLING. Audio callbacks are passed unchanged to the base-class implementations.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

/**
 * Handles the authentication state.
 */
class AuthAtCallStateHandler extends StateHandler {

    /**
     * Logs only when Configurations.LogTrace is enabled, so release logging depends on that flag.
     */
    private static final void trace(String log) {
        if (Configurations.LogTrace) {
            Log.d(AuthAtCallStateHandler.Tag, log);
        }
    }

    private static final String Tag = "AuthAtCallStateHandler";

    AuthAtCallStateHandler(CallControllerImpl impl) {
        super(impl);
    }

    @Override
    public CallConstants.Result leave(ServiceState newServiceState) {
        trace("leave");
        // The tone keeps playing only when moving on to CALLING; it is stopped for any other next
        // state.
        if (newServiceState != ServiceState.CALLING) {
            mImpl.getTone().stop();
        }

        // The pending call is cleared on every exit, so it lives only as long as this state.
        mImpl.setPendingCall(null);

        return CallConstants.Result.SUCCESSFUL;
    }

    @Override
    public CallConstants.Result stopRegister() {
        trace("stopRegister");

        trace("Invalid State");
        // Unregistering is refused while authentication for a call is in progress.
        return CallConstants.Result.INVALID_STATE;
    }

    @Override
    public CallConstants.MediaType getMediaType() {
        trace("getMediaType");

        CallControllerImpl.CallInfo pending = mImpl.getPendingCall();

        // With no pending call, OTHER_MEDIA is reported instead of throwing.
        return ((pending == null) ? CallConstants.MediaType.OTHER_MEDIA
                                  : pending.getMediaType());
    }

    @Override
    public String getRemoteTelephoneNumber() {
        trace("getRemoteTelephoneNumber");

        CallControllerImpl.CallInfo pending = mImpl.getPendingCall();

        // With no pending call, the remote number is an empty string.
        return ((pending == null) ? "" : pending.getNumber());
    }

    @Override
    public void on3GRinging() {
        trace("on3GRinging");

        // A cellular call arriving cancels the in-progress authentication.
        mImpl.getLicensee().abort();
    }

    @Override
    public void on3GOffHook() {
        trace("on3GOffHook");

        mImpl.getLicensee().abort();
    }

    @Override
    public void onCompleteAuthAtCall(CallConstants.Result result) {
        trace("onCompleteAuthAtCall >>");

        mImpl.showDenyReasonIfExists();

        CallControllerImpl.CallInfo pending = mImpl.getPendingCall();
        Supree syplex = mImpl.getSupree();
        CallConstants.Result connectResult;

        // If Supree is not IDLE, the tone is stopped and connect is issued at once, with an empty
        // number and OTHER_MEDIA when no call is pending; a failed connect is only logged and the
        // service state is left as is.
        if (syplex.getCallState() != CallConstants.CallState.IDLE) {
            mImpl.getTone().stop();

            connectResult = syplex.connect(((pending == null) ? ""
                                                              : pending.getNumber()),
                                           ((pending == null) ? CallConstants.MediaType.OTHER_MEDIA
                                                              : pending.getMediaType()));
            if (connectResult != CallConstants.Result.SUCCESSFUL) {
                Log.e(Tag, "connect error " + connectResult);
            }

        } else {
            CallConstants.LicenseState licenseState = mImpl.getLicensee().getLicensingState();

            // Only ERROR and IN_PROGRESS act here, returning to READY with the authentication
            // result; every other license state counts as valid.
            switch (licenseState) {
            default:
                /* Valid sflc */
                break;

            case ERROR:
            case IN_PROGRESS:
                Log.e(Tag, "getLicensingState error " + licenseState);
                mImpl.getService().setServiceState(ServiceState.READY, result);

                break;
            }

            // The same two states are tested again so that the cases already handled skip the
            // connect branch.
            if (licenseState == CallConstants.LicenseState.ERROR
                    || licenseState == CallConstants.LicenseState.IN_PROGRESS) {

                /* Handled */

            } else if (pending == null) {

                Log.w(Tag, "PendingCall is null");
                mImpl.getService().setServiceState(ServiceState.READY, CallConstants.Result.INVALID_STATE);

            } else {
                boolean videoRejected = false;

                // With an expired trial, a VIDEO_AUDIO or VIDEO call is refused with
                // VIDEO_UNAVAILABLE, and any other media type is rewritten to BASIC before
                // connecting.
                if (licenseState == CallConstants.LicenseState.TRIAL_EXPIRED) {
                    CallConstants.MediaType mediaType = pending.getMediaType();

                    if (mediaType == CallConstants.MediaType.VIDEO_AUDIO
                            || mediaType == CallConstants.MediaType.VIDEO) {
                        Log.i(Tag, "rejects video");
                        mImpl.getService().setServiceState(ServiceState.READY,
                                                           CallConstants.Result.VIDEO_UNAVAILABLE);
                        videoRejected = true;
                    } else {
                        pending.setMediaType(CallConstants.MediaType.BASIC);
                    }
                }

                if (!videoRejected) {
                    // The speaker default is chosen from the final media type, so a call
                    // downgraded to BASIC is routed as BASIC.
                    setDefaultAudioSpeaker(pending.getMediaType());
                    connectResult = mImpl.getSupree().connect(pending.getNumber(), pending.getMediaType());

                    if (connectResult != CallConstants.Result.SUCCESSFUL) {
                        Log.e(Tag, "connect error " + connectResult);
                        // On connect failure, READY carries the authentication result, not
                        // connectResult.
                        mImpl.getService().setServiceState(ServiceState.READY, result);
                    }
                }
            }
        }

        trace("onCompleteAuthAtCall <<");
    }

    @Override
    public void disconnect() {
        trace("disconnect");

        trace("cancel authentication");
        // Authentication is aborted first, and then any Supree session is disconnected as well.
        mImpl.getLicensee().abort();
        mImpl.getSupree().disconnect();
    }

    @Override
    public void onPrepareAudio(int encodingType, IPCEncodingInfo[] supportedEncodings,
                               int rxPayloadType) {
        trace("onPrepareAudio");

        onPrepareAudioImpl(encodingType, supportedEncodings, rxPayloadType);
    }

    @Override
    public void onStartAudio(IPCEncodingInfo activeEncoding, String targetAddress,
                             int txPort, int rxPort, IPCMediaCryptoInfo txCryptoInfo,
                             IPCMediaCryptoInfo rxCryptoInfo) {
        trace("onStartAudio");

        onStartAudioImpl(activeEncoding, targetAddress, txPort, rxPort, txCryptoInfo, rxCryptoInfo);
    }

    @Override
    public Boolean onSetupAudioCrypto(IPCEncodingInfo[] supportedEncodings,
                                      long enabledEncSuite, String txPassword) {
        trace("onSetupAudioCrypto");

        return onSetupAudioCryptoImpl(supportedEncodings, enabledEncSuite, txPassword);
    }

    @Override
    public void onClearAudioCrypto(int encSuite, String rxPassword) {
        trace("onClearAudioCrypto");

        onClearAudioCryptoImpl(encSuite, rxPassword);
    }
}
