/*
 * Links two Invoice objects, one held as the invoice and one as its complement, under an Integer
 * id that is null until set.
 */
package com.taltania.zcanitappenterprise.model;

public class InvoiceComplement {

    private Integer invoiceComplementId;
    private Invoice invoice;
    /**
     * Typed Invoice like the first field, so any invoice is accepted, and nothing checks that the
     * two differ.
     */
    private Invoice complement;

    public Integer getInvoiceComplementId() {
        return invoiceComplementId;
    }

    public void setInvoiceComplementId(Integer invoiceComplementId) {
        this.invoiceComplementId = invoiceComplementId;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public Invoice getComplement() {
        return complement;
    }

    public void setComplement(Invoice complement) {
        this.complement = complement;
    }
}
