/*
 * Maps result codes returned by invoice operations to string resource ids for user-facing
 * messages, and names the codes that mean success or a pending state. The static initializer fills
 * the map once when the class loads, and after that it is only read by key. A lookup gives null
 * both for the success and pending constants and for any code with no message, so those cases look
 * the same to a map lookup.
 */
package com.taltania.zcanitappenterprise.utils;

import com.taltania.zcanitappenterprise.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members and has no instance state.
 */
public class InvoiceUtils {

    /**
     * These success and pending codes are kept out of INVOICE_ERRORS, so a response code has to be
     * compared with them before, or instead of, an error lookup.
     */
    public static final String CREATE_INVOICE_SUCCESS_CODE = "TALTANIA001";
    public static final String CREATE_INVOICE_SUCCESS_EMAIL_ERROR_CODE = "TALTANIA004";
    public static final String CANCEL_INVOICE_SUCCESS_CODE = "TALTANIA005";
    public static final String PENDING_INVOICE_CANCEL_CODE = "TALTANIA010";

    /**
     * Keys are the exact code strings and values are R.string ids, not text. Resolve a value with
     * Context.getString only after checking it is not null, because unboxing a null Integer into
     * an int resource id throws NullPointerException.
     */
    public static final Map<String, Integer> INVOICE_ERRORS = new HashMap<>();
    static {
        INVOICE_ERRORS.put("TALTANIA002", R.string.invoice_error_TALTANIA002);
        INVOICE_ERRORS.put("TALTANIA003", R.string.invoice_error_TALTANIA003);
        INVOICE_ERRORS.put("TALTANIA006", R.string.invoice_error_TALTANIA006);
        INVOICE_ERRORS.put("TALTANIA007", R.string.invoice_error_TALTANIA007);
        INVOICE_ERRORS.put("TALTANIA011", R.string.invoice_error_TALTANIA011);
        INVOICE_ERRORS.put("TALTANIA012", R.string.invoice_error_TALTANIA012);
        INVOICE_ERRORS.put("TALTANIA013", R.string.invoice_error_TALTANIA013);
        INVOICE_ERRORS.put("TALTANIA014", R.string.invoice_error_TALTANIA014);
        INVOICE_ERRORS.put("TALTANIA015", R.string.invoice_error_TALTANIA015);
        INVOICE_ERRORS.put("TALTANIA016", R.string.invoice_error_TALTANIA016);
        INVOICE_ERRORS.put("CFDI33102", R.string.invoice_error_CFDI33102);
        INVOICE_ERRORS.put("CFDI33104", R.string.invoice_error_CFDI33104);
        INVOICE_ERRORS.put("CFDI33109", R.string.invoice_error_CFDI33109);
        INVOICE_ERRORS.put("CFDI33125", R.string.invoice_error_CFDI33125);
        INVOICE_ERRORS.put("CFDI33131", R.string.invoice_error_CFDI33131);
        INVOICE_ERRORS.put("CFDI33132", R.string.invoice_error_CFDI33132);
        INVOICE_ERRORS.put("CFDI33147", R.string.invoice_error_CFDI33147);
        INVOICE_ERRORS.put("CFDI33151", R.string.invoice_error_CFDI33151);
        INVOICE_ERRORS.put("CFDI33174", R.string.invoice_error_CFDI33174);
        // Shows the TALTANIA003 message, so editing that string changes the text for both codes.
        INVOICE_ERRORS.put("CFDI33196", R.string.invoice_error_TALTANIA003);
        INVOICE_ERRORS.put("CFDI33306", R.string.invoice_error_CFDI33306);
        INVOICE_ERRORS.put("CFDI33402", R.string.invoice_error_CFDI33402);
        INVOICE_ERRORS.put("CFDI33301", R.string.invoice_error_CFDI33301);
        INVOICE_ERRORS.put("CFDI33303", R.string.invoice_error_CFDI33303);
        INVOICE_ERRORS.put("CFDI33141", R.string.invoice_error_CFDI33141);
        INVOICE_ERRORS.put("CA305", R.string.invoice_error_CA305);
        // Numeric codes are stored as strings, so looking up the Integer 301 returns null and the
        // caller must pass "301".
        INVOICE_ERRORS.put("301", R.string.invoice_error_301);
        INVOICE_ERRORS.put("302", R.string.invoice_error_302);
        INVOICE_ERRORS.put("303", R.string.invoice_error_303);
        INVOICE_ERRORS.put("304", R.string.invoice_error_304);
        INVOICE_ERRORS.put("305", R.string.invoice_error_305);
        INVOICE_ERRORS.put("306", R.string.invoice_error_306);
        INVOICE_ERRORS.put("307", R.string.invoice_error_307);
        INVOICE_ERRORS.put("308", R.string.invoice_error_308);
        INVOICE_ERRORS.put("401", R.string.invoice_error_401);
        INVOICE_ERRORS.put("402", R.string.invoice_error_402);
        INVOICE_ERRORS.put("202", R.string.invoice_error_202);
        INVOICE_ERRORS.put("205", R.string.invoice_error_205);
        // The key is the string "-1", so an int result has to go through String.valueOf before the
        // lookup.
        INVOICE_ERRORS.put("-1", R.string.invoice_error_cancel);
    }

}
