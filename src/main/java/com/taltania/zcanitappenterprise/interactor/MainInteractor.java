/*
 * Contract for reading the logged-in user and ending the session.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface MainInteractor {
    public UserEnterprise getUserEnterpriseFromSession();

    public void closeSession();
}
