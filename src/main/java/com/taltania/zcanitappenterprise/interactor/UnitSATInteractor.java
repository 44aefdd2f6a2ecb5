/*
 * Declares a paged search for SAT units by search value, first result and maximum count.
 */
package com.taltania.zcanitappenterprise.interactor;

public interface UnitSATInteractor {

    void getUnitsSAT(final String searchValue, final Integer firstResult, final Integer maxResults);

}
