/*
 * Keeps a product listing's raw JSON and reads only its productId from it; toString returns the
 * raw JSON.
 */
package selletor.mydeviceinfo.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    private final String json;
    private final String productId;

    /**
     * itemType is accepted but not stored. Malformed JSON throws JSONException, while a missing
     * productId becomes an empty string through optString.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
