/*
 * Implementations create an enterprise user and return the enterprise user held in the session.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface CreateUserEnterpriseInteractor {
    public void createUserEnterprise(UserEnterprise user);
    public UserEnterprise getUserEnterpriseFromSession();
}
