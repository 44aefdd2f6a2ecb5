/*
 * Runs the invoice purchase as a chain of interactor calls. Price setup loads the price table into
 * the view. A purchase first re-fetches the prices and compares them with the view's table, then
 * creates a card token from the view's card fields, then sends the buyer details, token and device
 * session id to the interactor. Each step moves on only through its callback, so the order is
 * fixed: prices, token, purchase, success. Any error callback hides the progress shown at the
 * start.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.activity.BuyInvoicesView;
import com.taltania.zcanitappenterprise.interactor.BuyInvoicesInteractor;
import com.taltania.zcanitappenterprise.interactor.BuyInvoicesInteractorImpl;

import java.util.Map;

import mx.openpay.android.Openpay;

public class BuyInvoicesPresenterImpl implements BuyInvoicesPresenter {
    private BuyInvoicesView buyInvoicesView;
    private BuyInvoicesInteractor buyInvoicesInteractor;

    public BuyInvoicesPresenterImpl(BuyInvoicesView buyInvoicesView) {
        this.buyInvoicesView = buyInvoicesView;
        buyInvoicesInteractor = new BuyInvoicesInteractorImpl(this);
    }

    @Override
    public void buyInvoices() {
        buyInvoicesView.showProgress(R.string.buy_invoices_start);
        // The false flag marks the pre-purchase price check, while getInvoicePricesSetUp passes
        // true for the initial load.
        buyInvoicesInteractor.getInvoicePrices(false);
    }

    @Override
    public void onBuyInvoicesSuccess(int successCode, String uri) {
        buyInvoicesView.hideProgress();
        buyInvoicesView.onBuyInvoicesSuccess(successCode, uri);
    }

    @Override
    public void onCreateTokenSuccess(String token) {
        // The two surname fields are joined with no separator, for example "Lopez" + "Perez" gives
        // "LopezPerez".
        String lastName = buyInvoicesView.getLastNameF() + buyInvoicesView.getLastNameM();
        // The Openpay device collector's setup call returns a string bound to the current
        // activity; it is passed to the interactor as deviceSessionId.
        String deviceSessionId = new Openpay("MERCHANT_ID", "PUBLIC_API_KEY", true)
                .getDeviceCollectorDefaultImpl().setup(buyInvoicesView.getActivity());
        buyInvoicesInteractor.buyInvoices(buyInvoicesView.getName(), lastName, buyInvoicesView.getPhone(),
                buyInvoicesView.getEmail(), deviceSessionId, token, buyInvoicesView.getInvoiceQuantity(), buyInvoicesView.getIsInvoiceRequired());
    }

    @Override
    public void getInvoicePricesSetUp() {
        buyInvoicesView.showProgress(R.string.buy_invoices_load_data);
        // True marks the initial load, whose results come back through
        // onGetInvoicePricesSetUpSuccess or onGetInvoicePricesSetUpError.
        buyInvoicesInteractor.getInvoicePrices(true);
    }

    @Override
    public void onGetInvoicePricesSetUpSuccess(Map<Integer, Double> result) {
        buyInvoicesView.hideProgress();
        buyInvoicesView.setUpInvoicePrices(result);
    }

    @Override
    public void onGetInvoicePricesSetUpError() {
        buyInvoicesView.hideProgress();
        buyInvoicesView.showSetUpErrorMsg();
    }

    @Override
    public void onGetInvoicePricesSuccess(Map<Integer, Double> result) {
        // The purchase is stopped if either price table is missing or if the fresh table has a
        // different number of entries than the one the view shows.
        if (result == null || buyInvoicesView.getPrices() == null || result.size() != buyInvoicesView.getPrices().size()) {
            onError(R.string.buy_invoices_error);
            return;
        }
        int quantity = Integer.valueOf(buyInvoicesView.getInvoiceQuantity());
        // The purchase is stopped when the chosen quantity has no fresh price or its price has
        // changed, and the view gets the fresh table. Example: view {10: 100.0, 50: 450.0}, fresh
        // {10: 100.0, 50: 400.0}, quantity 50 gives matching sizes and the key present, but 450.0
        // != 400.0, so the prices are refreshed and buy_invoices_prices_error is shown.
        if (!result.containsKey(quantity) || buyInvoicesView.getPrices().get(quantity).doubleValue() != result.get(quantity).doubleValue()) {
            buyInvoicesView.setUpInvoicePrices(result);
            onError(R.string.buy_invoices_prices_error);
            return;
        }
        // Tokenization only starts after the price check passes; its result comes back through
        // onCreateTokenSuccess.
        buyInvoicesInteractor.createToken(buyInvoicesView.getFullName(), buyInvoicesView.getCardNumber(),
                buyInvoicesView.getCvv(), buyInvoicesView.getMonth(), buyInvoicesView.getYear());
    }

    @Override
    public void onError(int errorCode) {
        buyInvoicesView.hideProgress();
        buyInvoicesView.showErrorMsg(errorCode);
    }

    @Override
    public void onNetworkConnectionError() {
        buyInvoicesView.hideProgress();
        buyInvoicesView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return buyInvoicesView.getContext();
    }
}
