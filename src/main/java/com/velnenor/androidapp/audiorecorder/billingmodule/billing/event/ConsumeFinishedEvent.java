/*
 * Carries only the response code of one consumption, which BillingManager posts for success and
 * failure alike; it does not say which purchase was consumed.
 */
package com.velnenor.androidapp.audiorecorder.billingmodule.billing.event;

/**
 * Consuming a purchase has finished.
 */
public class ConsumeFinishedEvent {

    private final int mBillingResult;

    /**
     * @param billingResult the BillingClient.BillingResponse code of the consumption.
     */
    public ConsumeFinishedEvent(int billingResult) {
        mBillingResult = billingResult;
    }

    /**
     * @return the BillingClient.BillingResponse code; OK when the purchase was consumed.
     */
    public int getBillingResult() {
        return mBillingResult;
    }
}
