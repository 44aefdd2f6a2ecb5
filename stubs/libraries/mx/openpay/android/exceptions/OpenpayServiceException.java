// Stand-in for the Openpay Android SDK (mx.openpay.android), which no package registry reachable
// here serves. Only the members the app calls.
package mx.openpay.android.exceptions;

/**
 * Openpay refused an operation; errorCode is the Openpay error code (for example 3001, declined).
 */
public class OpenpayServiceException extends Exception {

    private final int errorCode;

    public OpenpayServiceException(String description, int errorCode) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
