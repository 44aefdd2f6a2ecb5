package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

/**
 * Interface for Create Account Interactor.
 */
public interface CreateAccountInteractor {

    /**
     * Method that calls restful service to create a user enterprise.
     */
    void createUserEnterprise(UserEnterprise userEnterprise);
}
