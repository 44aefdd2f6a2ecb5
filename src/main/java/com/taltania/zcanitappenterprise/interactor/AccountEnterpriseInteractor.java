/*
 * Contract for reading the logged-in user from the session and for fetching an enterprise user by
 * user id, or as the admin of an enterprise.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface AccountEnterpriseInteractor {

    UserEnterprise getUserEnterpriseFromSession();

    void getUserEnterpriseById(Integer userEnterpriseId);

    void getUserEnterpriseAdminByEnterpriseId(Integer enterpriseId);
}
