/*
 * Declares three operations: deleting a product, loading a product by id, and reading the
 * enterprise user stored in the session.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface DetailProductInteractor {

    public void deleteProduct(Integer productId,int productType, Integer enterpriseId);
    public void getProductById(Integer productId);
    public UserEnterprise getUserEnterpriseFromSession();

}
