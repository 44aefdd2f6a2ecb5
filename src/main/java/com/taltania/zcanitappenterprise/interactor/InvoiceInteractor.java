/*
 * Declares access to the enterprise user kept in the session.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface InvoiceInteractor {
    UserEnterprise getUserEnterpriseFromSession();
}
