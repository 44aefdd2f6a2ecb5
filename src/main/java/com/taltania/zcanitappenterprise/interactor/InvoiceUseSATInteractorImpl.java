/*
 * Fetches one page of invoice uses from the server with an authenticated GET and hands the list,
 * or an error, to the presenter. getInvoiceUsesSAT starts an AsyncTask with three steps.
 * onPreExecute checks connectivity and reads the session user on the calling thread.
 * doInBackground builds the query URL and performs the request, and onPostExecute picks the
 * presenter callback. The query values come from the enclosing method's parameters, and fields on
 * the task carry the URL, the user and any error status between the steps.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.InvoiceUseSAT;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.InvoiceUseSATPresenter;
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

public class InvoiceUseSATInteractorImpl implements InvoiceUseSATInteractor {
    
    private final String TAG = "InvoiceUseSATPresenter";
    private InvoiceUseSATPresenter invoiceUseSATPresenter;
    
    public InvoiceUseSATInteractorImpl(InvoiceUseSATPresenter invoiceUseSATPresenter) {
        this.invoiceUseSATPresenter = invoiceUseSATPresenter;
    }
    
    @Override
    public void getInvoiceUsesSAT(String profileType, String searchValue, Integer firstResult, Integer maxResults) {
        
        // execute is called with no arguments; the anonymous class reads profileType, searchValue,
        // firstResult and maxResults straight from the enclosing method.
        new AsyncTask<Integer, Void, List<InvoiceUseSAT>>() {
            
            private String url;
            private HttpStatus httpError;
            private UserEnterprise user;
            
            @Override
            protected void onPreExecute() {
                // Without a connection the presenter is told at once and the task is cancelled, so
                // under the AsyncTask contract onPostExecute is never invoked.
                if (!NetworkUtils.isNetworkConnected(invoiceUseSATPresenter.getContext())) {
                    invoiceUseSATPresenter.onNetworkConnectionError();
                    cancel(true);
                }
                
                this.url = Constants.BASE_URI + Constants.INVOICE_USE_SAT_SERVICE + "/getInvoiceUses";
                Log.d(TAG, "URL: " + url);
                this.user = getUserEnterpriseFromSession();
            }
            
            @Override
            protected List<InvoiceUseSAT> doInBackground(Integer... params) {
                
                // With no stored session user the request is skipped and UNAUTHORIZED is recorded,
                // which onPostExecute reports as the generic error.
                if (user == null) {
                    httpError = HttpStatus.UNAUTHORIZED;
                    return null;
                }
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders headers = new HttpHeaders();
                headers.setAuthorization(authHeader);
                headers.setContentType(MediaType.APPLICATION_JSON);
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                
                List<InvoiceUseSAT> result = null;
                try {
                    // Each value becomes a query parameter; for example "A", "x", 0 and 20 give
                    // ?profileType=A&searchValue=x&firstResult=0&maxResults=20 after the URL, and
                    // encode() percent-escapes characters such as spaces.
                    UriComponentsBuilder builder = UriComponentsBuilder
                            .fromHttpUrl(url)
                            .queryParam("profileType", profileType)
                            .queryParam("searchValue", searchValue)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);
                    Log.d(TAG, "Builder.build:  " + builder.build().encode().toUriString());
                    
                    // A GET carries no body, so the entity holds only the headers.
                    HttpEntity<String> entity = new HttpEntity<>(headers);
                    
                    // The array class keeps the element type, so Jackson builds InvoiceUseSAT
                    // objects rather than maps.
                    ResponseEntity<InvoiceUseSAT[]> response = restTemplate.exchange(
                            builder.build().encode().toUri(), HttpMethod.GET, entity,
                            InvoiceUseSAT[].class);
                    
                    if (response.getStatusCode() == HttpStatus.OK) {
                        // The array is copied into an ArrayList so the presenter gets a modifiable
                        // list. An empty array gives an empty list, and a missing body leaves
                        // result null.
                        result = response.getBody() == null ? null : new ArrayList<>(Arrays.asList(response.getBody()));
                    } else {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                } catch (HttpClientErrorException hce) {
                    Log.e(TAG, hce.getLocalizedMessage(), hce);
                    httpError = hce.getStatusCode();
                } catch (HttpServerErrorException hse) {
                    Log.e(TAG, hse.getLocalizedMessage(), hse);
                    httpError = hse.getStatusCode();
                } catch (ResourceAccessException rae) {
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (RuntimeException re) {
                    Log.e(TAG, re.getLocalizedMessage(), re);
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return result;
            }
            
            @Override
            protected void onPostExecute(List<InvoiceUseSAT> result) {
                // Any recorded status counts as an error here. Timeouts become a connection error
                // and every other status the generic message.
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        invoiceUseSATPresenter.onNetworkConnectionError();
                    } else {
                        invoiceUseSATPresenter.onError(R.string.invoice_use_sat_error);
                    }
                    return;
                }
                // With no status recorded, a null list comes from a 200 reply without a body.
                if (result == null) {
                    invoiceUseSATPresenter.onError(R.string.invoice_use_sat_error);
                    return;
                }
                invoiceUseSATPresenter.onGetInvoiceUsesSATSuccess(result);
            }
        }.execute();
    }
    
    /**
     * Reads the stored user through the presenter's context; private here because the interface
     * does not declare it.
     */
    private UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(invoiceUseSATPresenter.getContext());
    }
}
