// Stand-in for the Openpay Android SDK (mx.openpay.android), which no package registry reachable
// here serves. Only the members the app calls.
package mx.openpay.android;

import android.app.Activity;

import java.util.UUID;

/**
 * Device collector: starts an anti-fraud session for the device and names it.
 */
public class DeviceCollectorDefaultImpl {

    /**
     * Returns a new device session id, sent with the card token when paying.
     */
    public String setup(Activity activity) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
