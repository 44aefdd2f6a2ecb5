package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

/**
 * Actualiza los datos mostrados de la empresa y el usuario.
 */
public interface CreateAccountView {

    /**
     * Mostrar mensaje de progreso.
     */
    void showProgress(int msg);

    /**
     * Borrar mensaje si existe uno.
     */
    void hideProgress();

    /**
     * Mostrar mensaje de error.
     *
     * @param msg Mensaje de error.
     */
    void showErrorMsg(int msg);

    /**
     * Mostrar mensajes del resultado del proceso.
     *
     * @param msg Mensaje de éxito.
     */
    void showSuccessMsg(int msg);

    /**
     * Mostrar mesaje de error por falta de conexión con el servidor.
     */
    void onNetworkConnectionError();

    /**
     * Regresar el contexto actual.
     *
     * @return Contexto actual de la aplicación
     */
    Context getContext();
}
