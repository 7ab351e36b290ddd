package ru.rennorio.pikabuclient.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app items the user owns, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /** Null when the item is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
