/*
 * Contract for reading the session user and requesting one searched page of ProductSAT items.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface ProductSATInteractor {
    UserEnterprise getUserEnterpriseFromSession();

    void getProductsSAT(String searchValue, Integer firstResult, Integer maxResults);
}
