/*
 * Declares three operations: reading the session's enterprise user, loading an enterprise user by
 * id, and deleting one by id.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface DetailUserEnterpriseInteractor {

    UserEnterprise getUserEnterpriseFromSession();
    void getUserEnterpriseById(Integer userId);
    void deleteUserEnterprise(Integer userId);

}
