/*
 * Pairs a string-to-integer map with a Subscription in a plain bean. The setters store the
 * caller's references without copying. Both fields are package-private, so code in this package
 * can also reach them directly.
 */
package com.taltania.zcanitappenterprise.model;

import java.util.Map;

public class AccountInvoicesInfo {

    Map<String, Integer> invoicesInfo;
    Subscription subscription;

    public Map<String, Integer> getInvoicesInfo() {
        return invoicesInfo;
    }

    public void setInvoicesInfo(Map<String, Integer> invoicesInfo) {
        this.invoicesInfo = invoicesInfo;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }
}
