package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

/**
 * Only the description is kept; there is no id or code. It stays null until set.
 */
@SuppressWarnings("unused")
public class ProductDivisionSAT implements Serializable {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
