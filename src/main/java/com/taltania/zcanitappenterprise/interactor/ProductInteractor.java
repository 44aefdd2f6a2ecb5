/*
 * Contract for paging through an enterprise's products, deleting one product by id, and reading
 * the session user.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface ProductInteractor {
    void getAllProductsByEnterpriseId(Integer enterpriseId, String stringToSearch, Integer firstResult, Integer maxResults);
    void deleteProduct(Integer enterpriseId, int productId, Integer userId);
    UserEnterprise getUserEnterpriseFromSession();
}
