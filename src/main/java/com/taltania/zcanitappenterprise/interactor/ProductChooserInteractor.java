/*
 * Contract for searching an enterprise's products in pages and reading the logged-in session user.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface ProductChooserInteractor {
    void getAllProductsByEnterpriseId(Integer enterpriseId, String stringToSearch, Integer firstResult, Integer maxResults);
    UserEnterprise getUserEnterpriseFromSession();
}
