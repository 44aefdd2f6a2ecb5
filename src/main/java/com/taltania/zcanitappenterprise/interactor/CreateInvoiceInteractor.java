package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

/**
 * Interface for Create Invoice Interactor.
 */
public interface CreateInvoiceInteractor {

    /**
     * Method that calls restful service to create a invoice.
     */
    void createInvoice(Invoice invoice, Integer appId);

    /**
     * Returns the user enterprise that is kept in the app session.
     */
    public UserEnterprise getUserEnterpriseFromSession();
}
