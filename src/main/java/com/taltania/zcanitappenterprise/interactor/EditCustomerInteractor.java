/*
 * Declares the interactor contract for zip code neighborhood lookup, saving a customer, and
 * reading the session user.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface EditCustomerInteractor {

    void loadNeighborhoodByZipCodeAutocomplete(String zipCode);

    void updateCustomer(Customer customer);

    UserEnterprise getUserEnterpriseFromSession();

}
