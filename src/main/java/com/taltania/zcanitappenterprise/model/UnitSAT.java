package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

/**
 * The code is a String, so leading zeros survive, and getCode and getDescription serve
 * CatalogSATItem. getSymbol gives an empty String rather than null when a unit has none. There
 * is no id.
 */
@SuppressWarnings("unused")
public class UnitSAT implements Serializable, CatalogSATItem {

    private String code;
    private String description;
    private String symbol;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSymbol() {
        return symbol == null ? "" : symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
