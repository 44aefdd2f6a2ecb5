/*
 * Carries an invoice id together with a response string and a uuid string, all stored exactly as
 * given. It is Serializable, and every field starts as null.
 */
package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

public class SignInvoiceResponse implements Serializable {
    private Integer invoiceId;
    private String invoiceResponse;
    /**
     * Plain String, so no UUID format check happens here.
     */
    private String uuid;

    public Integer getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Integer invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceResponse() {
        return invoiceResponse;
    }

    public void setInvoiceResponse(String invoiceResponse) {
        this.invoiceResponse = invoiceResponse;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
