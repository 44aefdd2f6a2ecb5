/*
 * Wraps Firebase Analytics logging and collects the event names and parameter keys the app logs
 * with. A caller picks a name from Event, optionally fills a Bundle using keys from ParamKey, and
 * passes both with a Context to logEvent. logEvent forwards them to the Firebase Analytics
 * instance for that context, and no state is kept between calls.
 */
package com.taltania.zcanitappenterprise.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsUtils {

    /**
     * The context is used only to obtain the FirebaseAnalytics instance, and the event name is
     * passed through unchanged, so callers should use the Event constants to keep names consistent
     * across screens.
     */
    public static void logEvent(Context context, String event, Bundle bundle) {
        // A null bundle is swapped for an empty one, so an event without parameters can be logged
        // by passing null.
        if (bundle == null) {
            bundle = new Bundle();
        }

        // getInstance is called on every log rather than cached in this class; it returns the
        // instance Firebase keeps for the app.
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    /**
     * Event names sent to analytics. Reports show the string value, not the constant name, so
     * renaming a constant is harmless, while editing a value starts a separate event series.
     */
    public static class Event {

        public static final String SESSION_START = "session_start";
        public static final String ACCOUNT_ENTERPRISE_SECTION_OPEN = "account_enterprise_section_open";
        public static final String EDIT_ACCOUNT_ENTERPRISE_ERROR = "edit_account_enterprise_error";
        public static final String EDIT_ACCOUNT_ENTERPRISE_PERSON_TYPE = "edit_account_enterprise_person_type";
        public static final String EDIT_ACCOUNT_ENTERPRISE_STREET = "edit_account_enterprise_street";
        public static final String EDIT_ACCOUNT_ENTERPRISE_NUM_OUT = "edit_account_enterprise_num_out";
        public static final String EDIT_ACCOUNT_ENTERPRISE_ZIP_CODE_SUBMITTED = "edit_account_enterprise_zip_code_submitted";
        public static final String EDIT_ACCOUNT_ENTERPRISE_ZIP_CODE_NOT_FOUND = "edit_account_enterprise_zip_code_not_found";
        public static final String EDIT_ACCOUNT_ENTERPRISE_NEIGHBOR = "edit_account_enterprise_neighbor";
        public static final String EDIT_ACCOUNT_ENTERPRISE_REGIMEN = "edit_account_enterprise_regimen";
        public static final String EDIT_ACCOUNT_ENTERPRISE_CSD_PASS_CHANGED = "edit_account_enterprise_csd_pass_changed";
        public static final String EDIT_ACCOUNT_ENTERPRISE_CSD_CER_CHANGED = "edit_account_enterprise_csd_cer_changed";
        public static final String EDIT_ACCOUNT_ENTERPRISE_CSD_KEY_CHANGED = "edit_account_enterprise_csd_key_changed";
        public static final String EDIT_ACCOUNT_ENTERPRISE_PASS_CHANGED = "edit_account_enterprise_pass_changed";
        public static final String EDIT_ACCOUNT_ENTERPRISE_PHONE = "edit_account_enterprise_phone";
        public static final String EDIT_ACCOUNT_ENTERPRISE_SECTION_OPEN = "edit_account_enterprise_section_open";
        public static final String EDIT_ACCOUNT_ENTERPRISE = "edit_account_enterprise";
        public static final String BUY_SECTION_INVOICE_OPEN = "buy_section_invoice_open";
        /**
         * logEvent requires no parameters for any event; the caller decides which keys, if any, go
         * with an error event.
         */
        public static final String BUY_INVOICE_ERROR = "buy_invoice_error";
        public static final String BUY_INVOICE = "buy_invoice";
        public static final String BALANCE_SECTION_OPEN = "balance_section_open";
        public static final String CREATE_CUSTOMER = "create_customer";
        public static final String CUSTOMER_SECTION_OPEN = "customer_section_open";
        public static final String DETAIL_CUSTOMER_SECTION_OPEN = "detail_customer_section_open";
        public static final String DELETE_CUSTOMER = "delete_customer";
        public static final String UPLOAD_CSD_CERT_SELECTED_INVALID_EXT = "upload_csd_cert_selected_invalid_ext";
        public static final String UPLOAD_CSD_KEY_SELECTED_INVALID_EXT = "upload_csd_key_selected_invalid_ext";
        public static final String HELP_SECTION_OPEN = "help_section_open";
        public static final String CREATE_ACCOUNT_CONFIRM_PASSWORD = "create_account_confirm_password";
        public static final String CREATE_ACCOUNT_EMAIL = "create_account_email";
        public static final String CREATE_ACCOUNT_ERROR = "create_account_error";
        public static final String CREATE_ACCOUNT_PASSWORD = "create_account_password";
        /**
         * Logged as create_account_name, without the word profile, so reports list it under that
         * name.
         */
        public static final String CREATE_ACCOUNT_PROFILE_NAME = "create_account_name";
        public static final String CREATE_ACCOUNT_RFC = "create_account_rfc";
        public static final String CREATE_ACCOUNT_SECTION_OPEN = "create_account_section_open";
        public static final String CREATE_ACCOUNT = "create_account";
        public static final String INVOICE_EXPORT = "invoice_export";
        public static final String CUSTOMER_CREATE_INVOICE = "customer_create_invoice";
        public static final String DETAIL_INVOICE_SECTION_OPEN = "detail_invoice_section_open";
        public static final String INVOICE_CANCELLED = "invoice_cancelled";
        public static final String INVOICE_SECTION_OPEN = "invoice_section_open";
        public static final String CREATE_INVOICE_DISCARD = "create_invoice_discard";
        public static final String CREATE_INVOICE_ERROR = "create_invoice_error";
        public static final String CREATE_INVOICE = "create_invoice";
        public static final String CREATE_PRODUCT_DETAIL = "create_product_detail";
        public static final String CREATE_PRODUCT_ERROR = "create_product_error";
        public static final String CREATE_PRODUCT_PRICE = "create_product_price";
        public static final String CREATE_PRODUCT_PRODUCT_SERVICE_SAT = "create_product_product_service_sat";
        public static final String CREATE_PRODUCT_SECTION_OPEN = "create_product_section_open";
        public static final String CREATE_PRODUCT_TAX = "create_product_tax";
        public static final String CREATE_PRODUCT_UNIT_MEASURE_SAT = "create_product_unit_measure_sat";
        public static final String CREATE_PRODUCT = "create_product";
        /**
         * Logged as deleted_product, in the past tense, unlike the delete_customer and
         * delete_user_enterprise events.
         */
        public static final String DELETE_PRODUCT = "deleted_product";
        public static final String PRODUCT_SECTION_OPEN = "product_section_open";
        public static final String CREATE_USER_ENTERPRISE = "create_user_enterprise";
        public static final String DELETE_USER_ENTERPRISE = "delete_user_enterprise";
        public static final String USERS_ENTERPRISE_SECTION_OPEN = "users_enterprise_section_open";
        public static final String UPLOAD_CSD_CERT_SELECTED = "upload_csd_cert_selected";
        public static final String UPLOAD_CSD_CERT_SELECTED_ERROR = "upload_csd_cert_selected_error";
        /**
         * Logged as upload_csd_cert_password, which differs from UPLOAD_CSD_PASSWORD's
         * upload_csd_password, so the two show up as separate events.
         */
        public static final String UPLOAD_CSD_CONFIRM_PASSWORD = "upload_csd_cert_password";
        public static final String UPLOAD_CSD_KEY_SELECTED = "upload_csd_key_selected";
        public static final String UPLOAD_CSD_KEY_SELECTED_ERROR = "upload_csd_key_selected_error";
        public static final String UPLOAD_CSD_PASSWORD = "upload_csd_password";
        public static final String UPLOAD_CSD_ERROR = "upload_csd_error";
        public static final String UPLOAD_CSD_SECTION_OPEN = "upload_csd_section_open";
        public static final String UPLOAD_CSD = "upload_csd";
        public static final String PASSWORD_RECOVERY = "password_recovery";
    }

    /**
     * Keys for entries in the Bundle given to logEvent. Each key becomes a parameter name on the
     * logged event, so changing a value here splits reports the same way as changing an Event
     * value.
     */
    public static class ParamKey {

        public static final String PRODUCT_TYPE = "product_type";
        public static final String INVOICE_REQUIRED = "invoice_required";
        public static final String SIGN_INVOICE_PROCESS_TYPE = "sign_invoice_process_type";
        /**
         * A value's type in the Bundle depends on the put method the caller uses, such as putInt
         * or putString, and logEvent passes it along as given.
         */
        public static final String BUY_INVOICE_QTY = "buy_invoice_qty";
        public static final String ERROR_MESSAGE = "error_message";
        public static final String USER_APP_ID = "user_app_id";
        public static final String USER_ENTERPRISE_ID = "user_enterprise_id";
    }
}
