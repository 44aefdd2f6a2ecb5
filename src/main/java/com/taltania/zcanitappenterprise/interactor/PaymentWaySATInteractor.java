/*
 * Contract for requesting one page of SAT payment ways by search value.
 */
package com.taltania.zcanitappenterprise.interactor;

public interface PaymentWaySATInteractor {
    void getPaymentWaysSAT(String searchValue, Integer firstResult, Integer maxResults);
}
