/*
 * Holds the query parameter names used by requests and builds the JSON and HTTP Basic
 * authentication headers.
 */
package com.taltania.zcanitappenterprise.utils;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

public class VolleyRequestUtils {

    public static final String ENTERPRISE_ID_PARAM = "enterpriseId";
    public static final String FIRST_RESULT_PARAM = "firstResult";
    public static final String SEARCH_VALUE_PARAM = "searchValue";
    public static final String MAX_RESULTS_PARAM = "maxResults";
    public static final String RFC_PARAM = "rfc";
    public static final String INVOICE_ID_PARAM = "invoiceId";
    public static final String COMPLEMENT_STATUS_PARAM = "complementStatus";
    public static final String USERNAME_PARAM = "username";
    public static final String STRING_TO_SEARCH_PARAM = "stringToSearch";

    /**
     * Builds and returns a new mutable map on each call, so a caller can add headers without
     * affecting other requests.
     */
    public static Map<String, String> getRequestHeader(final String username,
                                                       final String password) {

        // Set request string
        final String credentials = String.format("%s:%s", username, password);

        // Set request headers
        final Map<String, String> headers = new HashMap<>();
        // Joins the credentials as "username:password" and Base64-encodes them, so "user" and
        // "pass" give "Basic dXNlcjpwYXNz". NO_WRAP keeps line breaks out of the header value, and
        // getBytes uses the platform default charset.
        headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        return headers;

    }

}
