/*
 * Declares a paged search for invoice uses by profile type and search value.
 */
package com.taltania.zcanitappenterprise.interactor;

public interface InvoiceUseSATInteractor {
    void getInvoiceUsesSAT(String profileType, String searchValue, Integer firstResult, Integer maxResults);
}
