/*
 * Declares one paged lookup taking regimenActual, a search string and a page window.
 */
package com.taltania.zcanitappenterprise.interactor;

public interface RegimenSATInteractor {
    void getRegimenesSAT(String regimenActual, String stringToSearch, Integer firstResult, Integer maxResults);

}
