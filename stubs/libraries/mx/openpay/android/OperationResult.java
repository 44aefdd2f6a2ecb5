// Stand-in for the Openpay Android SDK (mx.openpay.android), which no package registry reachable
// here serves. Only the members the app calls.
package mx.openpay.android;

public class OperationResult<T> {

    private final T result;

    public OperationResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
