/*
 * One SAT product entry with a String code and description and direct references to its type,
 * division, group and class entries. toString yields the description, and every accessor passes
 * its field straight through.
 */
package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class ProductSAT implements Serializable {

    private Integer productId;
    /**
     * Kept as String, while the class and group entries use Integer codes.
     */
    private String code;
    private String description;
    /**
     * Every level above is held directly, so reaching the type needs no walk through
     * productClassSAT. Nothing keeps these four in step with the references the class and group
     * hold themselves.
     */
    private ProductTypeSAT productTypeSAT;
    private ProductDivisionSAT productDivisionSAT;
    private ProductGroupSAT productGroupSAT;
    private ProductClassSAT productClassSAT;

    /**
     * Returns the description for display, or null when it is unset.
     */
    @Override
    public String toString() {
        return this.description;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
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

    public ProductClassSAT getProductClassSAT() {
        return productClassSAT;
    }

    public void setProductClassSAT(ProductClassSAT productClassSAT) {
        this.productClassSAT = productClassSAT;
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
