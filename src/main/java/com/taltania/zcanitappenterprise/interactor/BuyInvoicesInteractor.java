/*
 * Declares the invoice-purchase operations an implementation must supply: fetching prices,
 * creating a card token, and completing a purchase with card and payment tokens.
 */
package com.taltania.zcanitappenterprise.interactor;

public interface BuyInvoicesInteractor {

    void getInvoicePrices(boolean generateToken);

    void createToken(String cardNumber, String cvv, String year, int planId, int quantity);

    void buyInvoices(String cardToken, String paymentToken, String email, String cardBrand, String network, String planId, String paymentType, boolean generateToken);

}
