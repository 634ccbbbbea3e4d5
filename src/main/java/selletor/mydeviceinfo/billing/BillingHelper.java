/*
 * Wraps a BillingConnector around one in-app product, the "premium" SKU. startSetup builds the
 * connector and a PreferenceStore, waits for the asynchronous setup, then queries inventory, and a
 * premium purchase it finds is saved as the premium flag. launchPurchaseFlow starts a purchase on
 * the UI thread, and activity results reach the connector through handleActivityResult; a finished
 * purchase is checked and stored the same way. Both outcomes go to an optional PurchaseListener.
 * startSetup must run first, because the connector and the preference store stay null until then.
 */
package selletor.mydeviceinfo.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import selletor.mydeviceinfo.preferences.PreferenceStore;
import selletor.mydeviceinfo.utility.DebugLog;
import selletor.mydeviceinfo.utility.ToastHelper;

public class BillingHelper {

    /**
     * Created in startSetup; both callbacks read and write the saved premium flag through it.
     */
    private PreferenceStore preferences;
    private Activity activity;
    private PurchaseListener listener;
    /**
     * Null until startSetup; launchPurchaseFlow and handleActivityResult depend on it being set.
     */
    private BillingConnector iabHelper;
    private String publicKey = "";
    /**
     * Developer payload string sent with every purchase request.
     */
    private String payload = "MANSETA_PAYLOAD_STRING";

    /**
     * Handles the inventory query that starts after setup succeeds. On failure it returns without
     * calling the listener, so the listener gets no callback for that attempt.
     */
    BillingConnector.QueryInventoryListener inventoryListener = new BillingConnector.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            DebugLog.log("BillGates", "Query inventory finished.");

            if (iabHelper == null) return;

            if (result.isFailure()) {
                return;
            }

            DebugLog.log("BillGates", "Query inventory was successful.");
            Purchase premiumPurchase = inventory.getPurchase("premium");

            // Nothing in this class ever writes false, so a flag saved as true in an earlier
            // session stays true even when the inventory holds no premium purchase.
            if (premiumPurchase != null && verifyPayload(premiumPurchase)) {
                preferences.setPremiumUser(true);
            }

            DebugLog.log("isPremium", String.valueOf(preferences.isPremiumUser()));

            // Reports the saved flag, not only the result of this query.
            if (preferences.isPremiumUser()) {
                grantPremium();
                if (listener == null) {
                    DebugLog.log("BillGates", "Purchase listener is not set");
                } else {
                    listener.onInventoryQueried(true, result.getMessage());
                }
            } else {
                if (listener == null) {
                    DebugLog.log("BillGates", "Purchase listener is not set");
                } else {
                    listener.onInventoryQueried(false, result.getMessage());
                }
            }

            DebugLog.log("BillGates", "User has " + (preferences.isPremiumUser() ? "REMOVED ADS" : "NOT REMOVED ADS"));
            DebugLog.log("BillGates", "Initial inventory query finished; enabling main UI.");
        }
    };

    private void grantPremium() {
        preferences.setPremiumUser(true);
    }

    /**
     * Handles the result of a purchase. A failure or a failed payload check reports false with a
     * reason and stops. A success reports true only for the premium SKU, and any other SKU gets no
     * listener call.
     */
    BillingConnector.PurchaseFinishedListener purchaseFinishedListener = new BillingConnector.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
            DebugLog.log("BillGates", "Purchase finished: " + result + ", purchase: " + purchase);

            if (iabHelper == null) return;

            if (result.isFailure()) {
                showError("Error purchasing: " + result);
                if (listener != null) {
                    listener.onPurchaseFinished(false, result.getMessage());
                } else {
                    DebugLog.log("BillGates", "Purchase listener is not set");
                }
                return;
            }
            if (!verifyPayload(purchase)) {
                showError("Error purchasing. Authenticity verification failed.");
                if (listener != null) {
                    listener.onPurchaseFinished(false, "Payload not matching");
                } else {
                    DebugLog.log("BillGates", "Purchase listener is not set");
                }
                return;
            }

            DebugLog.log("BillGates", "Purchase successful.");

            if (purchase.getSku().equals("premium")) {
                Toast.makeText(activity, "Congratulations...!!! You have successfully upgraded to premium.", Toast.LENGTH_LONG).show();
                grantPremium();
                if (listener != null) {
                    listener.onPurchaseFinished(true, result.getMessage());
                } else {
                    DebugLog.log("BillGates", "Purchase listener is not set");
                }
            }
        }
    };

    public BillingHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. Before startSetup the null
     * connector throws inside the try, and the catch shows the toast instead of crashing; 10111 is
     * the request code handed to the connector.
     */
    public void launchPurchaseFlow() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    iabHelper.launchPurchaseFlow(activity, "premium", 10111, purchaseFinishedListener, payload);
                } catch (Exception e) {
                    Toast.makeText(activity, "Purchase flow in progress. Restart the app", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void showError(String errorMessage) {
        ToastHelper.showToast(activity, "Purchase cancelled");
    }

    public void setPurchaseListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Passes activity results to the connector. Returns true when the connector took the result,
     * and also when startSetup has not run yet.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("BillGates", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper == null)
            return true;

        if (iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            DebugLog.log("BillGates", "onActivityResult handled by IABUtil.");
            return true;
        }
        return false;
    }

    /**
     * Calls validate on the purchase and returns true whenever that call returns normally.
     */
    boolean verifyPayload(Purchase purchase) {
        purchase.validate();
        return true;
    }

    /**
     * Setup is asynchronous: the listener runs later, and only a successful result leads to the
     * inventory query. A failed setup returns with no listener call, and a BillingException from
     * the query is only printed.
     */
    public void startSetup(String publicKey) {
        Log.d("BillGates", "Creating IAB helper.");
        this.publicKey = publicKey;
        iabHelper = new BillingConnector(activity, this.publicKey);
        preferences = new PreferenceStore(activity);

        iabHelper.enableDebugLogging(false);


        DebugLog.log("BillGates", "Starting setup.");
        iabHelper.startSetup(new BillingConnector.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                DebugLog.log("BillGates", "Setup finished.");

                if (!result.isSuccess()) {
                    return;
                }

                if (iabHelper == null) return;

                DebugLog.log("BillGates", "Setup successful. Querying inventory.");

                try {
                    iabHelper.queryInventoryAsync(inventoryListener);
                } catch (BillingConnector.BillingException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
