/*
 * Handles the state while license authentication runs during initialization. When authentication
 * completes with a usable license state, it writes configuration: the echo canceller is disabled
 * on trial expiry, the media capability is stored, and a QVGA-only flag is set for listed device
 * models. It then pushes the audio capability and creates and starts the Supree service. A failure
 * in either of those last two steps notifies the error and stops registration. A move to an
 * unsupported network, or a disconnect, aborts authentication and falls back to idle network
 * handling.
 */
package jp.co.brarara.callcontroller;

import android.os.Build;
import android.util.Log;

/**
 * Handles the authentication state at initialization.
 */
class AuthAtInitializationStateHandler extends StateHandler {

    private static final void trace(String log) {
        if (Configurations.LogTrace) {
            Log.d(AuthAtInitializationStateHandler.Tag, log);
        }
    }

    private static final String Tag = "AuthAtInitState";

    AuthAtInitializationStateHandler(CallControllerImpl impl) {
        super(impl);
    }

    @Override
    public CallConstants.Result stopRegister() {
        trace("stopRegister");

        // Authentication is aborted before the shared stop logic runs, so no completion arrives
        // for a half-stopped registration.
        mImpl.getLicensee().abort();

        return stopRegisterImpl();
    }

    @Override
    public void onCompleteAuthAtInitialization(CallConstants.Result result) {
        trace("mLicenseeCompleteInitializeListener#onComplete >>");

        mImpl.showDenyReasonIfExists();

        CallConstants.LicenseState licenseState = mImpl.getLicensee().getLicensingState();

        int i;
        // ERROR and IN_PROGRESS go to the else branch, where only the error is notified and
        // nothing is started.
        if (licenseState != CallConstants.LicenseState.ERROR
                && licenseState != CallConstants.LicenseState.IN_PROGRESS) {
            /* Valid sflc */

            if (result == CallConstants.Result.SFLC_TRIAL_EXPIRED) {
                trace("SFLC_TRIAL_EXPIRED - set EchoCanceller disable ");
                mImpl.getConfig().setBoolean(Configurations.Key.EchoCancellerAvailable, false);
            }

            String cap = mImpl.getLicensee().getCapabilityString();
            // The capability is written only when non-empty, so a previously stored value survives
            // a null or empty string.
            if (cap != null && !cap.isEmpty()) {
                mImpl.getConfig().setString(Configurations.Key.MediaCapability, cap);
            }

            // Linear match of Build.MODEL against QvgaOnlyDevices; the flag is only ever set to
            // true here, never cleared.
            for (i = 0; i < QvgaOnlyDevices.length; i++) {
                if (Build.MODEL.equals(QvgaOnlyDevices[i])) {
                    trace("This Device is QVGA Only");
                    mImpl.getConfig().setBoolean(Configurations.Key.IsQvgaOnly, true);
                    break;
                }
            }

            // Read back from config so the audio side gets either the new capability or the one
            // already stored.
            mImpl.getAudio().setAudioCapability(mImpl.getConfig().getString(Configurations.Key.MediaCapability));

            // Creation must succeed before startup is attempted; either failure notifies the error
            // and stops registration.
            result = mImpl.createAndSetupSupreeService();
            if (result != CallConstants.Result.SUCCESSFUL) {
                Log.e(Tag, "createAndSetupSupreeService error " + result);

                mImpl.getNotifier().notifyError(result);
                stopRegisterImpl();
                return;
            }
            result = mImpl.startupSupree();
            if (result != CallConstants.Result.SUCCESSFUL) {
                Log.e(Tag, "startupSupree error " + result);

                mImpl.getNotifier().notifyError(result);
                stopRegisterImpl();
                return;
            }
        } else {
            Log.e(Tag, "onComplete error " + result);

            mImpl.getNotifier().notifyError(result);
        }

        trace("mLicenseeCompleteInitializeListener#onComplete <<");
    }

    @Override
    public CallConstants.Network onNetworkConnected(CallConstants.Network newNetwork,
                                                    CallConstants.Network oldNetwork) {
        trace("onNetworkConnected >>"
                        + " current = " + newNetwork
                        + ", connected = " + oldNetwork);

        boolean isSupported;

        // Identical networks need no action.
        if (newNetwork == oldNetwork) {
            trace("Nothing to do.");
            return oldNetwork;
        }

        // Support is judged from oldNetwork: ETHERNET and WIFI always qualify, MOBILE and WIMAX
        // only when not NGN and mobile data is available, and any other value returns immediately.
        switch (oldNetwork) {
        case ETHERNET:
        case WIFI:
            isSupported = true;
            break;

        case MOBILE:
        case WIMAX:
            boolean isNgn = mImpl.getService().isNgn();
            boolean isMobileNetworkAvailable = mImpl.getService().isMobileNetworkAvailable();
            isSupported = !isNgn && isMobileNetworkAvailable;
            break;

        default:
            return oldNetwork;
        }

        // On an unsupported network, authentication is cancelled and the idle disconnect path
        // runs.
        if (!isSupported) {
            trace("Unsupport Network");

            /* cancel authentication */
            mImpl.getLicensee().abort();

            onNetworkDisconnectedImplOnIdle();

            trace("onNetworkConnected <<");

            return oldNetwork;
        }

        trace("onNetworkConnected <<");

        // Every path returns oldNetwork unchanged.
        return oldNetwork;
    }

    @Override
    public void onNetworkDisconnected() {
        trace("onNetworkDisconnected >>");

        /* cancel authentication */
        mImpl.getLicensee().abort();

        // Runs after the abort so idle handling starts with no authentication pending.
        onNetworkDisconnectedImplOnIdle();

        trace("onNetworkDisconnected <<");
    }
}
