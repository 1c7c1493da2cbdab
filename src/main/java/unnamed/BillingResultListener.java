/*
 * Callback that receives the BillingResult of a billing operation.
 */
package unnamed;

public interface BillingResultListener {

    void onBillingResult(com.android.billingclient.api.BillingResult billingResult);
}
