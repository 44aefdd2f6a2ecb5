// Stand-in for the Openpay Android SDK (mx.openpay.android), which no package registry reachable
// here serves. Only the members the app calls.
package mx.openpay.android;

import mx.openpay.android.exceptions.OpenpayServiceException;
import mx.openpay.android.exceptions.ServiceUnavailableException;

/**
 * Answer of an Openpay operation, called on the main thread.
 */
public interface OperationCallBack<T> {

    void onSuccess(OperationResult<T> operationResult);

    /**
     * Openpay refused the operation (declined card, invalid data); the exception carries the
     * Openpay error code.
     */
    void onError(OpenpayServiceException error);

    /**
     * Openpay could not be reached.
     */
    void onCommunicationError(ServiceUnavailableException error);
}
