/*
 * Declares invoice operations for the status screens. These are paged listing of active and
 * cancelled invoices by enterprise id or by rfc, each with a search value; cancelling an invoice
 * by id; emailing it to an address; and reading the session's enterprise user.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface StatusInvoiceInteractor {

    void getAllActiveInvoicesByEnterpriseId(final Integer enteId, final String searchValue, final Integer position, final Integer pageSize);
    void getAllCancelledInvoicesByEnterpriseId(final Integer enteId, final String searchValue, final Integer position, final Integer pageSize);
    void getAllActiveInvoicesByRfc(final String rfc, final String searchValue, final Integer position, final Integer limit);
    void getAllCancelledInvoicesByRfc(final String rfc, final String searchValue, final Integer position, final Integer limit);
    void cancelInvoice(final Integer invId);
    void sendInvoiceByEmail(final Integer invId, final String email);

    UserEnterprise getUserEnterpriseFromSession();
}
