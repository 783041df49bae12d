/*
 * Wraps a Play Billing BillingClient for in-app products, starting the connection at construction
 * and reporting results to the listeners the caller supplies. Wrapper listeners record each result
 * into an internal list before forwarding it: purchases from the latest query, deduplicated
 * history records, and product details. A purchase needs the connection reported by the state
 * listener, then queryProductDetailsAsync, then getProductDetailsParams passed to
 * launchBillingFlow; the purchase result comes back through the PurchasesUpdatedListener. Owned
 * purchases and history are read from the getters once their callbacks have run.
 */
package jp.co.brarara.livytalk;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

class InAppBilling {
    private static final String TAG = "InAppBilling";
    private BillingClient billingClient;
    private PurchasesResponseListenerImpl onPurchasesResponseListener;
    private PurchaseHistoryResponseListener onHistoryResponseListener;
    private AcknowledgePurchaseResponseListener onAcknowledgeResponseListener;
    private ConsumeResponseListener onConsumeResponseListener;
    /**
     * purchases is cleared on each query; purchaseHistory grows but skips duplicates;
     * productDetails is never cleared, so it keeps every product returned by any query.
     */
    private ArrayList<Purchase> purchases = new ArrayList<>();
    private ArrayList<PurchaseHistoryRecord> purchaseHistory = new ArrayList<>();
    private ArrayList<ProductDetails> productDetails = new ArrayList<>();
    
    /**
     * Forwards updates unchanged; installed on the client in the constructor.
     */
    class PurchasesUpdatedListenerImpl implements PurchasesUpdatedListener {
        PurchasesUpdatedListenerImpl(PurchasesUpdatedListener listener) {
            this.onPurchasesUpdatedListener = listener;
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            onPurchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases);
        }

        private PurchasesUpdatedListener onPurchasesUpdatedListener;
    }

    class PurchasesResponseListenerImpl implements PurchasesResponseListener {
        private PurchasesResponseListener onPurchasesResponseListener;

        PurchasesResponseListenerImpl(PurchasesResponseListener listener) {
            this.onPurchasesResponseListener = listener;
        }

        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
            // Only an OK result is stored, but the caller's listener, which may be null, hears
            // every result.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                InAppBilling.this.purchases.addAll(purchases);
            }
            if(onPurchasesResponseListener != null) {
                this.onPurchasesResponseListener.onQueryPurchasesResponse(billingResult, purchases);
            }
        }
    }

    class PurchaseHistoryResponseListenerImpl implements PurchaseHistoryResponseListener {
        private PurchaseHistoryResponseListener onPurchaseHistoryResponseListener;

        PurchaseHistoryResponseListenerImpl(PurchaseHistoryResponseListener listener) {
        super();
            this.onPurchaseHistoryResponseListener = listener;
        }

        @Override
        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords) {
            // contains relies on PurchaseHistoryRecord equality, so repeated history queries add
            // nothing already held. The forwarded listener has no null check, so a listener must
            // be supplied.
            for (PurchaseHistoryRecord record : purchaseHistoryRecords) {
                if(!InAppBilling.this.purchaseHistory.contains(record)) {
                    InAppBilling.this.purchaseHistory.add(record);
                }
            }

            this.onPurchaseHistoryResponseListener.onPurchaseHistoryResponse(billingResult, purchaseHistoryRecords);
        }
    }

    class ProductDetailsResponseListenerImpl implements ProductDetailsResponseListener {
        private ProductDetailsResponseListener onProductDetailsResponseListener;

        ProductDetailsResponseListenerImpl(ProductDetailsResponseListener listener) {
        super();
            this.onProductDetailsResponseListener = listener;
        }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
            // Appended, not replaced: querying the same product twice stores it twice.
            InAppBilling.this.productDetails.addAll(productDetailsList);
            this.onProductDetailsResponseListener.onProductDetailsResponse(billingResult, productDetailsList);
        }
    }

    int getConnectionState()
    {
        // Requires the constructor to have built billingClient; returns the client's
        // ConnectionState value.
        return billingClient.getConnectionState();
    }
    void endConnection()
    {
        // Ends the connection only while CONNECTED, so calls in other states do nothing.
        if(getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            billingClient.endConnection();
        }
    }
    void queryPurchasesAsync()
    {
        // Cleared first so the list holds only the latest response; if that response is not OK the
        // list stays empty.
        purchases.clear();
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                onPurchasesResponseListener);
    }
    /**
     * Queries one in-app product id; its details are added to productDetails before the caller's
     * listener runs.
     */
    void queryProductDetailsAsync(String productId, ProductDetailsResponseListener listener)
    {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams.Builder queryProductDetailsParams = QueryProductDetailsParams.newBuilder();
        queryProductDetailsParams.setProductList(productList);
        billingClient.queryProductDetailsAsync(queryProductDetailsParams.build(),
                new ProductDetailsResponseListenerImpl(listener));
    }

    /**
     * Builds one ProductDetailsParams per stored product, so an empty list results when no details
     * have arrived yet.
     */
    List<BillingFlowParams.ProductDetailsParams> getProductDetailsParams()
    {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                new ArrayList<BillingFlowParams.ProductDetailsParams>();
        for(ProductDetails product : productDetails) {
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(product)
                            .build());
        }
        return productDetailsParamsList;
    }

    /**
     * Returns only the response code of launching the flow; whether the purchase succeeded arrives
     * later through the PurchasesUpdatedListener.
     */
    int launchBillingFlow(Activity activity, List<BillingFlowParams.ProductDetailsParams> params)
    {
        BillingFlowParams fparam = BillingFlowParams.newBuilder().setProductDetailsParamsList(params).build();
        BillingResult result = billingClient.launchBillingFlow(activity, fparam);
        return result.getResponseCode();
    }

    /**
     * Acknowledges by purchase token; the result goes to the acknowledge listener given to the
     * constructor.
     */
    void acknowledge(Purchase purchase)
    {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, onAcknowledgeResponseListener);
    }
    /**
     * Asks for in-app history only; records reach purchaseHistory through the wrapper before the
     * caller's listener.
     */
    void queryPurchaseHistoryAsync(List<QueryPurchasesParams> list) {
        QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                    QueryPurchaseHistoryParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();

        billingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams, onHistoryResponseListener);
    }
    /**
     * Consumes by purchase token; the result goes to the consume listener given to the
     * constructor.
     */
    void consumeAsync(Purchase purchase) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.consumeAsync(consumeParams, onConsumeResponseListener);
    }
    /**
     * Builds the client with pending purchases enabled and the update wrapper, then starts
     * connecting; the connection outcome goes to billingClientStateListener, and query and flow
     * calls should wait for it.
     */
    InAppBilling(Context context, BillingClientStateListener billingClientStateListener, PurchasesUpdatedListener purchasesUpdatedListener,
                 PurchasesResponseListener purchasesResponseListener, PurchaseHistoryResponseListener purchaseHistoryResponseListener,
                 AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener,
                 ConsumeResponseListener consumeResponseListener)
    {
        //初期化
        billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListenerImpl(purchasesUpdatedListener))
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(billingClientStateListener);

        onConsumeResponseListener = consumeResponseListener;
        onAcknowledgeResponseListener = acknowledgePurchaseResponseListener;
        onHistoryResponseListener = new PurchaseHistoryResponseListenerImpl(purchaseHistoryResponseListener);
        onPurchasesResponseListener = new PurchasesResponseListenerImpl(purchasesResponseListener);
    }
    /**
     * Return the live internal lists, so later queries change what a caller already holds.
     */
    List<Purchase> getArrayListPurchase(){ return purchases; }
    List<PurchaseHistoryRecord> getArrayListPurchaseHistory(){ return purchaseHistory; }
}
