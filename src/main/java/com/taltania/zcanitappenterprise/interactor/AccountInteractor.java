package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

/**
 * Interactor
 */
public interface AccountInteractor {

    /**
     * Gets the user stored in the session
     *
     * @return user
     */
    UserEnterprise getUserEnterpriseFromSession();

}
