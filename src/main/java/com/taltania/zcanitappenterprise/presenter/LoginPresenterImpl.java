package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.LoginView;
import com.taltania.zcanitappenterprise.interactor.LoginInteractorImpl;

/**
 * Presenter between LoginView and LoginInteractorImpl. It forwards user actions to the interactor
 * and turns the interactor's callbacks into view updates.
 */
public class LoginPresenterImpl implements LoginPresenter {

    private LoginView loginView;
    private LoginInteractorImpl loginInteractor;

    /**
     * Constructor de la clase.
     * @param loginView Vista, generalmente un activity, que implementa los métodos de LoginView
     */
    public LoginPresenterImpl(LoginView loginView) {
        this.loginView = loginView;
        // The interactor is given this presenter so it can call the on* methods back. loginView is
        // assigned first, so a callback never finds it unset.
        loginInteractor = new LoginInteractorImpl(this);
    }

    /**
     * Método que se llama desde la vista, generalmente desde un activity, para comunicarse con el interactor
     * y validar el usuario y contraseña.
     * @see LoginInteractorImpl
     * @param username El nombre de usuario que el usuario ingresó para validarse en la app.
     * @param password La contraseña que el usuario ingresó para validarse en la app.
     */
    @Override
    public void doLogin(String username, String password) {
        loginInteractor.doLogin(username, password);
    }

    /**
     * Método que ejecuta el interactor cuando se ejecuta con éxito el proceso de validación
     * de la sesión del usuario.
     */
    @Override
    public void onLoginSuccess() {
        // Progress is hidden before the view is told of success, so the view's success handling
        // starts with no indicator showing.
        loginView.hideProgress();
        loginView.onLoginSuccess();
    }

    @Override
    public void doLoginWithStoredSession() {
        loginInteractor.doLoginWithStoredSession();
    }

    /**
     * Unlike onLoginSuccess, the stored-session success path calls no hideProgress.
     */
    @Override
    public void doLoginWithStoredSessionSuccess() {
        loginView.onLoginStoredSuccess();
    }

    /**
     * Método que ejecuta el interactor antes de ejecutar la respectiva operación y envía
     * un mensaje indicando la ejecución del proceso.
     * @param msg Id del recurso string a mostrar
     */
    @Override
    public void onStart(int msg) {
        loginView.showProgress(msg);
    }

    /**
     * Método que ejecuta el interactor cuando la operación devuelve un error. Se muestra el mensaje
     * correspondiente al error.
     * @param msg Id del recurso string a mostrar
     */
    @Override
    public void onError(int msg) {
        // Error paths hide progress first and then show the message. Any indicator opened by
        // onStart is therefore closed on success and on failure alike.
        loginView.hideProgress();
        loginView.showErrorMsg(msg);
    }

    @Override
    public void sendChangeUserPasswordEmail(String nick) {
        loginInteractor.sendChangeUserPasswordEmail(nick);
    }

    /**
     * Método que ejecuta el interactor cuando la operación termina correctamente y se envía un mensaje indicando
     * la correcta ejecución.
     * @param msg Id del recurso string a mostrar
     */
    @Override
    public void onSendChangeUserPasswordEmailSuccess(int msg) {
        loginView.hideProgress();
        loginView.onSendChangeUserPasswordEmailSuccess(msg);
    }

    /**
     * Método que ejecuta el interactor cuando hubo un error de conexión durante la operación del interactor.
     */
    @Override
    public void onNetworkConnectionError() {
        loginView.hideProgress();
        loginView.onNetworkConnectionError();
    }

    /**
     * Método que retorna el contexto de la vista.
     * @return Contexto de la vista.
     */
    @Override
    public Context getContext() {
        // The context is read from the view on every call and is not stored.
        return loginView.getContext();
    }
}
