/*
 * Declares the account-edit operations: neighborhood lookup by zip code, and updates to the
 * enterprise, its certificate password and the user password.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.Enterprise;

public interface EditAccountEnterpriseInteractor {

    void loadNeighborhoodByZipCodeAutocomplete(String zipCode);
    void updateEnterpriseCertPassword(String certPassword);
    void updateEnterprise(Enterprise enterprise);
    void updateUserEnterprisePassword(String passwordUser);

}
