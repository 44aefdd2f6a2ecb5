/*
 * Contract for fetching one enterprise user's account details and reading the session user.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface AccountUserInteractor {

    UserEnterprise getUserEnterpriseFromSession();

    void getUserEnterprise(Integer userEnterpriseId);
}
