/*
 * Holds constants for invoice purchases: two result codes and a table that maps a payment error
 * code string to the id of a message string resource. The static block fills the table once, when
 * the class is first initialized.
 */
package com.taltania.zcanitappenterprise.utils;

import com.taltania.zcanitappenterprise.R;

import java.util.HashMap;
import java.util.Map;

public class BuyInvoicesUtils {
    public static final String BUY_INVOICES_SUCCESS_CODE = "TALTANIA008";
    public static final String BUY_INVOICES_ERROR_CODE = "TALTANIA009";
    /**
     * Keys are strings, so an int code must be converted before lookup. get returns null for any
     * code not listed, such as "2010".
     */
    public static final Map<String, Integer> OPEN_PAY_ERRORS = new HashMap<>();

    static {
        OPEN_PAY_ERRORS.put("2005", R.string.openpay_error_2005);
        OPEN_PAY_ERRORS.put("2006", R.string.openpay_error_2006);
        OPEN_PAY_ERRORS.put("2009", R.string.openpay_error_2009);
        OPEN_PAY_ERRORS.put("2011", R.string.openpay_error_2011);
        OPEN_PAY_ERRORS.put("3001", R.string.openpay_error_3001);
        OPEN_PAY_ERRORS.put("3002", R.string.openpay_error_3002);
        OPEN_PAY_ERRORS.put("3003", R.string.openpay_error_3003);
        OPEN_PAY_ERRORS.put("3004", R.string.openpay_error_3004);
        OPEN_PAY_ERRORS.put("3005", R.string.openpay_error_3005);
        OPEN_PAY_ERRORS.put("3006", R.string.openpay_error_3006);
        OPEN_PAY_ERRORS.put("3007", R.string.openpay_error_3007);
        OPEN_PAY_ERRORS.put("3008", R.string.openpay_error_3008);
        OPEN_PAY_ERRORS.put("3009", R.string.openpay_error_3009);
        OPEN_PAY_ERRORS.put("3010", R.string.openpay_error_3010);
        OPEN_PAY_ERRORS.put("3011", R.string.openpay_error_3011);
        OPEN_PAY_ERRORS.put("3012", R.string.openpay_error_3012);
    }
}
