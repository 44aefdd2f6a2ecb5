/*
 * Declares one operation: loading the line items of an invoice by its id.
 */
package com.taltania.zcanitappenterprise.interactor;

public interface DetailSaleInteractor {

    void getProductsByInvoiceId(Integer invoiceId);

}
