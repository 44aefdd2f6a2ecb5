/*
 * Holds one enterprise product: description, price, tax type, image data and links to SAT unit and
 * product entries. The class is Serializable and also carries a Jackson annotation. The decoded
 * image bitmap is kept out of both serialized forms, while the image string is kept. A separate
 * boolean flag travels alongside the image fields.
 */
package com.taltania.zcanitappenterprise.model;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Product implements Serializable {

    private Integer productId;
    private String description;
    private Double price;
    private Integer taxType;
    private Enterprise enterprise;
    private String imageProduct;
    /**
     * Marked transient, so Java serialization skips the Bitmap. After deserialization this field
     * is null until it is set again.
     */
    private transient Bitmap imageProductBitmap;
    private boolean deleteImageProduct;
    private UnitSAT unitSAT;
    private ProductSAT productSAT;

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Integer getTaxType() {
        return taxType;
    }

    public void setTaxType(Integer taxType) {
        this.taxType = taxType;
    }

    public Enterprise getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(Enterprise enterprise) {
        this.enterprise = enterprise;
    }

    public String getImageProduct() {
        return imageProduct;
    }

    public void setImageProduct(String imageProduct) {
        this.imageProduct = imageProduct;
    }

    @JsonIgnore
    public Bitmap getImageProductBitmap() {
        return imageProductBitmap;
    }

    public void setImageProductBitmap(Bitmap imageProductBitmap) {
        this.imageProductBitmap = imageProductBitmap;
    }

    public void setDeleteImageProduct(boolean deleteImageProduct) {
        this.deleteImageProduct = deleteImageProduct;
    }

    /**
     * Uses the get prefix rather than is. Jackson accepts either for a boolean and names the
     * property deleteImageProduct.
     */
    public boolean getDeleteImageProduct() {
        return this.deleteImageProduct;
    }

    public ProductSAT getProductSAT() {
        return productSAT;
    }

    public void setProductSAT(ProductSAT productSAT) {
        this.productSAT = productSAT;
    }

    public UnitSAT getUnitSAT() {
        return unitSAT;
    }

    public void setUnitSAT(UnitSAT unitSAT) {
        this.unitSAT = unitSAT;
    }
}
