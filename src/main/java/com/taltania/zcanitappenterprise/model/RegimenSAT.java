package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

/**
 * The regimenId stays null until set; 22 is the placeholder for a regimen not chosen yet. The
 * code is a String, as CatalogSATItem requires.
 */
@SuppressWarnings("unused")
public class RegimenSAT implements Serializable, CatalogSATItem {

    private Integer regimenId;
    private String code;
    private String description;

    public Integer getRegimenId() {
        return regimenId;
    }

    public void setRegimenId(Integer regimenId) {
        this.regimenId = regimenId;
    }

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
