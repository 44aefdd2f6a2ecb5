package com.taltania.zcanitappenterprise.firebase;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

/**
 * Callback of UserEnterpriseRepository. The user is null when the request failed.
 */
public interface UserEnterpriseListener {
    void onGetUserEnterpriseSuccess(UserEnterprise userEnterprise);
}
