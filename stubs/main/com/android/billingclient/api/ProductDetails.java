package com.android.billingclient.api;

/** Stand-in for Play Billing's ProductDetails: the product id that was asked for. */
public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
