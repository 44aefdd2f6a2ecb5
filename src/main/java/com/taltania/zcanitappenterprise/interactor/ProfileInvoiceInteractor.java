/*
 * Contract for fetching a searched, paged list of an enterprise's profiles and for reading the
 * session user.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface ProfileInvoiceInteractor {
    void getAllProfilesWithInvoiceByEnterpriseId(Integer enterpriseId, String searchValue, Integer firstResult, Integer maxResults);

    UserEnterprise getUserEnterpriseFromSession();
}
