/*
 * Relays the main screen's requests to a MainInteractorImpl and passes results back to the
 * MainView. Closing the session goes to the interactor, and onCloseSessionSuccess forwards its
 * success to the view; the session user and the Context are fetched on demand.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.MainView;
import com.taltania.zcanitappenterprise.interactor.MainInteractor;
import com.taltania.zcanitappenterprise.interactor.MainInteractorImpl;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

/**
 * Presenter between MainView and MainInteractorImpl.
 */
public class MainPresenterImpl implements MainPresenter {

    private MainView mainView;
    private MainInteractor mainInteractor;

    public MainPresenterImpl(MainView mainView) {
        this.mainView = mainView;
        // The interactor is built here and given this presenter, whose onCloseSessionSuccess
        // forwards to the view, so every method can use it from construction on.
        mainInteractor = new MainInteractorImpl(this);
    }

    @Override
    public void closeSession() {
        mainInteractor.closeSession();
    }

    @Override
    public void onCloseSessionSuccess() {
        mainView.onCloseSessionSuccess();
    }

    @Override
    public UserEnterprise getUserFromSession() {
        return mainInteractor.getUserEnterpriseFromSession();
    }

    @Override
    public Context getContext() {
        return mainView.getContext();
    }
}
