package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

/**
 * Operations on one invoice. Implementations report results through a presenter, not return
 * values.
 */
public interface DetailInvoiceInteractor {

    void getInvoiceById(Integer invoiceId);

    void sendInvoiceByEmail(Integer invoiceId, String email);

    void cancelInvoice(Integer invoiceId);

    /**
     * This method should be used to obtain the user enterprise stored in the session
     *
     * @return UserEnterprise object
     */
	UserEnterprise getUserEnterpriseFromSession();
}
