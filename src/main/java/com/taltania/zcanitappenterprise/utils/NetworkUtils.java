/*
 * Reports whether the device has an active network, and returns false for a null context.
 */
package com.taltania.zcanitappenterprise.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {

        if (context != null) {
            final ConnectivityManager connectivityManager =
                    ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            // getSystemService can return null, and getActiveNetworkInfo returns null when no
            // default network is up. Neither check shows that any server can be reached.
            return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null;
        } else {
            return false;
        }

    }

}
