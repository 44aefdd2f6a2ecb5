package com.taltania.zcanitappenterprise.utils;

/**
 * Clase para definir las constantes utilizadas en la aplicación.
 */
public class Constants {

//    Acceso al servicio REST; la propiedad de sistema server.baseUri lo apunta a otro servidor.
        public static final String BASE_URI = System.getProperty("server.baseUri", "https://api.invoices.example/EnterpriseServer");

//    Servicios para las direcciones
    public static final String ADDRESS_SERVICE = "/address";
//    Servicios para los clientes
    public static final String CUSTOMER_SERVICE_URL = "/customers";
//    Servicios para los perfiles de usuarios de la aplicación.
    public static final String USER_APP_PROFILE_SERVICE_URL = "/usersAppProfile";
//    Servicios para las empresas.
    public static final String ENTERPRISE_SERVICE_URL = "/enterprises";
    //    Servicios para los Productos.
    public static final String PRODUCT_SERVICE_URL = "/products";
    //    Servicios para las Facturas.
    public static final String INVOICE_SERVICE_URL = "/invoices";
    //    Servicios para exportar las facturas.
    public static final String INVOICE_COMPLEMENT_SERVICE = "/invoiceComplement";
    //    Servicios files
    static final String FILES_SERVICE_URL = "/files";
    //    Servicios para obtener la información correspondiente a los métodos de pago
    public static final String PAYMENT_METHOD_SAT_SERVICE = "/paymentMethodSAT";
    //    Servicios para obtener la información correspondiente a las formas de pago
    public static final String PAYMENT_WAY_SAT_SERVICE = "/paymentWaySAT";
    //    Servicios para obtener la información correspondiente a los regimenes SAT.
    public static final String REGIMEN_SAT_SERVICE = "/regimenSAT";
    //    Servicios para obtener la información correspondiente a los productos provenientes del SAT.
    public static final String PRODUCT_SAT_SERVICE_URL = "/productSAT";
    //    Servicios para obtener la información correspondiente a las unidades provenientes del SAT.
    public static final String UNIT_SAT_SERVICE = "/unitSAT";
    //    Servicios para obtener la información correspondiente a los usos de factura provenientes del SAT.
    public static final String INVOICE_USE_SAT_SERVICE = "/invoiceUseSAT";
    //    Servicios para los usuarios de la empresa.
    public static final String USER_ENTERPRISE_SERVICE_URL = "/usersEnterprise";
    //    Servicios para los pagos.
    public static final String PAYMENT_SERVICE_URL = "/payments";
    //    Id del perfil de usuario temporal.
    public static final Integer USER_APP_PROFILE_TEMPORARY_ID = 1;
    //    Tipo de profile física.
    public static final String PROFILE_TYPE_PHYSICAL = "F";
    //    Tipo de profile moral.
    public static final String PROFILE_TYPE_MORAL = "M";
    //    Valor por default para el número de factura
    public static final String DEFAULT_INVOICE_NUMBER = "1";
    //    Minima cantidad de caracteres permitida para la clave del usuario
    public static final int MIN_PASSWORD_LENGTH = 8;
    //    Id del administrador de cuenta por default.
    public static final int USER_ENTERPRISE_ADMIN = 4;
    //    Número máximo de registros retornados por consulta con resultados híbridos, con cargar dinamica o para el scroll.
    public static final int MAX_LIST_RESULT = 15;
    //    Número máximo de registros retornados por consulta con resultados híbridos, con cargar dinamica o para el scroll en facturas.
    public static final int INVOICE_MAX_LIST_RESULT = 5;
    //    Primer resultado por default para las lista con scroll.
    public static final int FIRST_RESULT_DEFAULT = 0;
    //    Identificador del tipo de creación
    public static final int CREATE_TYPE = 0;
    //    Identificador del tipo de edición
    public static final int EDIT_TYPE = 1;
    //    Tiempo min antes de lanzar la consulta, respecto a la última tecla capturada, cuando el texto del query cambia.
    public static final int QUERY_TEXT_CHANGE_DELAY_MILLIS = 500;   //    Llave que identifica la información de último login
    public static final String LAST_LOGIN_TIME = "last_login_time";
    //    Identificadores globales de la aplicación
    public static final int TAB_PROFILE_INVOICE_INDEX = 0;
    /**
     * Tab indices run 0 to 3 with no gaps. Each value is a position, so they must stay distinct.
     */
    public static final int TAB_INVOICE_ACTIVE_INDEX = 1;
    public static final int TAB_INVOICE_CANCELLED_INDEX = 2;
    public static final int TAB_ALL_INVOICE_INDEX = 3;
    /**
     * Shares the value 2 with TAB_INVOICE_CANCELLED_INDEX but has no relation to it. Keep the two
     * groups separate when changing either.
     */
    public static final int PRODUCT_SAT_TYPE_SERVICE = 2;
    //    Valores de porcentajes utilizados en la compañia para los impuestos
    public static final double TAX_16_VALUE = 0.16;
    //    Valores del tipo de Iva
    public static final int TAX_16 = 1;
    /**
     * TAX_16, TAX_0 and TAX_NONE are type codes, not rates. Only TAX_16 has a matching rate,
     * TAX_16_VALUE; for example, a 100.00 subtotal gives 16.00 of tax.
     */
    public static final int TAX_0 = 2;
    public static final int TAX_NONE = 3;
    //    Ancho del código QR
    public static final int WIDTH = 500;
    //    Altura del código QR
    public static final int HEIGHT = 500;
    //    Tipo de busqueda de la factura por folio
    public static final int BY_ID_INVOICE = 1;
    //    Tipo de busqueda de la factura por rfc
    public static final int BY_RFC_INVOICE = 0;
    //    Para indicar que la factura es PPD (Pago en parcialidades o diferido)
    public static final String PAYMENT_METHOD_PPD = "PPD";
    //    Para indicar que la factura es PUE (Pago en una sola exhibición)
    public static final String PAYMENT_METHOD_PUE = "PUE";
    //    Color blanco.
    public static final int WHITE = 0xFFFFFFFF;
    //    Color negro.
    public static final int BLACK = 0xFF000000;
    //    Llaves par los parametros enviados entre las vistas
    public static final String SERVICE = "service";
    /**
     * These strings act as lookup keys between views. The sender and the receiver must use the
     * same constant, and a literal copy elsewhere would stop matching after a rename.
     */
    public static final String PRODUCT_LIST_PARAM = "productList";
    public static final String PRODUCT_CART_LIST_PARAM = "productCartList";
    public static final String PROCESS_TYPE_PARAM = "processType";
    public static final String VIEW_TYPE_PARAM = "viewType";
    public static final String PROFILE_PARAM = "profile";
    public static final String PRODUCT = "product";
    /**
     * Renaming the preferences name or the session key means values written under the old string
     * are no longer found.
     */
    public static final String APP_PREFS = "TaltaniaAppEnterprisePrefs";
    public static final String USER_ENTERPRISE_SESSION = "user_session";

    //    Nombre de la imagen temporal de la cuenta empresa que se muestra.
    public static final String IMAGE_ACCOUNT_ENTERPRISE_TEMP = "taltania_account_enterprise_account.png";
    //    Nombre de la imagen temporal perfil del usuario de la cuenta empresa.
    public static final String IMAGE_USER_ENTERPRISE_TEMP = "taltania_user_enterprise_account.png";
    //    Nombre de la imagen temporal de la cuenta de cada usuario.
    public static final String IMAGE_ACCOUNT_USER_TEMP = "taltania_account_user_account.png";
    //    Nombre de la imagen temporal de la cuenta temporal
    public static final String IMAGE_ACCOUNT_TEMP = "taltania_enterprise_account.png";
    //    Identificadores de la constantes de procesar automatico o manual
    public static final int MANUAL_PROCESS = 0;
    /**
     * These are integer codes for the processing mode. Only MANUAL and AUTO have string forms
     * below; CUSTOMER_PROCESS has none.
     */
    public static final int AUTO_PROCESS = 1;
    public static final int CUSTOMER_PROCESS = 2;
    //    Constantes para manejar las FCM.
    public static final String FIREBASE_ALL_DEVICE_TOPIC = "all";
    //    Opciones para el procesado de las facturas en SAT
    public static final String AUTO_PROCESS_VALUE = "AUTO_PROCESS";
    /**
     * This is the string form of the same two modes. It cannot be swapped for the int codes, which
     * use 0 and 1.
     */
    public static final String MANUAL_PROCESS_VALUE = "MANUAL_PROCESS";
    //    Valores del estatus de la factura en TALTANIA y en SAT
    public static final String INVOICE_INFO_ACTIVE = "active";
    /**
     * These status strings are separate from the INVOICE_STATUS_* ints at the end of this class.
     * Note that there cancelled is 0 and active is 1, unlike the tab indices.
     */
    public static final String INVOICE_INFO_CANCELLED = "cancelled";
    public static final String INVOICE_INFO_USED = "used";
    public static final String INVOICE_INFO_AVAILABLE = "available";
    //    Nombre de la imagen temporal de los productos.
    public static final String IMAGE_PRODUCT_TEMP = "taltania_enterprise_product.png";
    //    Id del comercio en OpenPay.
    public static final String OPEN_PAY_MARCHANT_ID = "YOUR_OPENPAY_MERCHANT_ID";
    //    Llave public del credencial de OpenPay.
    public static final String OPEN_PAY_PUBLIC_KEY = "YOUR_OPENPAY_PUBLIC_KEY";
    //    Indicador del ambiente de trabajo Openpay: true = Produccion; false = Sandbox.
    public static final boolean OPEN_PAY_PROD_ENV = true;
    //    Identifica el estatus de la factura en la que el cliente ha solicitado su proceso de cancelación y se encuentra pendiente de validar por parte de la empresa.
    public static final int INVOICE_STATUS_PENDING_CANCEL = 2;
    //    Identifica el estatus de la factura en estado cancelado.
    public static final int INVOICE_STATUS_CANCELED = 0;
    //    Identifica el estatus de la factura en estado activo.
    public static final int INVOICE_STATUS_ACTIVE = 1;

}
