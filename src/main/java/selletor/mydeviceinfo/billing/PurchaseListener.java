/*
 * Callbacks BillingHelper uses to report inventory and purchase outcomes with a message.
 */
package selletor.mydeviceinfo.billing;

public interface PurchaseListener {

    void onInventoryQueried(boolean premiumPurchased, String responseMessage);

    void onPurchaseFinished(boolean success, String responseMessage);
}
