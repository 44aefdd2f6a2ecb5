/*
 * Runs the enterprise-user delete and lookup calls against the REST service for the detail screen,
 * and reports each outcome back to the presenter held by this instance. Each public call builds a
 * one-shot AsyncTask. Its onPreExecute announces the start, checks connectivity and reads the
 * logged-in user from the session on the main thread. Its doInBackground sends an authenticated
 * GET carrying the target id as the userId query parameter, and its onPostExecute turns the stored
 * error or result into one presenter callback. HTTP and I/O failures from the call are logged,
 * reduced to an HttpStatus kept in the task's httpError field, and returned as a null result.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.DetailUserEnterprisePresenter;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.Collections;
import java.util.Map;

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

public class DetailUserEnterpriseInteractorImpl implements DetailUserEnterpriseInteractor {

    /**
     * Log tag shared by both tasks for the request URL and for caught exceptions.
     */
    private final String TAG = "DetailUserEntInteractor";
    /**
     * Receives every progress, error and success callback, and also supplies the Android context
     * used for the connectivity check and the session lookup.
     */
    private DetailUserEnterprisePresenter detailUserEnterprisePresenter;

    public DetailUserEnterpriseInteractorImpl(DetailUserEnterprisePresenter detailUserEnterprisePresenter) {
        this.detailUserEnterprisePresenter = detailUserEnterprisePresenter;
    }

    @Override
    public void deleteUserEnterprise(Integer id) {
        // A new anonymous task is built per call, since an AsyncTask instance can run only once;
        // its fields carry state from onPreExecute and doInBackground to onPostExecute.
        AsyncTask<Integer, Void, Map> task = new AsyncTask<Integer, Void, Map>() {

            private String url;
            private UserEnterprise user;
            // Kept from the background parameter so onPostExecute can report which user was
            // deleted.
            private Integer profileId;
            // Stays null on success; doInBackground sets it to the status of a caught HTTP error,
            // or to REQUEST_TIMEOUT for an I/O failure, and onPostExecute checks it before the
            // result.
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {

                // Indicamos al usuario que la baja se esta llevando a cabo
                detailUserEnterprisePresenter.onStart(R.string.user_enterprise_delete_start);

                if (! NetworkUtils.isNetworkConnected(detailUserEnterprisePresenter.getContext())) {
                    detailUserEnterprisePresenter.onNetworkConnectionError();
                    // Cancelling here means onPostExecute will not run, so the connection error
                    // above is the only outcome the presenter sees; the URL and session user are
                    // still assigned below.
                    this.cancel(true);
                }

                // Establecemos la URL del servicio
                url = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/deleteUserEnterprise";

                // Obtenemos los datos del usuario de la sesión
                user = getUserEnterpriseFromSession();

            }

            @Override
            protected Map doInBackground(Integer... params) {

                // Leemos el ID del usuario que deseamos eliminar de los parametros
                profileId = params[0];

                // Establecemos las credenciales para el acceso básico
                HttpBasicAuthentication basicAuthentication = new HttpBasicAuthentication(user.getEmail(), user.getPassword());

                // Establecer las cabeceras del request
                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.setAuthorization(basicAuthentication);
                httpHeaders.setContentType(MediaType.APPLICATION_JSON);
                httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // Instanciar el objeto "RestTemplate" para llamada al servicio
                RestTemplate restTemplate = new RestTemplate();

                // Agregar el convertidor de mensajes JSON Jackson
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {

                    // Construimos la URI final agregando el parametro
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("userId", profileId);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    // Crear la entidad de petición con las cabeceras
                    HttpEntity<Object> entity = new HttpEntity<Object>(httpHeaders);

                    // Ejecutar el servicio REST "GET" para eliminar el usuario en servidor
                    ResponseEntity<Map> response = restTemplate.exchange(builder.build().encode().toUri(),
                                    HttpMethod.GET, entity, Map.class);

                    // Obtener el estatus de la respuesta del servicio REST
                    HttpStatus statusCode = response.getStatusCode();
                    // Any other non-error status, such as 204, is treated as a failure by raising
                    // a 500 error.
                    if (statusCode == HttpStatus.OK) {

                        Map responseMap = response.getBody();

                        // Verificamos si existe un error
                        Object errorCode = responseMap != null ? responseMap.get("errorCode") : null;
                        if (errorCode != null && !errorCode.toString().isEmpty() &&
                                ! errorCode.toString().equals(HttpStatus.OK.toString())) {
                            HttpStatus error;
                            try {
                                // Turns the code into a status, e.g. "404" becomes NOT_FOUND; a
                                // non-numeric code throws NumberFormatException and an unknown
                                // number such as 999 makes valueOf throw, both
                                // IllegalArgumentException, so either ends as 500.
                                error = HttpStatus.valueOf(Integer.parseInt(errorCode.toString().trim()));
                            } catch (IllegalArgumentException e) {
                                error = HttpStatus.INTERNAL_SERVER_ERROR;
                            }
                            // Thrown inside the try so the HttpServerErrorException handler below
                            // records the status; e.g. errorCode 404 ends with the delete error
                            // message.
                            throw new HttpServerErrorException(error);
                        } else {
                            return responseMap;
                        }

                    } else {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                } catch (HttpClientErrorException ex) {
                    Log.e(TAG, ex.getLocalizedMessage(), ex);
                    httpError = ex.getStatusCode();
                    return null;
                } catch (HttpServerErrorException ex) {
                    Log.e(TAG, ex.getLocalizedMessage(), ex);
                    httpError = ex.getStatusCode();
                    return null;
                } catch (ResourceAccessException ex) {
                    Log.e(TAG, ex.getLocalizedMessage(), ex);
                    // Connection and I/O failures are mapped to REQUEST_TIMEOUT so onPostExecute
                    // reports them as a network problem rather than a service error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                    return null;
                }

            }

            @Override
            protected void onPostExecute(Map result) {

                if (httpError != null) {
                    // Identity comparison works because HttpStatus is an enum; a 408 reply from
                    // the server also takes this branch and is shown as a connection error.
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        detailUserEnterprisePresenter.onNetworkConnectionError();
                    } else {
                        detailUserEnterprisePresenter.onError(R.string.user_enterprise_delete_error);
                    }
                    return;
                }

                // Reached with no recorded error only when the 200 reply had no body.
                if (result == null) {
                    detailUserEnterprisePresenter.onError(R.string.user_enterprise_delete_error);
                } else {
                    detailUserEnterprisePresenter.onDeleteUserEnterpriseSuccess(profileId);
                }

            }
        };

        // Must be called on the main thread, where onPreExecute and onPostExecute also run.
        task.execute(id);

    }

    @Override
    public void getUserEnterpriseById(Integer id) {
        // Same flow as the delete task, but the body is mapped straight to a UserEnterprise and no
        // errorCode entry is examined.
        AsyncTask<Integer, Void, UserEnterprise> task = new AsyncTask<Integer, Void, UserEnterprise>() {

            private String url;
            private UserEnterprise user;
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {

                // Indicamos al usuario que la obtención se esta llevando a cabo
                detailUserEnterprisePresenter.onStart(R.string.user_enterprise_detail_start);

                if (! NetworkUtils.isNetworkConnected(detailUserEnterprisePresenter.getContext())) {
                    detailUserEnterprisePresenter.onNetworkConnectionError();
                    this.cancel(true);
                }

                // Establecemos la URL del servicio
                url = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/getUserEnterprise";

                // Obtenemos los datos del usuario de la sesión
                user = getUserEnterpriseFromSession();

            }

            @Override
            protected UserEnterprise doInBackground(Integer... params) {

                // Leemos el ID del usuario que deseamos consultar de los parametros
                Integer userId = params[0];

                // Establecemos las credenciales para el acceso básico
                HttpBasicAuthentication basicAuthentication = new HttpBasicAuthentication(user.getEmail(), user.getPassword());

                // Establecer las cabeceras del request
                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.setAuthorization(basicAuthentication);
                httpHeaders.setContentType(MediaType.APPLICATION_JSON);
                httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // Instanciar el objeto "RestTemplate" para llamada al servicio
                RestTemplate restTemplate = new RestTemplate();

                // Agregar el convertidor de mensajes JSON Jackson
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {

                    // Construimos la URI final agregando el parametro
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("userId", userId);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    // Crear la entidad de petición con las cabeceras
                    HttpEntity<Object> entity = new HttpEntity<Object>(httpHeaders);

                    // Ejecutar el servicio REST "GET"
                    ResponseEntity<UserEnterprise> response = restTemplate.exchange(builder.build().encode().toUri(),
                            HttpMethod.GET, entity, UserEnterprise.class);

                    // Obtener el estatus de la respuesta del servicio REST
                    HttpStatus statusCode = response.getStatusCode();
                    // A 200 reply with an empty body returns null, which onPostExecute reports as
                    // the lookup error.
                    if (statusCode == HttpStatus.OK) {
                        return response.getBody();
                    } else {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                } catch (HttpClientErrorException ex) {
                    Log.e(TAG, ex.getLocalizedMessage(), ex);
                    httpError = ex.getStatusCode();
                    return null;
                } catch (HttpServerErrorException ex) {
                    Log.e(TAG, ex.getLocalizedMessage(), ex);
                    httpError = ex.getStatusCode();
                    return null;
                } catch (ResourceAccessException ex) {
                    Log.e(TAG, ex.getLocalizedMessage(), ex);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                    return null;
                }

            }

            @Override
            protected void onPostExecute(UserEnterprise result) {

                // Checked before the result, since every caught error also returns a null result.
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        detailUserEnterprisePresenter.onNetworkConnectionError();
                    } else {
                        detailUserEnterprisePresenter.onError(R.string.user_enterprise_detail_error);
                    }
                    return;
                }

                if (result == null) {
                    detailUserEnterprisePresenter.onError(R.string.user_enterprise_detail_error);
                    return;
                }

                // The loaded user is passed to the presenter as received from the service.
                detailUserEnterprisePresenter.onGetUserEnterpriseByRfcSuccess(result);

            }
        };

        task.execute(id);

    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // Reads the logged-in user through SessionUtils with the presenter's context; both tasks
        // call this on the main thread in onPreExecute.
        return SessionUtils.getUserEnterpriseFromSession(detailUserEnterprisePresenter.getContext());
    }

}
