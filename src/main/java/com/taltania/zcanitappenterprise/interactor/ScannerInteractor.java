/*
 * Declares the lookup of a user profile by its numeric id.
 */
package com.taltania.zcanitappenterprise.interactor;

public interface ScannerInteractor {

    void getProfileById(Integer profileId);
}
