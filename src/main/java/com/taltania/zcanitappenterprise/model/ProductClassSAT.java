/*
 * One class-level SAT product entry that holds direct references to its ProductTypeSAT,
 * ProductDivisionSAT and ProductGroupSAT, plus its own numeric code and description. toString
 * yields the description.
 */
package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class ProductClassSAT implements Serializable {

    private Integer productClassId;
    /**
     * The three parent references are set independently. Nothing checks that the group's own type
     * and division match the ones stored here.
     */
    private ProductTypeSAT productTypeSAT;
    private ProductDivisionSAT productDivisionSAT;
    private ProductGroupSAT productGroupSAT;

    /**
     * Integer, unlike the String code of ProductSAT, so comparing codes across the two needs a
     * conversion.
     */
    private Integer code;
    private String description;

    /**
     * Returns the description, so any display built from toString shows it, and returns null when
     * description is unset.
     */
    @Override
    public String toString() {
        return this.description;
    }

    public Integer getProductClassId() {
        return productClassId;
    }

    public void setProductClassId(Integer productClassId) {
        this.productClassId = productClassId;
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

    public ProductGroupSAT getProductGroupSAT() {
        return productGroupSAT;
    }

    public void setProductGroupSAT(ProductGroupSAT productGroupSAT) {
        this.productGroupSAT = productGroupSAT;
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
