/*
 * Handles the service-down state, in which nearly every request or callback is treated as
 * unexpected. Most callbacks only log "Invalid state" and report FATAL_ERROR through the notifier.
 * stopRegister instead returns INVALID_STATE, and cleanup only logs. A few callbacks do extra work
 * first: onSessionIdle releases the wakeup-call lock, and the three authentication-completion
 * callbacks show any deny reason. onNetworkConnected answers Network.DOWN. Calls not overridden
 * here fall through to StateHandler.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

class ServiceDownStateHandler extends StateHandler {
    private static final String Tag = "ServiceDownStateHandler";
    private static void trace(final String msg) {
        if (Configurations.LogTrace )
            Log.d(Tag, msg);
    }

    ServiceDownStateHandler(final CallControllerImpl controller) {
        super(controller);
    }

    @Override
    public void cleanup() {
        trace("cleanup");
        trace("Invalid State");
    }

    @Override
    public CallConstants.Result stopRegister() {
        trace("stopRegister");
        trace("Invalid State");
        return CallConstants.Result.INVALID_STATE;
    }

    @Override
    public CallConstants.Network onNetworkConnected(
            CallConstants.Network nwOld, CallConstants.Network nwNew) {
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
        return CallConstants.Network.DOWN;
    }

    @Override
    public void onSupreeInit(CallConstants.Result result) {
        trace("onSupreeInit");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onSupreeStarting(CallConstants.Result result) {
        trace("onSupreeStarting");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onSupreeIdle(CallConstants.Result result) {
        trace("onSupreeIdle");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onSupreeInactive(CallConstants.Result result) {
        trace("onSupreeInactive");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onSupreeStopping(CallConstants.Result result) {
        trace("onSupreeStopping");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onSessionIdle(CallConstants.Result result) {
        trace("onSessionIdle");
        // The wakeup-call lock is released before the error is notified, so an idle session never
        // leaves it held in this state.
        mImpl.getReceivers().releaseWakeupCall();
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onSessionCalling(CallConstants.Result result) {
        trace("onSessionCalling");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onSessionCallingRingback(CallConstants.Result result) {
        trace("onSessionCallingRingbak");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onSessionRinging(CallConstants.Result result) {
        trace("onSessionRinging");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onSessionConnected(CallConstants.Result result) {
        trace("onSessionConnected");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onSessionDisconnecting(CallConstants.Result result) {
        trace("onSessionDisconnected");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onCompleteAuthAtInitialization(CallConstants.Result result) {
        trace("onCompleteAuthAtInitialization");
        trace("Invalid state");
        // Any deny reason is shown before FATAL_ERROR is notified. The result argument is ignored.
        mImpl.showDenyReasonIfExists();
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onCompleteAuthAtCall(CallConstants.Result result) {
        trace("onCompleteAuthAtCall");
        trace("Invalid state");
        mImpl.showDenyReasonIfExists();
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onCompleteAuthUser(CallConstants.LicenseState licState,
                                   String licType, CallConstants.Result result) {
        trace("onCompleteAuthUser");
        trace("Invalid state");
        mImpl.showDenyReasonIfExists();
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onSessionRingingExpired() {
        trace("onSessionRingingExpired");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onCompleteAnsweringRecording() {
        trace("onCompleteAnsweringRecording");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onCompleteOnCallRecording() {
        trace("onCompleteOnCallRecording");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onReinitialization() {
        trace("onReinitialization");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onCompleteBusyTone() {
        trace("onCompleteBusyTone");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }


    @Override
    public void onCompletePlayAudio(AudioPlaying playing) {
        trace("onCompleteAudioPlay (" + playing + ")" );
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
    }

    @Override
    public void onStopAudio() {
        trace("onStopAudio");
        trace("Invalid state");
        mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);

    }
}
