/*
 * Declares a profile lookup by id, its success callback named for Rfc, progress and error
 * callbacks, and Context access.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Profile;

public interface ScannerPresenter {
    void onStart(int status);
    void onError(int status);
    void getProfileById(Integer profileId);
    void onGetProfileByRfcSuccess(Profile profile);
    void onNetworkConnectionError();
    Context getContext();
}
