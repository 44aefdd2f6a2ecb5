/*
 * Implementations fetch one customer profile by id or an enterprise's profiles by from and count,
 * and return the session user.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface CustomerChooserInteractor {
    void getCustomerProfileById(Integer customerProfileId);
    void getAllCustomerProfilesByEnterpriseId(Integer userEnterpriseId, Integer from, Integer count);
    public UserEnterprise getUserEnterpriseFromSession();
}
