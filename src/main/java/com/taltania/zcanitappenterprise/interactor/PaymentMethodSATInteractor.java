/*
 * Contract for requesting one page of SAT payment methods by search value.
 */
package com.taltania.zcanitappenterprise.interactor;

public interface PaymentMethodSATInteractor {
    void getPaymentMethodsSAT(String searchValue, Integer firstResult, Integer maxResults);
}
