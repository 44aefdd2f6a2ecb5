/*
 * Loads the line items of one invoice in an AsyncTask and reports the outcome to the presenter
 * given at construction. onPreExecute checks connectivity and reads the URL and session user.
 * doInBackground sends a basic-auth JSON GET with the invoice id and copies the returned array
 * into a list. onPostExecute sends a connection error, a generic error or the list to the
 * presenter. Unlike the product interactor, this task does not call onStart or any success
 * message.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.InvoiceDetail;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.DetailSalePresenter;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class DetailSaleInteractorImpl implements DetailSaleInteractor {

    /**
     * Supplies the Context for connectivity and session lookup, and receives every result
     * callback.
     */
    private DetailSalePresenter detailSalePresenter;
    private final String TAG = "InvoiceProdInteractor";

    public DetailSaleInteractorImpl(DetailSalePresenter detailSalePresenter) {
        this.detailSalePresenter = detailSalePresenter;
    }

    @Override
    public void getProductsByInvoiceId(Integer invoiceId) {

        Integer[] paramList = {invoiceId};

        new AsyncTask<Integer,Void,List<InvoiceDetail>>(){

            private HttpStatus httpError;
            private String url;
            private UserEnterprise userEnterprise;

            @Override
            protected void onPreExecute() {
                if(!NetworkUtils.isNetworkConnected(detailSalePresenter.getContext())){
                    detailSalePresenter.onNetworkConnectionError();
                    // AsyncTask then calls onCancelled instead of onPostExecute, while the url and
                    // user below are still set.
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/getInvoiceProductsByInvoiceId";
                // Used in doInBackground without a null check, so a session user must exist before
                // this runs.
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected List<InvoiceDetail> doInBackground(Integer... params) {

                Integer invoiceId = params[0];

                List<InvoiceDetail> invoiceDetailList = null;

                // Basic credentials come from the session user's stored email and password.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userEnterprise.getEmail(),userEnterprise.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters()
                        .add(new MappingJackson2HttpMessageConverter());

                try {
                    // For invoice 12 the request goes to the base URL followed by
                    // "/getInvoiceProductsByInvoiceId?invoiceId=12".
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("invoiceId", invoiceId);

                    Log.d(TAG, "URL:  "+builder.build().encode().toUri());

                    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

                    // The array class keeps the element type, so each JSON entry becomes an
                    // InvoiceDetail and not a plain map.
                    ResponseEntity<InvoiceDetail[]> responseEntity = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET,
                            requestEntity, InvoiceDetail[].class);

                    // A null body stays null and later becomes an error. An empty JSON array
                    // becomes an empty list and is delivered as success. The array is copied into
                    // an ArrayList so the result is not a fixed-size Arrays.asList view.
                    invoiceDetailList = responseEntity.getBody() == null ? null : new ArrayList<>(Arrays.asList(responseEntity.getBody()));

                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Network I/O failures become REQUEST_TIMEOUT, which onPostExecute maps to the
                    // connection error callback.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }

                return invoiceDetailList;
            }

            @Override
            protected void onPostExecute(List<InvoiceDetail> invoiceDetailList) {
                // Errors are checked before the list, so any recorded HTTP or I/O failure wins
                // over a returned body.
                if(httpError!=null){
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        detailSalePresenter.onNetworkConnectionError();
                    } else {
                        detailSalePresenter.onError(R.string.invoice_product_error);
                    }
                    return;
                }

                // Reached only when the request succeeded but returned no body.
                if(invoiceDetailList==null){
                    detailSalePresenter.onError(R.string.invoice_product_error);
                    return;
                }

                // Unlike the product tasks, no status-code check or success message comes before
                // this callback.
                detailSalePresenter.onGetProductsByInvoiceIdSuccess(invoiceDetailList);

            }

        }.execute(paramList);
    }

    /**
     * Reads the session through the presenter's Context. It is called from onPreExecute on the
     * main thread.
     */
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(detailSalePresenter.getContext());
    }


}
