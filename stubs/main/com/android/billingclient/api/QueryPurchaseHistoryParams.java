package com.android.billingclient.api;

/** Stand-in for Play Billing's QueryPurchaseHistoryParams; only in-app products exist here. */
public class QueryPurchaseHistoryParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams();
        }
    }
}
