/*
 * Holds the verified purchases BillingConnector collects, keyed by SKU.
 */
package selletor.mydeviceinfo.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified in-app purchases the user owns, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * Package-private, so only the billing code fills it. A second purchase with the same SKU
     * replaces the first.
     */
    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        // Returns null when the SKU is not owned.
        return purchases.get(sku);
    }
}
