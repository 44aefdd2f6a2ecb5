/*
 * Shows one invoice's details and lets the user email or cancel it. onCreate reads the invoice id
 * from the launch extras, builds the presenter with this activity as its DetailInvoiceView, and
 * asks it for that invoice. The view callbacks below render what comes back: fillViewWithInvoice
 * stores the invoice that the click handlers, the menu and the email dialog rely on. Menu actions
 * open confirmation or selection dialogs whose buttons call back into the presenter with the
 * stored invoiceId. Leaving through the home button hands the id and a cancel flag back to the
 * calling activity.
 */
package com.taltania.zcanitappenterprise.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.DetailInvoicePresenter;
import com.taltania.zcanitappenterprise.presenter.DetailInvoicePresenterImpl;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.NumberUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * Implements DetailInvoiceView, so the presenter created in onCreate can drive progress, errors,
 * data and the email and cancel results on this screen.
 */
public class DetailInvoiceActivity extends AppCompatActivity implements DetailInvoiceView {

    /**
     * Extra key used both to read the id on launch and to return it in the result Intent from
     * closeDetailInvoiceActivity.
     */
    public static final String INVOICE_ID_KEY = "invoiceId";
    /**
     * Result extra key carrying invoiceCanceled back to the caller.
     */
    public static final String INVOICE_CANCELED_KEY = "invoiceCanceled";
    private DetailInvoicePresenter detailInvoicePresenter;
    private TextView textViewInvoiceId;
    private TextView textViewDate;
    private ImageView imageViewProfile;
    private TextView textViewProfileName;
    private TextView textViewProfileRfc;
    private ImageView imageViewEnterprise;
    private TextView textViewEnterpriseName;
    private TextView textViewEnterpriseRfc;
    private TextView textViewProductValue;
    private TextView textViewServiceValue;
    private TextView textViewSubtotalValue;
    private TextView textViewTax16Value;
    private TextView textViewTotalValue;

    private TextView textViewInvoiceUseValue;
    private TextView textViewInvoiceStatusValue;
    /**
     * The three complement values are filled only when the invoice's payment method code equals
     * Constants.PAYMENT_METHOD_PPD.
     */
    private TextView textViewComplementTotalValue;
    private TextView textViewComplementTotalPaidValue;
    private TextView textViewComplementBalanceValue;
    private TextView textViewInvoiceSerialName;
    private TextView textViewInvoiceSerialNameValue;
    private CoordinatorLayout coordinatorLayout;

    private LinearLayout linearLayoutProduct;
    private LinearLayout linearLayoutService;
    private LinearLayout invoiceDetailComplementLayout;
    /**
     * Stays null when the activity is launched without extras; otherwise it is set once in
     * onCreate and reused for every presenter call, including network retries.
     */
    private Integer invoiceId;
    private ProgressDialog progressDialog;
    private Snackbar snackBarNetworkError;
    /**
     * Kept so the cancel action can be hidden after a cancel succeeds, or when the loaded invoice
     * is already canceled; null until onCreateOptionsMenu runs.
     */
    private MenuItem cancelInvoiceMenuItem;
    /**
     * Set to true by onCancelInvoiceSuccess and reported back to the caller in
     * closeDetailInvoiceActivity.
     */
    private boolean invoiceCanceled;
    /**
     * Alert dialog to select enterprise or user email to send invoice
     */
    private AlertDialog sendInvoiceByEmailDialog;
    /**
     * Null until fillViewWithInvoice runs, so the click handlers and sendInvoiceByEmail check it
     * before using it.
     */
    private Invoice invoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);

        progressDialog = new ProgressDialog(this);
        // Not cancelable by back or outside touch, so the user cannot dismiss it while a presenter
        // request is still running.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Built before any view lookups. getInvoiceById is only called at the end of onCreate,
        // after every field it may touch has been assigned.
        detailInvoicePresenter = new DetailInvoicePresenterImpl(this);

        textViewInvoiceId = findViewById(R.id.textViewInvoiceId);
        textViewDate = findViewById(R.id.textViewDate);

        imageViewProfile = findViewById(R.id.imageViewProfile);
        textViewProfileName = findViewById(R.id.textViewProfileName);
        textViewProfileRfc = findViewById(R.id.textViewProfileRfc);

        imageViewEnterprise = findViewById(R.id.imageViewEnterprise);
        textViewEnterpriseName = findViewById(R.id.textViewEnterpriseName);
        textViewEnterpriseRfc = findViewById(R.id.textViewEnterpriseRfc);

        textViewProductValue = findViewById(R.id.textViewProductValue);
        textViewServiceValue = findViewById(R.id.textViewServiceValue);
        textViewSubtotalValue = findViewById(R.id.textViewSubtotalValue);
        textViewTax16Value = findViewById(R.id.textViewTax16Value);
        textViewTotalValue = findViewById(R.id.textViewTotalValue);
        textViewInvoiceUseValue = findViewById(R.id.textViewInvoiceUseValue);
        textViewInvoiceStatusValue = findViewById(R.id.textViewInvoiceStatusValue);
        textViewInvoiceSerialName = findViewById(R.id.textViewInvoiceSerialName);
        textViewInvoiceSerialNameValue = findViewById(R.id.textViewInvoiceSerialNameValue);
        textViewComplementTotalValue = findViewById(R.id.textViewComplementTotalValue);
        textViewComplementTotalPaidValue = findViewById(R.id.textViewComplementTotalPaidValue);
        textViewComplementBalanceValue = findViewById(R.id.textViewComplementBalanceValue);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        linearLayoutProduct = findViewById(R.id.linearLayoutProduct);
        linearLayoutService = findViewById(R.id.linearLayoutService);

        LinearLayout invoiceDetailSaleLayout = findViewById(R.id.invoiceDetailSaleLayout);
        invoiceDetailSaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (invoice != null) {
                    // Null check keeps taps before the invoice has loaded from opening the sale
                    // screen with no id.
                    startInvoiceProductActivity(invoice.getInvoiceId());
                }
            }
        });

        invoiceDetailComplementLayout = findViewById(R.id.invoiceDetailComplement);
        // Hidden by default; fillViewWithInvoice shows it only for invoices whose payment method
        // is PPD.
        invoiceDetailComplementLayout.setVisibility(View.GONE);
        invoiceDetailComplementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (invoice != null) {
                    startInvoiceComplementActivity(invoice.getInvoiceId());
                }
            }
        });

        // Both rows start visible; fillViewWithInvoice hides one of them when that total is zero.
        linearLayoutProduct.setVisibility(View.VISIBLE);
        linearLayoutService.setVisibility(View.VISIBLE);

        /* Get invoice id from intent extras if exists */
        if (getIntent().getExtras() != null) {
            // Bundle.getInt returns 0 when extras exist but lack this key, so invoiceId is then 0
            // rather than null.
            invoiceId = getIntent().getExtras().getInt(INVOICE_ID_KEY);
        }

        detailInvoicePresenter.getInvoiceById(invoiceId);

        FirebaseAnalyticsUtils.logEvent(getContext(), "detail_invoice_section_open", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_invoice_detail, menu);

        cancelInvoiceMenuItem = menu.findItem(R.id.action_cancel_invoice);
        // The menu may be inflated after the invoice has loaded; this check and the matching one
        // in fillViewWithInvoice hide the cancel action whichever of the two runs first.
        if (invoice != null && invoice.getActive() == Constants.INVOICE_STATUS_CANCELED) {
            cancelInvoiceMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_send:
                sendInvoiceByEmail();
                return true;
            case R.id.action_cancel_invoice:
                cancelInvoice();
                return true;
            case android.R.id.home:
                closeDetailInvoiceActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showProgress(int resource) {
        // Skips showing when the activity is finishing, since showing a dialog on a closing window
        // can fail.
        if (!isFinishing()) {
            progressDialog.setMessage(getResources().getString(resource));
            progressDialog.show();
            // The progress view is looked up only after show(), because the dialog's content view
            // is created when it is first shown.
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress() {
        // Null check allows this to run from onDestroy even if onCreate failed before the dialog
        // was built.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showInvoiceErrorMsg(int resError) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(resError));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // Every dialog here is shown only while the activity is not finishing, so late presenter
        // callbacks do not open dialogs on a closing screen.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void fillViewWithInvoice(Invoice invoice) {
        // Stored first so the click handlers, the menu check and sendInvoiceByEmail can use it
        // once this method returns.
        this.invoice = invoice;
        SimpleDateFormat invoiceDateFormater = new SimpleDateFormat("dd/MM/yyyy");
        // Session credentials are passed to ImageUtils.getPicasso for both the profile and the
        // enterprise image loads.
        UserEnterprise userEnterprise = detailInvoicePresenter.getUserEnterpriseFromSession();

        textViewInvoiceId.setText(String.valueOf(invoice.getInvoiceNumber()));
        textViewDate.setText(invoiceDateFormater.format(invoice.getInvoiceDate()));
        // With no profile name, the RFC takes the name slot and the RFC row keeps its layout text.
        if (invoice.getProfileName() == null || invoice.getProfileName().isEmpty()) {
            textViewProfileName.setText(invoice.getProfileRfc());
        } else {
            textViewProfileName.setText(invoice.getProfileName());
            textViewProfileRfc.setText(invoice.getProfileRfc());
        }

        ImageUtils.getPicasso(userEnterprise.getEmail(), userEnterprise.getPassword(), this).load(ImageUtils.getImageProfileUrl(invoice.getProfileId()))
                .placeholder(R.drawable.ic_profile)
                .into(imageViewProfile);

        textViewEnterpriseName.setText(invoice.getEnterpriseName());
        textViewEnterpriseRfc.setText(invoice.getEnterpriseRfc());
        ImageUtils.getPicasso(userEnterprise.getEmail(), userEnterprise.getPassword(), this).load(ImageUtils.getEnterpriseImageUrl(invoice.getEnterpriseId()))
                .placeholder(R.drawable.ic_profile)
                .into(imageViewEnterprise);

        // Pattern "0.00" with HALF_UP always prints two decimals and no grouping, e.g. 1234.5
        // becomes "1234.50".
        DecimalFormat df = new DecimalFormat("0.00");
        df.setMinimumFractionDigits(2);
        df.setRoundingMode(RoundingMode.HALF_UP);

        double totalProducts = invoice.getTotalProducts();
        double totalServices = invoice.getTotalServices();
        // Only one row is hidden at a time. If both totals are 0, the first branch wins and the
        // services row shows "0.00" while products is hidden.
        if (totalProducts == 0) {
            linearLayoutProduct.setVisibility(View.GONE);
            linearLayoutService.setVisibility(View.VISIBLE);
            textViewServiceValue.setText(df.format(totalServices));
        }
        else if (totalServices == 0) {
            linearLayoutService.setVisibility(View.GONE);
            linearLayoutProduct.setVisibility(View.VISIBLE);
            textViewProductValue.setText(df.format(totalProducts));
        }
        else {
            linearLayoutProduct.setVisibility(View.VISIBLE);
            linearLayoutService.setVisibility(View.VISIBLE);
            textViewProductValue.setText(df.format(totalProducts));
            textViewServiceValue.setText(df.format(totalServices));
        }
        // Subtotal, tax and total are rounded to 2 decimals by NumberUtils and then formatted by
        // it, unlike the product and service rows, which use df.
        String subtotalStr = NumberUtils.formatNumber(NumberUtils.roundDecimals(2, invoice.getSubtotal()));
        String tax16Str = NumberUtils.formatNumber(NumberUtils.roundDecimals(2, invoice.getTotalTax()));
        String totalStr = NumberUtils.formatNumber(NumberUtils.roundDecimals(2, invoice.getTotal()));

        textViewSubtotalValue.setText(subtotalStr);
        textViewTax16Value.setText(tax16Str);
        textViewTotalValue.setText(totalStr);
        textViewInvoiceUseValue.setText(invoice.getInvoiceUseSAT().getDescription());

        // Pending-cancel invoices still read as active. A status matching neither branch leaves
        // the text from the layout unchanged.
        if (invoice.getActive() == Constants.INVOICE_STATUS_ACTIVE || invoice.getActive() == Constants.INVOICE_STATUS_PENDING_CANCEL) {
            textViewInvoiceStatusValue.setText(getContext().getString(R.string.status_invoice_active));
        } else if(invoice.getActive() == Constants.INVOICE_STATUS_CANCELED) {
            textViewInvoiceStatusValue.setText(getContext().getString(R.string.status_invoice_canceled));
        }

        // Without a serial name, both the label and its value are hidden, so no empty row is
        // shown.
        if(invoice.getSerialName() != null && !invoice.getSerialName().isEmpty()) {
            textViewInvoiceSerialNameValue.setText(invoice.getSerialName());
        } else {
            textViewInvoiceSerialName.setVisibility(View.GONE);
            textViewInvoiceSerialNameValue.setVisibility(View.GONE);
        }

        // The null check covers the case where the invoice arrives before the options menu has
        // been created.
        if (invoice.getActive() == Constants.INVOICE_STATUS_CANCELED && cancelInvoiceMenuItem != null) {
            cancelInvoiceMenuItem.setVisible(false);
        }

        /* Show invoice complements total values */
        if (invoice.getPaymentMethodSAT().getCode().equals(Constants.PAYMENT_METHOD_PPD)) {
            invoiceDetailComplementLayout.setVisibility(View.VISIBLE);
            int invoiceComplementsTotal = invoice.getNumberOfComplements();
            double total = invoice.getComplementsTotal();
            double balance = invoice.getTotal() - total;

            String totalPaid = NumberUtils.formatNumber(NumberUtils.roundDecimals(2, total));
            String balanceStr = NumberUtils.formatNumber(NumberUtils.roundDecimals(2, balance));

            textViewComplementTotalValue.setText(String.valueOf(invoiceComplementsTotal));
            textViewComplementTotalPaidValue.setText(totalPaid);
            textViewComplementBalanceValue.setText(balanceStr);
        }
    }

    @Override
    public void onNetworkConnectionError() {
        // LENGTH_INDEFINITE keeps the message up until the user taps the action, which dismisses
        // it and repeats the same getInvoiceById request.
        snackBarNetworkError = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.network_connect), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackBarNetworkError.dismiss();
                        detailInvoicePresenter.getInvoiceById(invoiceId);
                    }
                });

        if(!isFinishing()) {
            snackBarNetworkError.show();
        }
    }

    @Override
    public void onSendInvoiceByEmailSuccess() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.send_invoice_by_email_success_title));
        alertDialog.setMessage(getResources().getString(R.string.send_invoice_by_email_success));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if(!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onCancelInvoiceSuccess(int isActive) {
        // Set regardless of isActive, so the result returned to the caller reports a cancel
        // whenever this callback ran.
        invoiceCanceled = true;

        /* Check if invoice is canceled to change the invoice status */
        if(isActive == 0) {
            textViewInvoiceStatusValue.setText(getContext().getString(R.string.status_invoice_canceled));
        }

        if (invoice != null) {
            // Keeping the stored invoice in step means a later onCreateOptionsMenu check sees the
            // new status.
            invoice.setActive(isActive);
        }
        cancelInvoiceMenuItem.setVisible(false);

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.cancel_invoice_success_title));
        alertDialog.setMessage(getResources().getString(R.string.cancel_invoice_success));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if(!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Start {@link DetailSaleActivity} to show buy data of this invoice
     *
     * @param invoiceId invoice id to show buy data
     */
    private void startInvoiceProductActivity(Integer invoiceId) {
        Intent intent = new Intent(this, DetailSaleActivity.class);
        // Passes the id under the literal key "invoiceId", the same value as INVOICE_ID_KEY.
        intent.putExtra("invoiceId", invoiceId);
        startActivity(intent);
    }

    /**
     * Start {@link InvoiceComplementActivity} to show list of all invoice
     * complements
     *
     * @param invoiceId invoice id to show complement list.
     */
    private void startInvoiceComplementActivity(Integer invoiceId) {
        Intent intent = new Intent(this, InvoiceComplementActivity.class);
        // The complement screen receives the id under "invoiceParentId", not INVOICE_ID_KEY.
        intent.putExtra("invoiceParentId", invoiceId);
        startActivity(intent);
    }

    /**
     * Send this invoice by email to client or to enterprise by email
     */
    private void sendInvoiceByEmail() {
        // Does nothing until the invoice has loaded, because the choices are built from its
        // profile email.
        if (invoice == null) {
            return;
        }
        UserEnterprise userEnterprise = detailInvoicePresenter.getUserEnterpriseFromSession();
        final CharSequence[] emails;

        // Case-insensitive comparison avoids listing the same address twice. If the client email
        // equals the session user's, the list has two entries (client, other); otherwise three
        // (client, user, other).
        if(invoice.getProfileEmail().toLowerCase().equals(userEnterprise.getEmail().toLowerCase())) {
            emails = new CharSequence[]{invoice.getProfileEmail().toLowerCase(),
                    getContext().getResources().getString(R.string.send_invoice_by_email_other)};
        } else {
            emails = new CharSequence[]{invoice.getProfileEmail().toLowerCase(),
                    userEnterprise.getEmail().toLowerCase(),
                    getContext().getResources().getString(R.string.send_invoice_by_email_other)};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(emails, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position of the selected item
                if (which == emails.length - 1) {
                    showSendToOtherEmailDialog();
                } else {
                    // Sends using the invoiceId field, not the id stored in the invoice object.
                    detailInvoicePresenter.sendInvoiceByEmail(invoiceId, emails[which].toString());
                }

                // The listener is attached before the dialog exists, so it reaches the dialog
                // through the field assigned just below.
                if (sendInvoiceByEmailDialog != null) {
                    sendInvoiceByEmailDialog.dismiss();
                }
            }
        });

        sendInvoiceByEmailDialog = builder.create();
        sendInvoiceByEmailDialog.setTitle(R.string.send_invoice_by_email_alert_title);
        sendInvoiceByEmailDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendInvoiceByEmailDialog.dismiss();
            }
        });

        if(!isFinishing()) {
            sendInvoiceByEmailDialog.show();
        }
    }

    private void showSendToOtherEmailDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.send_invoice_by_email_alert_title);

        // Inflated with a null parent because the dialog, not a view hierarchy, hosts the email
        // field.
        View view = getLayoutInflater().inflate(R.layout.edit_text_email, null);
        alertDialog.setView(view);

        final TextInputEditText editTextEmail = view.findViewById(R.id.editTextEmail);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.send_invoice_by_email_alert_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String email = editTextEmail.getText().toString();
                // When the email is invalid, isValidEmail has already shown an error dialog and
                // nothing is sent.
                if (isValidEmail(email)) {
                    detailInvoicePresenter.sendInvoiceByEmail(invoiceId, editTextEmail.getText().toString());
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Ask for confirmation and cancel this invoice
     */
    private void cancelInvoice() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getResources().getString(R.string.cancel_invoice_message));
        alertDialog.setTitle(R.string.cancel_invoice_title);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses before calling the presenter, so the presenter's progress dialog does
                // not stack over the confirmation.
                alertDialog.dismiss();
                detailInvoicePresenter.cancelInvoice(invoiceId);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Return context of this activity
     *
     * @return context of the activity
     */
    @Override
    public Context getContext() {
        // Returns the application context rather than the activity, so callers get a context not
        // tied to this screen's lifecycle.
        return getApplicationContext();
    }

    /**
     * Reached from the toolbar home action; RESULT_OK always carries the id and the cancel flag,
     * even when nothing was canceled.
     */
    public void closeDetailInvoiceActivity() {
        Intent intentResult = new Intent();
        intentResult.putExtra(INVOICE_ID_KEY, invoiceId);
        intentResult.putExtra(INVOICE_CANCELED_KEY, invoiceCanceled);
        setResult(RESULT_OK, intentResult);
        finish();
    }

    private boolean isValidEmail(String email) {
        // Whitespace-only input counts as empty. The pattern check that follows runs on the
        // untrimmed text.
        if (TextUtils.isEmpty(email.trim())) {
            showInvoiceErrorMsg(R.string.empty_email_error);
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showInvoiceErrorMsg(R.string.invalid_email_error);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog still showing when the activity is destroyed, so it is not
        // left attached to a destroyed window.
        hideProgress();
    }
}
