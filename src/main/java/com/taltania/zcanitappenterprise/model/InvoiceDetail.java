/*
 * Describes one invoice line: quantity, unit price, tax type, description, an optional linked
 * Product, and SAT product and unit codes kept as plain strings. Getters and setters pass values
 * straight through without validation.
 */
package com.taltania.zcanitappenterprise.model;

public class InvoiceDetail {

    /**
     * No equals or hashCode override exists here, so the Set of details on Invoice distinguishes
     * lines by object identity.
     */
    private Integer invoiceDetailId;
    private Double quantity;
    /**
     * Description, price, tax type and the SAT codes are stored on the line itself, apart from
     * product. Changing the linked Product afterwards does not alter these values.
     */
    private String productDescription;
    private Double productPrice;
    /**
     * Integer with no range check, so any value or null is stored.
     */
    private Integer productTaxType;
    private Product product;
    private String productSATCode;
    private String unitSATCode;
    private String unitSATDescription;

    public Integer getInvoiceDetailId() {
        return invoiceDetailId;
    }

    public void setInvoiceDetailId(Integer invoiceDetailId) {
        this.invoiceDetailId = invoiceDetailId;
    }

    /**
     * Quantity and price are Double wrappers that may be null, so multiply them only after
     * checking.
     */
    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public Double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(Double productPrice) {
        this.productPrice = productPrice;
    }

    public Integer getProductTaxType() {
        return productTaxType;
    }

    public void setProductTaxType(Integer productTaxType) {
        this.productTaxType = productTaxType;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getProductSATCode() {
        return productSATCode;
    }

    public void setProductSATCode(String productSATCode) {
        this.productSATCode = productSATCode;
    }

    public String getUnitSATCode() {
        return unitSATCode;
    }

    public void setUnitSATCode(String unitSATCode) {
        this.unitSATCode = unitSATCode;
    }

    public String getUnitSATDescription() {
        return unitSATDescription;
    }

    public void setUnitSATDescription(String unitSATDescription) {
        this.unitSATDescription = unitSATDescription;
    }
}
