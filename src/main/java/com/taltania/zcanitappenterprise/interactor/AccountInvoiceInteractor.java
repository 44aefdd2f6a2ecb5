/*
 * Contract for loading an enterprise's invoice summary and reading the session user.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface AccountInvoiceInteractor {
    UserEnterprise getUserEnterpriseFromSession();

    void getAccountInvoicesInfo(Integer enterprisId);
}
