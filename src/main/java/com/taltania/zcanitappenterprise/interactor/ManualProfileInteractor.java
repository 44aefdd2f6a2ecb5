/*
 * Contract for the manual profile screen: session-user lookup and neighborhood autocomplete by zip
 * code.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface ManualProfileInteractor {
    public UserEnterprise getUserEnterpriseFromSession();

    public void loadNeighborhoodByZipCodeAutocomplete(final String zipCode);
}
