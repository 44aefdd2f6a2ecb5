/*
 * One group-level SAT product entry holding references to its ProductTypeSAT and
 * ProductDivisionSAT, plus an Integer code and a description. toString yields the description.
 */
package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ProductGroupSAT implements Serializable {

    private Integer productGroupId;
    // Both references are assigned separately. Nothing verifies that this division belongs to this
    // type.
    private ProductTypeSAT productTypeSAT;
    private ProductDivisionSAT productDivisionSAT;

    private Integer code;
    private String description;

    // Shows the description wherever toString is used, and returns null when description is unset.
    @Override
    public String toString() {
        return this.description;
    }

    public Integer getProductGroupId() {
        return productGroupId;
    }

    public void setProductGroupId(Integer productGroupId) {
        this.productGroupId = productGroupId;
    }

    public ProductTypeSAT getProductTypeSAT() {
        return productTypeSAT;
    }

    public void setProductTypeSAT(ProductTypeSAT productTypeSAT) {
        this.productTypeSAT = productTypeSAT;
    }

    public ProductDivisionSAT getProductDivisionSAT() {
        return productDivisionSAT;
    }

    public void setProductDivisionSAT(ProductDivisionSAT productDivisionSAT) {
        this.productDivisionSAT = productDivisionSAT;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
