// Stand-in for in-app billing (a billing service, not rebuilt). Only the members the app calls;
// the stand-in never completes a purchase.
package com.telnotia.batterystatus.utilBill;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
