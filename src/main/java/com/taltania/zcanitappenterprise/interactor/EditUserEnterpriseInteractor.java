/*
 * Declares the operations for sending an edited enterprise user and reading the session user.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface EditUserEnterpriseInteractor {
    
    void updateUserEnterprise(UserEnterprise userEnterprise);
    
    UserEnterprise getUserEnterpriseFromSession();
}
