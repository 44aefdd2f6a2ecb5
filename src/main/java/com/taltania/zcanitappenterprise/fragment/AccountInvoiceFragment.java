/*
 * Shows an enterprise account's invoice balance on one tab. On view creation it reads the
 * logged-in user from the session through the presenter and requests that enterprise's invoice
 * info. The presenter then calls back through the AccountInvoiceView methods to switch loading
 * states, report errors or fill in the counts. A network failure creates an indefinite snackbar
 * whose action repeats the same request; it is shown only while this fragment's tab is selected,
 * or later when the fragment becomes visible. Buying invoices opens a separate activity, and an OK
 * result adds the bought quantity to the remaining count held here.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.activity.BuyInvoicesActivity;
import com.taltania.zcanitappenterprise.model.AccountInvoicesInfo;
import com.taltania.zcanitappenterprise.model.Subscription;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.AccountInvoicePresenter;
import com.taltania.zcanitappenterprise.presenter.AccountInvoicePresenterImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AccountInvoiceFragment extends Fragment implements AccountInvoiceView {

    /**
     * Bundle key for this fragment's tab position; the stored position is compared with the
     * TabLayout's selected tab before the network-error snackbar is shown.
     */
    private static final String ARG_TAB_POSITION = "tabPositionParam";

    /**
     * Passed to startActivityForResult and checked again in onActivityResult to recognise the
     * purchase result.
     */
    public final static int REQ_BUY_INVOICES_CODE = 1;

    /**
     * Held only in a field, never in the arguments Bundle, so a fragment the system recreates has
     * it null; the snackbar check in onNetworkConnectionError then skips showing.
     */
    private TabLayout tabLayout;
    private Integer tabPositionParam;
    private ProgressDialog progressDialog;
    private AccountInvoicePresenter accountInvoicePresenter;
    private CoordinatorLayout accountInvoiceLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * A non-null value means a failed load that has been neither retried nor followed by a
     * successful load; setUserVisibleHint shows it again when the tab becomes visible.
     */
    private Snackbar snackBarNetworkError;
    private LinearLayout progressBarLayout;
    private TextView textViewRemainingInvoiceValue;
    private TextView textViewUsedForSignValue;
    private TextView textViewUsedForCancelValue;
    private TextView textViewIssuedInvoiceValue;
    private TextView textViewSubscriptionEndDate;
    /**
     * Last "available" value from the server, kept so a purchase result can be added to it without
     * reloading; it is null when the key was missing.
     */
    private Integer remainingInvoiceValue;
    private UserEnterprise userEnterprise;
    /**
     * Subscription from the last load; when non-null, the remaining-invoice field shows a
     * subscription message and end date instead of a number.
     */
    private Subscription subscription;

    /**
     * The position goes into the arguments Bundle, but the TabLayout is set directly on the
     * instance.
     */
    public static AccountInvoiceFragment newInstance(TabLayout tabLayout, Integer tabPositionParam) {
        AccountInvoiceFragment fragment = new AccountInvoiceFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_TAB_POSITION, tabPositionParam);

        fragment.setTabLayout(tabLayout);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null if the fragment was built without the factory, and tabPositionParam
        // then stays null.
        if (getArguments() != null) {
            tabPositionParam = getArguments().getInt(ARG_TAB_POSITION);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_invoice, container, false);

        // A fresh presenter is built on each onCreateView, with this fragment as its view
        // callback.
        accountInvoicePresenter = new AccountInvoicePresenterImpl(this);
        progressDialog = new ProgressDialog(getActivity());

        // Back and outside taps can't dismiss the dialog, so only hideProgressDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        accountInvoiceLayout = view.findViewById(R.id.accountInvoiceLayout);
        progressBarLayout = view.findViewById(R.id.progressBarLayout);
        textViewRemainingInvoiceValue = view.findViewById(R.id.textViewRemainingInvoiceValue);
        textViewSubscriptionEndDate = view.findViewById(R.id.textViewSubscriptionEndDate);
        textViewUsedForSignValue = view.findViewById(R.id.textViewUsedForSignValue);
        textViewUsedForCancelValue = view.findViewById(R.id.textViewUsedForCancelValue);
        textViewIssuedInvoiceValue = view.findViewById(R.id.textViewIssuedInvoiceValue);

        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);

        // The session user must have an enterprise and a role. The request starts before the view
        // is returned, after every field the callbacks touch has been looked up.
        userEnterprise = accountInvoicePresenter.getUserEnterpriseFromSession();
        accountInvoicePresenter.getAccountInvoicesInfo(userEnterprise.getEnterprise().getEnterpriseId());

        FloatingActionButton buyInvoices = view.findViewById(R.id.fabBuyInvoices);

        // Only users with role 4 may buy invoices
        if (userEnterprise.getRole().getRoleId() != 4) {
            buyInvoices.hide();
        }

        buyInvoices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBuyInvoiceActivity();
            }
        });

        return view;
    }

    private void startBuyInvoiceActivity() {
        Intent buyInvoiceIntent = new Intent(getActivity(), BuyInvoicesActivity.class);

        startActivityForResult(buyInvoiceIntent, REQ_BUY_INVOICES_CODE);
    }

    @Override
    public void showProgress() {
        accountInvoiceLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        accountInvoiceLayout.setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void showProgressDialog(int message) {
        // Skipped while the fragment is being removed. The dialog's spinner is looked up after
        // show(), because the dialog builds its views when it is first shown.
        if (!isRemoving()) {
            progressDialog.setMessage(getResources().getString(message));
            progressDialog.show();

            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.primary),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgressDialog() {
        // Also called from onDestroyView, so it must tolerate a dialog that was never shown or a
        // fragment already detached.
        if (progressDialog != null && progressDialog.isShowing() && getActivity() != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMsg(int messageError) {
        // With no activity attached, no dialog can be built.
        if (getActivity() == null) {
            return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(messageError));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                alertDialog.dismiss();
            }
        });

        // The dialog is built either way but is shown only if the fragment isn't being removed.
        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    @Override
    public void fillViewWithAccountInvoicesInfo(AccountInvoicesInfo accountInvoicesInfo) {
        // A successful load drops any pending network snackbar, so setUserVisibleHint won't show
        // it again.
        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;

        Map<String, Integer> invoicesInfo = accountInvoicesInfo.getInvoicesInfo();
        subscription = accountInvoicesInfo.getSubscription();

        // Any of these keys may be absent from the map, which gives null.
        Integer availableInvoices = invoicesInfo.get("available");
        Integer activeInvoices = invoicesInfo.get("active");
        Integer cancelledInvoices = invoicesInfo.get("cancelled");
        Integer usedInvoices = invoicesInfo.get("used");

        int activeInvoicesInt = 0;
        int cancelledInvoicesInt = 0;

        // Fallback text used when a count is missing or negative.
        String message = "0";

        if (subscription == null) {
            textViewRemainingInvoiceValue.setText(availableInvoices != null && availableInvoices >= 0 ? availableInvoices.toString() : message);
        } else {
            textViewRemainingInvoiceValue.setText(R.string.subscription_message);
            textViewSubscriptionEndDate.setVisibility(View.VISIBLE);
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            textViewSubscriptionEndDate.setText(format.format(subscription.getEndDate()));
        }

        if (activeInvoices != null && activeInvoices >= 0) {
            activeInvoicesInt = activeInvoices;
        }

        if (cancelledInvoices != null && cancelledInvoices >= 0) {
            cancelledInvoicesInt = cancelledInvoices;
        }

        // Example: active 7 and cancelled 2 give 9 used for signing, and 2 is shown as used for
        // cancelling. A missing or negative entry counts as 0.
        int invoicesUsedForSign = activeInvoicesInt + cancelledInvoicesInt;

        textViewUsedForSignValue.setText(String.valueOf(invoicesUsedForSign));
        textViewUsedForCancelValue.setText(String.valueOf(cancelledInvoicesInt));
        textViewIssuedInvoiceValue.setText(usedInvoices != null && usedInvoices >= 0 ? usedInvoices.toString() : message);

        // Stored raw, so unlike the displayed text it may be null or negative.
        remainingInvoiceValue = invoicesInfo.get("available");
    }

    @Override
    public void onNetworkConnectionError() {
        // Resources and the snackbar need an attached fragment.
        if (getActivity() != null && isAdded()) {
            snackBarNetworkError = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getResources().getString(R.string.network_connect), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry action drops the snackbar before asking again, so a new
                            // failure creates a fresh one.
                            snackBarNetworkError.dismiss();
                            snackBarNetworkError = null;
                            accountInvoicePresenter.getAccountInvoicesInfo(userEnterprise.getEnterprise().getEnterpriseId());
                        }
                    });

            // If this tab isn't selected, the snackbar is kept unshown for setUserVisibleHint.
            if (tabLayout != null && tabLayout.getSelectedTabPosition() == tabPositionParam && !isRemoving()) {
                snackBarNetworkError.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Shows a network error that was deferred because this tab wasn't selected when the
        // failure arrived.
        if (isVisibleToUser && getView() != null && snackBarNetworkError != null && !isRemoving()) {
            snackBarNetworkError.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_BUY_INVOICES_CODE) {
                // The result is used only when resultCode is RESULT_OK and requestCode is
                // REQ_BUY_INVOICES_CODE.
                if (data.getExtras() != null) {
                    // The bought amount arrives as a Serializable Integer under
                    // "INVOICE_QUANTITY".
                    Integer invoiceQuantity = (Integer) data.getExtras().getSerializable("INVOICE_QUANTITY");
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

                    if (invoiceQuantity != null) {
                        Date today = new Date();

                        // Both branches add the quantity: remaining 10 plus 5 bought gives 15, and
                        // a null remaining counts as 0. While the subscription has not ended
                        // (today is before or equal to its end date), the text shows the
                        // subscription message; otherwise it shows the new count.
                        if (subscription != null && (today.before(subscription.getEndDate()) || today.equals(subscription.getEndDate()))) {
                            remainingInvoiceValue = (remainingInvoiceValue != null ? remainingInvoiceValue : 0) + invoiceQuantity;
                            textViewSubscriptionEndDate.setVisibility(View.VISIBLE);
                            textViewRemainingInvoiceValue.setText(R.string.subscription_message);
                            textViewSubscriptionEndDate.setText(format.format(subscription.getEndDate()));
                        } else {
                            remainingInvoiceValue = (remainingInvoiceValue != null ? remainingInvoiceValue : 0) + invoiceQuantity;
                            textViewRemainingInvoiceValue.setText(String.valueOf(remainingInvoiceValue));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the progress dialog when the view goes away, so the dialog doesn't stay on
        // screen.
        this.hideProgressDialog();
    }

}
