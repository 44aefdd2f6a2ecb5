package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

/**
 * Vista de la pantalla principal.
 */
public interface MainView {

    /**
     * La sesión se cerró; la vista regresa al inicio de sesión.
     */
    void onCloseSessionSuccess();

    Context getContext();
}
