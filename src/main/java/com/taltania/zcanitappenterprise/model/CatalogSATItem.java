/*
 * Contract for catalog entries that expose a text code and a description.
 */
package com.taltania.zcanitappenterprise.model;

public interface CatalogSATItem {

    public String getCode();

    public String getDescription();

}
