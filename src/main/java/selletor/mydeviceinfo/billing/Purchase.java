/*
 * Parses the store's purchase JSON once, keeping the raw text and signature alongside the SKU and
 * payload read from it.
 */
package selletor.mydeviceinfo.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase read from the store's purchase JSON, with its signature.
 */
public class Purchase {
    private final String json;
    private final String signature;
    private final String sku;
    private final String developerPayload;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = jsonPurchaseInfo;
        this.signature = signature;
        // Throws JSONException for text that is not a JSON object; BillingConnector turns that
        // into code -1002.
        JSONObject o = new JSONObject(json);
        // optString yields an empty string rather than null when a key is missing, so getSku and
        // validate never return null.
        this.sku = o.optString("productId");
        this.developerPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    // Hands back the developer payload that the purchase flow was started with.
    public String validate() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase:" + json + " signature:" + signature;
    }
}
