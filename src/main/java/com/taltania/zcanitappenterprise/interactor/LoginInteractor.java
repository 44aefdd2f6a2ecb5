/*
 * Declares login by credentials or by stored session, and sending a password-change email.
 */
package com.taltania.zcanitappenterprise.interactor;

public interface LoginInteractor {
    
    void doLogin(String username, String password);
    
    void doLoginWithStoredSession();
    
    void sendChangeUserPasswordEmail(String email);
    
}
