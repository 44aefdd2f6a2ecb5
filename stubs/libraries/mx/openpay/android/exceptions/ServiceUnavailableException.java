// Stand-in for the Openpay Android SDK (mx.openpay.android), which no package registry reachable
// here serves. Only the members the app calls.
package mx.openpay.android.exceptions;

/**
 * Openpay could not be reached.
 */
public class ServiceUnavailableException extends Exception {
}
