/*
 * Carries a billing call's outcome from BillingConnector to its listeners. Success means a code of
 * 0, whether the code came from the service or was set locally like the negative ones.
 */
package selletor.mydeviceinfo.billing;

/**
 * The store's response code for a billing call, 0 being success, with a message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
