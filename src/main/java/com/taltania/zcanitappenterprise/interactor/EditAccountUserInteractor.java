/*
 * Declares the operations used to update the session user, read it back and change its password.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface EditAccountUserInteractor {
    void updateUserEnterprise(UserEnterprise userEnterprise);

    UserEnterprise getUserEnterpriseFromSession();

    void updateUserEnterprisePassword(String newPassword);
}
