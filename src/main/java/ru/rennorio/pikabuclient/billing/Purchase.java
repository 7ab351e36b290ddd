package ru.rennorio.pikabuclient.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the store reports it (its JSON purchase data).
 */
public class Purchase {
    private final String sku;

    public Purchase(String purchaseData) throws JSONException {
        sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
