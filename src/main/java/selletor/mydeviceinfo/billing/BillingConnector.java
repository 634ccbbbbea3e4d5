/*
 * Wraps the store's bound billing service for one-time in-app items. startSetup must run first and
 * succeed: it binds the service and sets setupDone, which queryInventoryAsync and
 * launchPurchaseFlow both demand. The inventory query runs on a worker thread and reports on the
 * main thread. A purchase is started with an IntentSender and finished when the host activity
 * passes its result to handleActivityResult. Both paths drop or reject any purchase whose JSON
 * does not verify against publicKey, so listeners only ever receive verified purchases.
 */
package selletor.mydeviceinfo.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import selletor.mydeviceinfo.utility.DebugLog;

/**
 * Talks to the store's in-app billing service: setup, the owned purchases and the purchase flow.
 * Every purchase's signature is checked against the app's public key; one that fails is not owned.
 */
public class BillingConnector {
    /**
     * Sent with every service call, together with the package name and the item type below.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface SetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    /**
     * The application context, so the bound service connection does not keep the constructing
     * activity alive.
     */
    private final Context context;
    private final String publicKey;
    private boolean debugLogging;
    /**
     * True only after the service answered code 0 to isBillingSupported. It is cleared, along with
     * service, when the connection drops.
     */
    private boolean setupDone;
    private IInAppBillingService service;
    /**
     * These two describe the one purchase flow in progress. The listener is non-null exactly while
     * a flow waits for its activity result, and the request code tells that result apart from the
     * host's other results.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener pendingPurchaseListener;

    public BillingConnector(Activity activity, String publicKey) {
        this.context = activity.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void logDebug(String message) {
        if (debugLogging) {
            DebugLog.log("BillingConnector", message);
        }
    }

    /**
     * Binding is asynchronous, so the listener is normally called later from onServiceConnected.
     * It is called at once only when bindService returns false, with code 3.
     */
    public void startSetup(final SetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // Any non-zero code leaves setupDone false, so the other calls will refuse to
                    // run; the code itself is passed on unchanged in the result.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    setupDone = response == 0;
                    listener.onIabSetupFinished(new BillingResult(response,
                            setupDone ? "Setup successful." : "In-app billing is not supported."));
                } catch (RemoteException e) {
                    // -1001 and the other negative codes in this class are set here rather than by
                    // the service, so they stay apart from the service's own non-negative codes.
                    listener.onIabSetupFinished(new BillingResult(-1001, "Remote exception during setup."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // If the service goes away later, both guarded calls refuse again until a new
                // connection sets setupDone.
                service = null;
                setupDone = false;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        logDebug("Binding to the billing service.");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    // Reads the owned in-app purchases off the main thread and reports them on the main thread.
    public void queryInventoryAsync(final QueryInventoryListener listener) throws BillingException {
        // Checked on the caller's thread, so a missing setup surfaces as a checked exception
        // rather than through the listener.
        if (!setupDone) {
            throw new BillingException("Billing is not set up.");
        }
        // Bound to the main looper here, so the result is delivered on the main thread whatever
        // thread calls this method.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result;
                try {
                    Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The two lists are read as parallel: the signature at index i belongs to
                        // the data at index i. A purchase that fails verify is left out without
                        // changing the reported code.
                        for (int i = 0; i < data.size(); i++) {
                            if (verify(data.get(i), signatures.get(i))) {
                                // If one entry's JSON fails to parse, the loop stops and the
                                // result becomes -1002. The listener still receives the purchases
                                // added before that entry.
                                inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                            }
                        }
                    }
                    // A non-zero service code is passed through with an empty inventory.
                    result = new BillingResult(response, response == 0 ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException | JSONException e) {
                    result = new BillingResult(-1002, "Error refreshing inventory: " + e);
                }
                // Copied into a final local because the anonymous Runnable can capture only
                // effectively final variables, and result is assigned in two branches.
                final BillingResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String payload) {
        // Unlike queryInventoryAsync, these precondition failures are unchecked exceptions.
        if (!setupDone) {
            throw new IllegalStateException("Billing is not set up.");
        }
        // Only one flow may run at a time. The slot is freed by handleActivityResult or by a
        // failure to start.
        if (pendingPurchaseListener != null) {
            throw new IllegalStateException("Another purchase flow is in progress.");
        }
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = buy.getInt("RESPONSE_CODE");
            // When the service refuses, the listener hears of it right away and no pending state
            // is left behind.
            if (response != 0) {
                listener.onIabPurchaseFinished(new BillingResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Stored before the purchase screen starts so that a result arriving for requestCode
            // is recognised. On a start failure the catch clears the listener again.
            purchaseRequestCode = requestCode;
            pendingPurchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            pendingPurchaseListener = null;
            listener.onIabPurchaseFinished(new BillingResult(-1004, "Failed to start the purchase: " + e), null);
        }
    }

    /**
     * Returns false for results that do not belong to the pending purchase, so the host activity
     * handles them itself. Returns true once it has consumed the result and called the listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || pendingPurchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = pendingPurchaseListener;
        // Cleared before any callback, so the listener may start another purchase from inside its
        // callback.
        pendingPurchaseListener = null;
        // A missing RESPONSE_CODE extra reads as 0. Only a non-OK result, absent data or an
        // explicit non-zero code counts as failure; for example, the user backing out gives
        // RESULT_CANCELED and -1005.
        if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
            listener.onIabPurchaseFinished(new BillingResult(-1005, "Purchase cancelled or failed."), null);
            return true;
        }
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Missing purchase data or a missing signature is treated like a bad signature, with code
        // -1003.
        if (json == null || signature == null || !verify(json, signature)) {
            listener.onIabPurchaseFinished(new BillingResult(-1003, "Signature verification failed."), null);
            return true;
        }
        try {
            listener.onIabPurchaseFinished(new BillingResult(0, "Success."), new Purchase(json, signature));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new BillingResult(-1002, "Failed to parse purchase data."), null);
        }
        return true;
    }

    // SHA1withRSA over the purchase JSON with the base64 X.509 public key; any error fails it.
    private boolean verify(String json, String signature) {
        // The key is decoded and built again on every call. Any failure, from bad Base64 to a
        // malformed key or signature, lands in the catch and counts as not verified.
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // Verified over the exact UTF-8 bytes of the JSON as received, so the string must not
            // be reformatted before this point.
            verifier.update(json.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature verification failed: " + e);
            return false;
        }
    }
}
