/*
 * Implementations start the creation of a product and return the enterprise user held in the
 * session.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface CreateProductInteractor {
    public void createProduct(Product product);
    public UserEnterprise getUserEnterpriseFromSession();
}
