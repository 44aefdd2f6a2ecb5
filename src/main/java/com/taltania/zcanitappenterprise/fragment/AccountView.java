/*
 * Smallest view contract here: implementers only need to supply a Context.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.content.Context;

public interface AccountView {

    Context getContext();

}
