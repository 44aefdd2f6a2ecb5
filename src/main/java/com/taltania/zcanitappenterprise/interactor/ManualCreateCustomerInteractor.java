/*
 * Contract for the manual customer-creation screen: read the session user, look up neighborhoods
 * by zip code, and submit a new customer.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface ManualCreateCustomerInteractor {
    public UserEnterprise getUserEnterpriseFromSession();

    public void loadNeighborhoodByZipCodeAutocomplete(final String zipCode);

    public void createCustomerProfile(final Customer customerProfile);
}
