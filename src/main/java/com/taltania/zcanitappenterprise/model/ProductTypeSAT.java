package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

/**
 * All fields are Integer or String, so serializing this needs nothing else to be serializable. A
 * productTypeId of 2 marks a service, which has no unit of measure; it stays null until set.
 */
@SuppressWarnings("unused")
public class ProductTypeSAT implements Serializable {

    private Integer productTypeId;
    private String description;

    public Integer getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(Integer productTypeId) {
        this.productTypeId = productTypeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
