package com.taltania.zcanitappenterprise.fragment;

import android.content.Context;

/**
 * View contract of the invoice section, which only supplies a Context for its presenter.
 */
public interface InvoiceView {

    Context getContext();

}
