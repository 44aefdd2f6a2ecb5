package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

/**
 * There is no id; the String code identifies the entry. Both fields stay null until set.
 */
@SuppressWarnings("unused")
public class PaymentWaySAT implements Serializable, CatalogSATItem {

    private String code;
    private String description;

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
}
