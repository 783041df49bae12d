/*
 * Handles the service-down state while there is no network: entering it and stopRegister add
 * nothing beyond the base class. A usable connection is what restarts service: it starts licensee
 * authentication with the configured promotion code and moves the service to
 * AUTHENTICATING_AT_INITIALIZATION.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

class NetworkDownStateHandler extends ServiceDownStateHandler {

    private static final String Tag = "NetworkDownStateHandler";

    private void trace(String body) {
        if (Configurations.LogTrace) {
            Log.d(Tag, body);
        }
    }

    NetworkDownStateHandler(CallControllerImpl impl) {
        super(impl);
    }

    public CallConstants.Result enter(ServiceState fromState) {
        trace("enter");

        return CallConstants.Result.SUCCESSFUL;
    }

    public CallConstants.Result stopRegister() {
        trace("stopRegister");

        return super.stopRegisterImpl();
    }

    /**
     * WIFI and ETHERNET always go on to authenticate. WIMAX and MOBILE go on only when the service
     * is not NGN and mobile use is allowed. Any other type returns unchanged without
     * authenticating. Example: MOBILE with isNgn true returns MOBILE and the service stays down.
     */
    public CallConstants.Network onNetworkConnected(CallConstants.Network beforeType, CallConstants.Network activeType) {
        trace("onNetworkConnected >> ");
        switch (activeType){
            case WIFI:
            case ETHERNET:
                break;

            case WIMAX:
            case MOBILE:
                boolean isNgn = this.mImpl.getService().isNgn();
                boolean UseMobileNetwork = mImpl.getService().isMobileNetworkAvailable();

                if (isNgn || !UseMobileNetwork) {
                    trace("Unsupport Network : " + "Network = " + activeType + ", "
                            + "IsNgn = " + isNgn + ", "
                            + "UseMobileNetwork = " + UseMobileNetwork);
                    trace("onNetworkConnected <<");

                    return activeType;
                }
                break;

            default:
                return activeType;
        }

        String promotionCode = this.mImpl.getConfig().getString(Configurations.Key.PromotionCode);
        CallConstants.Result ret = mImpl.getLicensee().authenticate(promotionCode, mImpl.getService().mLicenseeCompleteInitializeListener, true);

        // On failure the error is reported as FATAL_ERROR, the service is cleaned up with the
        // actual result, and DOWN is returned as the network type.
        if (ret != CallConstants.Result.SUCCESSFUL) {
            Log.e(Tag, "initializeService error " + ret);
            this.mImpl.getNotifier().notifyError(CallConstants.Result.FATAL_ERROR);
            mImpl.cleanupService(ret);
            trace("onNetworkConnected <<");

            return CallConstants.Network.DOWN;
        } else {
            mImpl.getService().setServiceState(ServiceState.AUTHENTICATING_AT_INITIALIZATION, ret);
        }
        trace("onNetworkConnected <<");

        return activeType;
    }

    public void onNetworkDisconnected() {
        trace("onNetworkDisconnected (" + this.getClass().getName() + ")");
    }
}
