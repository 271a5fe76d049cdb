package com.appstore.billing;

/**
 * Stand-in for the app store's in-app billing, which cannot be had here.
 * A purchase of a product id answers "not paid". Only a test's own call to setPaidForTest makes the
 * purchases answer paid, with that order id and purchase time; the app never calls it.
 */
public class AppStoreBilling {
    private static String sPaidOrderId = null;
    private static long sPaidPurchaseTime = 0;

    public final boolean paid;
    public final String orderId;
    public final long purchaseTime;
    public final String productId;

    private AppStoreBilling(boolean paid, String orderId, long purchaseTime, String productId) {
        this.paid = paid;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.productId = productId;
    }

    public static AppStoreBilling purchase(String productId) {
        return new AppStoreBilling(sPaidOrderId != null, sPaidOrderId, sPaidPurchaseTime, productId);
    }

    /** For tests only: a null order id makes purchases answer "not paid" again. */
    public static void setPaidForTest(String orderId, long purchaseTime) {
        sPaidOrderId = orderId;
        sPaidPurchaseTime = purchaseTime;
    }
}
