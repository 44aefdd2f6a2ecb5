/*
 * Contract for reading the session user, listing invoices by enterprise id or by rfc with status,
 * page and pageSize, e-mailing an invoice by its UUID, and cancelling an invoice by id.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface AllInvoiceInteractor {

    UserEnterprise getUserEnterpriseFromSession();

    void getAllInvoicesByEnterpriseId(Integer enterpriseId, String status, Integer page, Integer pageSize);

    void getAllInvoicesByRfc(String rfc, String status, Integer page, Integer pageSize);

    void sendInvoiceByEmail(Integer userId, String invoiceUuid);

    void cancelInvoice(Integer invoiceId);

}
