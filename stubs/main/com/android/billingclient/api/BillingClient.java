package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Billing's BillingClient: there is no store on this device, so the user owns
 * nothing unless a test puts purchases in {@link #purchases}. Connecting succeeds, product details
 * are answered for the ids asked, purchase queries answer from {@link #purchases} and the billing
 * flow is refused. Callbacks run on the main thread, as with the real library.
 */
public class BillingClient {
    /** What the store holds for this user. Nothing but test code adds to it. */
    public static final List<Purchase> purchases = new ArrayList<>();

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public int getConnectionState() {
        return state;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        state = ConnectionState.CONNECTING;
        handler.post(() -> {
            state = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(ok());
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        handler.post(() -> responseListener.onProductDetailsResponse(ok(), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params,
                                    final PurchasesResponseListener responseListener) {
        final List<Purchase> owned = new ArrayList<>(purchases);
        handler.post(() -> responseListener.onQueryPurchasesResponse(ok(), owned));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params,
                                          final PurchaseHistoryResponseListener responseListener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : purchases) {
            records.add(new PurchaseHistoryRecord(purchase.getOriginalJson()));
        }
        handler.post(() -> responseListener.onPurchaseHistoryResponse(ok(), records));
    }

    /**
     * Nothing can be bought here: the flow is refused and, as with a flow that fails to start,
     * the purchases-updated listener hears the same result with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                "No store on this device; nothing can be bought.");
        handler.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    private static BillingResult owned(Purchase purchase) {
        return new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "");
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        final BillingResult result = owned(find(params.purchaseToken));
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    /** A consumed purchase is no longer owned. */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken);
        purchases.remove(purchase);
        final BillingResult result = owned(purchase);
        handler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }
}
