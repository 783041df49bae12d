/*
 * Handles the state while a user authentication request is outstanding. On success it stores a
 * non-empty tenantId as the promotion code. If Supree is idle, it then re-enables the echo
 * canceller, refreshes the capability and QVGA flag, and notifies completion. After that it either
 * force-stops a running service or deletes, recreates and restarts it. On failure it notifies
 * completion with the given license state and lets the service update its state from the result.
 * Network and Supree lifecycle events are ignored, and unregistering is refused.
 */
package jp.co.brarara.callcontroller;

import android.os.Build;
import android.util.Log;

/**
 * Handles the authentication state.
 */
class AuthUserStateHandler extends StateHandler {

    private static final void trace(String log) {
        if (Configurations.LogTrace) {
            Log.d(AuthUserStateHandler.Tag, log);
        }
    }

    private static final String Tag = "AuthUserState";

    AuthUserStateHandler(CallControllerImpl impl) {
        super(impl);
    }

    @Override
    public CallConstants.Result stopRegister() {
        trace("stopRegister");
        trace("Invalid State");
        // Unregistering is not allowed during user authentication.
        return CallConstants.Result.INVALID_STATE;
    }

    @Override
    public void onCompleteAuthUser(CallConstants.LicenseState licenseState, String tenantId,
                                   CallConstants.Result result) {
        trace("onCompleteAuthUser >>");

        mImpl.showDenyReasonIfExists();

        CallNotifier notifier = mImpl.getNotifier();
        Configurations config;
        CallConstants.Result res ;

        if (result == CallConstants.Result.SUCCESSFUL) {
            config = mImpl.getConfig();

            // On the success path tenantId is dereferenced, so it must be non-null; an empty id
            // leaves the stored promotion code untouched.
            if (!tenantId.isEmpty()) {
                config.setString(Configurations.Key.PromotionCode, tenantId);
            }

            // Settings are applied only when no call is active; otherwise FATAL_ERROR is notified
            // and the service state is not changed.
            if (mImpl.getSupree().getCallState() == CallConstants.CallState.IDLE) {

                trace("SFLC_TRIAL_EXPIRED - set EchoCanceller Enable ");
                // Turns the echo canceller back on, since the initialization handler turns it off
                // when the trial has expired.
                mImpl.getConfig().setBoolean(Configurations.Key.EchoCancellerAvailable, true);

                String capability = mImpl.getLicensee().getCapabilityString();
                if (capability != null && !capability.isEmpty()) {
                    mImpl.getConfig().setString(Configurations.Key.MediaCapability, capability);
                }

                for (int i = 0; i < QvgaOnlyDevices.length; i++) {
                    if (Build.MODEL.equals(QvgaOnlyDevices[i])) {
                        trace("This Device is QVGA Only");
                        mImpl.getConfig().setBoolean(Configurations.Key.IsQvgaOnly, true);
                        break;
                    }
                }

                mImpl.getAudio().setAudioCapability(mImpl.getConfig().getString(Configurations.Key.MediaCapability));

                // Reports the licensee's current state rather than the licenseState parameter.
                mImpl.getNotifier().notifyCompleteAuthentication(mImpl.getLicensee().getLicensingState(), result);

                // A running service is force-stopped; otherwise the old service is deleted and a
                // fresh one is created and started.
                if (mImpl.getSupree().isServiceStarted()) {
                    mImpl.getService()
                         .setServiceState(ServiceState.FORCE_STOPPING, CallConstants.Result.SUCCESSFUL);
                } else {
                    /* re-start service */
                    trace("re-startService");
                    CallConstants.Result startRes;

                    mImpl.deleteSupreeService();

                    res = mImpl.createAndSetupSupreeService();
                    if (res != CallConstants.Result.SUCCESSFUL) {
                        Log.e(Tag, "createAndSetupSupreeService error " + res);
                        mImpl.getNotifier().notifyError(res);
                        stopRegisterImpl();
                        return;
                    }

                    startRes = mImpl.startupSupree();
                    if (startRes != CallConstants.Result.SUCCESSFUL) {
                        Log.e(Tag, "startupSupree error " + startRes);
                        mImpl.getNotifier().notifyError(startRes);
                        // No return follows because this is the last step of the success path.
                        stopRegisterImpl();
                    }
                }
            } else {
                trace("Invalid call state ");
                mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
            }

        } else {
            res = result;
            notifier.notifyCompleteAuthentication(licenseState, res);
            // The service derives its next state from the failure result.
            mImpl.getService().updateServiceState(res);
        }

        trace("onCompleteAuthUser <<");
    }

    @Override
    public CallConstants.Network onNetworkConnected(CallConstants.Network newNetwork,
                                                    CallConstants.Network oldNetwork) {
        trace("onNetworkConnected");

        trace("Nothing to do");
        // Network changes are ignored during user authentication; the current network is kept.
        return oldNetwork;
    }

    @Override
    public void onNetworkDisconnected() {
        // The class name is added only in debug builds, and only when tracing is on.
        if (BuildConfig.DEBUG) {
            trace("onNetworkDisconnected (" + this.getClass().getName() + ")");
        }
        trace("Nothing to do");
    }

    @Override
    public void onSupreeInit(CallConstants.Result result) {
        // Supree lifecycle callbacks are ignored in this state.
        trace("onSupreeInit");

        trace("Nothing to do");
    }

    @Override
    public void onSupreeStarting(CallConstants.Result result) {
        trace("onSupreeStarting");

        trace("Nothing to do");
    }

    @Override
    public void onSupreeIdle(CallConstants.Result result) {
        trace("onSupreeIdle");

        trace("Nothing to do");
    }

    @Override
    public void onSupreeInactive(CallConstants.Result result) {
        trace("onSupreeInactive");

        trace("Nothing to do");
    }

    @Override
    public void onSupreeStopping(CallConstants.Result result) {
        trace("onSupreeStopping");

        trace("Nothing to do");
    }
}
