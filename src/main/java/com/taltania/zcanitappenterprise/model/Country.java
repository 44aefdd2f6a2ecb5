package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

/**
 * Only the name is kept; there is no id and no link to the other address levels. The name
 * stays null until set.
 */
public class Country implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
