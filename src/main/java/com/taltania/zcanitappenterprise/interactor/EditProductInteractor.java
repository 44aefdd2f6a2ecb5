/*
 * Declares the interactor contract for saving a product edit and reading the session user.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface EditProductInteractor {


    void updateProduct(Product product);

    UserEnterprise getUserEnterpriseFromSession();

}
