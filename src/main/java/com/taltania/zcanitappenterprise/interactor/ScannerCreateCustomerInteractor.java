/*
 * Declares the operations for creating a customer profile, loading a profile by id, and reading
 * the session's enterprise user.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface ScannerCreateCustomerInteractor {

    void createCustomerProfile(Customer customerProfile);
    void getProfileById(Integer profileId);
    UserEnterprise getUserEnterpriseFromSession();

}
