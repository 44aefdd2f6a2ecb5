/*
 * Shows one tab's paged, searchable list of invoices and acts as the view that
 * StatusInvoicePresenter reports back to. The fragment starts requests through the presenter
 * (active or cancelled invoices, looked up by an RFC string or a numeric enterprise id), and the
 * presenter answers through showProgress, fillViewWithInvoice, the network error callbacks and the
 * cancel or email result callbacks. The fragment owns the `invoices` list and hands that same list
 * to StatusInvoiceAdapter; paging adds a null placeholder row, which must be removed when the next
 * page or an error arrives. A long press opens an action mode for cancelling or emailing the
 * selected invoice. Errors and the retry snackbar appear only while this fragment's tab is
 * selected; otherwise they are kept and replayed later.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.activity.DetailInvoiceActivity;
import com.taltania.zcanitappenterprise.activity.InvoiceActivity;
import com.taltania.zcanitappenterprise.activity.MainActivity;
import com.taltania.zcanitappenterprise.adapter.StatusInvoiceAdapter;
import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.StatusInvoicePresenter;
import com.taltania.zcanitappenterprise.presenter.StatusInvoicePresenterImpl;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as the presenter's view, the search listener, the pull-to-refresh listener
 * and the adapter's item listener, so all of these callbacks share the fields below.
 */
public class StatusInvoiceFragment extends Fragment implements StatusInvoiceView,
        SearchView.OnQueryTextListener,
        SwipeRefreshLayout.OnRefreshListener,
        StatusInvoiceAdapter.StatusInvoiceListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate; the tab position is later
     * compared with the TabLayout's selected tab to decide whether errors may be shown.
     */
    private static final String ARG_INVOICE_TYPE_PARAM = "invoiceTypeParam";
    private static final String ARG_GET_BY_PARAM = "getByParam";
    private static final String ARG_ID_RFC_PARAM = "idRfcParam";
    private static final String ARG_TAB_POSITION = "tabPositionParam";

    /**
     * Request code passed to startActivityForResult so that onActivityResult only acts on results
     * coming back from DetailInvoiceActivity.
     */
    private static final int DETAIL_INVOICE_REQ = 1;

    private LinearLayoutManager mLayoutManager;
    private LinearLayout statusInvoiceEmptyLayout;
    /**
     * The adapter holds this same instance, so the list is changed in place and never reassigned;
     * a null entry is the loading row added by onLoadMore.
     */
    private List<Invoice> invoices = new ArrayList<>();
    private CoordinatorLayout coordinatorLayout;
    private CoordinatorLayout statusInvoiceLayout;
    /**
     * 1 selects the active-invoice queries; fillView and searchInvoices treat any other value as
     * cancelled, while onLoadMore branches only on 1 and 0.
     */
    private Integer invoiceTypeParam;
    private Integer tabPositionParam;
    private LinearLayout progressBarLayout;
    private StatusInvoiceAdapter statusInvoiceAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StatusInvoicePresenter statusInvoicePresenter;
    /**
     * 0 sends idRfcParam as a string; other values parse it with Integer.parseInt, so idRfcParam
     * must then hold an integer or a NumberFormatException is thrown.
     */
    private Integer getByParam;
    private String idRfcParam;
    /**
     * Retry snackbar kept so that setUserVisibleHint can show it again when the tab becomes
     * visible; null means no network error is pending.
     */
    private Snackbar snackBarNetworkError;
    /**
     * Debounces search typing; onQueryTextChange cancels and reposts its runnable on each change.
     */
    private Handler onQueryTextChangeHandler;
    private ProgressDialog progressDialog;
    /**
     * Set when the search view expands so that the first query or refresh event after opening is
     * swallowed instead of starting a reload.
     */
    private boolean isSearchViewJustOpen;
    /**
     * Lets onRefresh tell apart a pull while searching (repeat the search) from a normal pull
     * (reload the list).
     */
    private boolean isSearchViewOpen;
    private TabLayout tabLayout;
    /**
     * String resource id of the last error, kept while another tab is selected so tabSelected can
     * show it; cleared when the user accepts the dialog or when data loads.
     */
    private Integer messageError;
    private UserEnterprise userEnterprise;
    private AlertDialog sendInvoiceByEmailDialog;
    private StatusInvoiceFragmentListener listener;
    private boolean multiSelect = false;
    /**
     * Keyed by invoice id; multiSelect keeps at most one entry in it.
     */
    private Map<Integer, Invoice> selectedItems = new HashMap<>();
    private ActionMode actionMode;
    private ActionMode.Callback actionModeCallBack;
    private MenuItem cancelInvoiceMenuItem;
    /**
     * Current query text, passed to fillView and onLoadMore so that refreshes and extra pages stay
     * within the search; collapsing the search view resets it to "".
     */
    private String searchValue = "";
    /**
     * Used only to start the support action mode on a long press.
     */
    private AppCompatActivity parentActivity;

    public interface StatusInvoiceFragmentListener {
        /**
         * Receives the id of each invoice this fragment learns was canceled, either from the
         * presenter's cancel success or from the detail screen's result.
         */
        void onInvoiceCanceled(Integer invoiceId);
    }

    public StatusInvoiceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment StatusInvoiceFragment.
     */
    public static StatusInvoiceFragment newInstance(Integer invoiceTypeParam,
                                                    Integer getByParam,
                                                    String idRfcParam,
                                                    TabLayout tabLayout,
                                                    Integer tabPosition,
                                                    StatusInvoiceFragmentListener listener) {
        // Only the four values are put in the Bundle; the TabLayout and listener go into fields
        // through setters, so they are not part of the arguments a recreated fragment gets back.
        // Passing a null Integer for an int argument throws on unboxing.
        StatusInvoiceFragment fragment = new StatusInvoiceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INVOICE_TYPE_PARAM, invoiceTypeParam);
        args.putInt(ARG_GET_BY_PARAM, getByParam);
        args.putString(ARG_ID_RFC_PARAM, idRfcParam);
        args.putInt(ARG_TAB_POSITION, tabPosition);

        fragment.setTabLayout(tabLayout);
        fragment.setArguments(args);
        fragment.setStatusInvoiceFragmentListener(listener);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, which selects the cancelled and by-RFC
        // branches.
        if (getArguments() != null) {
            invoiceTypeParam = getArguments().getInt(ARG_INVOICE_TYPE_PARAM);
            getByParam = getArguments().getInt(ARG_GET_BY_PARAM);
            idRfcParam = getArguments().getString(ARG_ID_RFC_PARAM);
            tabPositionParam = getArguments().getInt(ARG_TAB_POSITION);
        }

        /** initialize fields */
        statusInvoicePresenter = new StatusInvoicePresenterImpl(this);

        // Without this call onCreateOptionsMenu is never invoked, and the search item would never
        // be wired.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invoice_status, container, false);

        // The dialog cannot be dismissed by the user; it is closed only through
        // hideProgressDialog, which onDestroyView also calls.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setVisibility(View.VISIBLE);
        // Fixed size and a 20-row view cache lower rebinding cost while rows are added and removed
        // during paging.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter gets the shared list, the session user, this fragment as its listener, the
        // RecyclerView and 5, the same literal used as the first page size in initView(5) and as
        // the step in onLoadMore.
        userEnterprise = statusInvoicePresenter.getUserEnterpriseFromSession();
        statusInvoiceAdapter = new StatusInvoiceAdapter(getActivity(), invoices, userEnterprise, this, recyclerView, 5);
        recyclerView.setAdapter(statusInvoiceAdapter);

        if (getActivity() != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        statusInvoiceLayout = view.findViewById(R.id.statusInvoiceLayout);
        statusInvoiceEmptyLayout = view.findViewById(R.id.statusInvoiceEmptyLayout);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        progressBarLayout = view.findViewById(R.id.progressBarLayout);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary);

        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);

        // The menu actions work on selectedItems; onDestroyActionMode resets the selection whether
        // the user closes the bar or closeActionMode finishes it.
        actionModeCallBack = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_invoice_list_action_mode, menu);
                // Kept so multiSelect can hide the cancel action according to the status of the
                // selected invoice.
                cancelInvoiceMenuItem = menu.findItem(R.id.action_cancel_invoice);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the action mode that the menu was not changed here.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_cancel_invoice:
                        // A separate confirmation dialog opens for each selected invoice; the mode
                        // is closed later, in onCancelInvoiceSuccess.
                        for (Map.Entry<Integer, Invoice> entry : selectedItems.entrySet()) {
                            cancelInvoice(entry.getValue());
                        }
                        break;
                    case R.id.action_send:
                        for (Map.Entry<Integer, Invoice> entry : selectedItems.entrySet()) {
                            sendInvoiceByEmail(entry.getValue());
                        }
                        break;
                }
                // Returning false reports the click as unhandled, so the action mode stays open
                // after either action.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                clearActionModeValues();
            }
        };

        // Any host other than MainActivity is cast to InvoiceActivity, so the fragment must be
        // hosted by one of these two or the cast throws ClassCastException.
        if (getActivity() instanceof MainActivity) {
            parentActivity = (MainActivity) getActivity();
        } else {
            parentActivity = (InvoiceActivity) getActivity();
        }

        // Created on the main thread here, so the delayed search runnables run on the UI thread
        // and can touch views.
        onQueryTextChangeHandler = new Handler();

        // Loads the first 5 invoices with the current searchValue, which is empty on first
        // creation.
        initView(5);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        // The menu is not inflated here; it must already contain action_search, or searchItem is
        // null and the next call throws.
        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) searchItem.getActionView();

        // search_src_text is the id of SearchView's inner text field in AppCompat, which is how
        // the hint can be set.
        EditText editText = searchView.findViewById(R.id.search_src_text);

        editText.setHint(getResources().getString(R.string.hint_search));

        searchItem.setVisible(true);

        searchView.setOnQueryTextListener(this);

        //For doing action when search is expanded and collapsed
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // Hiding the tabs while searching keeps the search tied to this tab's list; the
                // flag makes the first query callback after expanding a no-op.
                tabLayout.setVisibility(View.GONE);
                isSearchViewJustOpen = true;
                isSearchViewOpen = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                tabLayout.setVisibility(View.VISIBLE);
                isSearchViewJustOpen = false;
                isSearchViewOpen = false;
                // Resetting searchValue makes later refreshes and pages unfiltered, but collapsing
                // does not reload the list by itself.
                searchValue = "";
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void showProgress() {
        // Both layouts are hidden here, and hideProgress only hides the spinner, so a later
        // fillViewWithInvoice or shouldShowEmptyLayout call is what makes a layout visible again.
        statusInvoiceLayout.setVisibility(View.GONE);
        statusInvoiceEmptyLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgressDialog(int message) {
        progressDialog.setMessage(getResources().getString(message));
        progressDialog.show();

        // The dialog's progress view is looked up only after show(), since the dialog's content is
        // built when it is first shown.
        ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void hideProgress() {

        progressBarLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {

            // Dismissing only while attached avoids touching a dialog whose fragment has already
            // been detached.
            if (isAdded()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showErrorMsg(int msgRes) {

        // Stored before the tab check so that an error raised on a hidden tab is not lost;
        // tabSelected replays it.
        messageError = msgRes;

        if (tabLayout != null) {
            // tabPositionParam is unboxed for this compare; with no TabLayout set, the error is
            // always shown.
            if (tabLayout.getSelectedTabPosition() != tabPositionParam) {
                return;
            }
        }

        showErrorDialog(msgRes);
    }

    private void showErrorDialog(int msgRes) {
        if (getActivity() == null) {
            return;
        }

        // Reveals the list or the empty layout again, since showProgress hid both.
        shouldShowEmptyLayout();

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(msgRes));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        messageError = null;
                    }
                });

        // No dialog is shown while the fragment is being removed.
        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    @Override
    public void fillViewWithInvoice(Invoice[] invoices) {
        // Any successful load clears the pending retry snackbar and the remembered error.
        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;
        messageError = null;

        // In a paging load the last element is the null placeholder; for example, with 5 invoices
        // plus the placeholder (6 items) it removes index 5, reports removal at position 5, then
        // appends the new page, giving 10 rows.
        if (statusInvoiceAdapter.isLoadingMore()) {
            // remove loading view
            this.invoices.remove(this.invoices.size() - 1);
            statusInvoiceAdapter.notifyItemRemoved(this.invoices.size());

            // add downloaded data
            this.invoices.addAll(Arrays.asList(invoices));
            statusInvoiceAdapter.notifyDataSetChanged();

            statusInvoiceAdapter.setLoadingMore(false);
        } else {
            // A fresh load replaces the whole list; a null or empty array clears it and shows the
            // empty layout.
            if (invoices != null && invoices.length > 0) {
                this.invoices.clear();
                this.invoices.addAll(Arrays.asList(invoices));
                statusInvoiceAdapter.notifyDataSetChanged();

                hideEmptyLayout();
            } else {
                this.invoices.clear();
                statusInvoiceAdapter.notifyDataSetChanged();

                showEmptyLayout();
            }
        }
    }

    @Override
    public void onNetworkConnectionError() {
        // Removes the placeholder on failure as well, and resets the loading flag so a later
        // scroll can trigger onLoadMore again.
        if (statusInvoiceAdapter.isLoadingMore()) {
            // remove loading view
            invoices.remove(invoices.size() - 1);
            statusInvoiceAdapter.notifyItemRemoved(invoices.size());
            statusInvoiceAdapter.setLoadingMore(false);
        }
        shouldShowEmptyLayout();

        if (getActivity() != null && isAdded()) {
            snackBarNetworkError = Snackbar.make(coordinatorLayout,
                    getResources().getString(R.string.network_error),
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(getResources().getString(R.string.network_connect),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Retry reloads from the start with at least 15 rows, or with
                                    // the current count when larger: 23 loaded rows reload 23,
                                    // while 8 reload 15.
                                    int totalItems = 15;
                                    if (mLayoutManager != null) {
                                        if (mLayoutManager.getItemCount() > 15) {
                                            totalItems = mLayoutManager.getItemCount();
                                        }
                                    }

                                    showProgress();

                                    snackBarNetworkError.dismiss();
                                    snackBarNetworkError = null;

                                    initView(totalItems);
                                }
                            });

            // The snackbar is always built but shown only when this fragment's tab is selected;
            // otherwise setUserVisibleHint shows it later. With no TabLayout set it is never shown
            // here.
            if (tabLayout != null) {
                if (tabLayout.getSelectedTabPosition() == tabPositionParam) {
                    if(!isRemoving()) {
                        snackBarNetworkError.show();
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkConnectionErrorMessage() {
        // A short notice with no retry action, unlike onNetworkConnectionError.
        Snackbar snackbar = Snackbar.make(coordinatorLayout,
                getResources().getString(R.string.network_error),
                Snackbar.LENGTH_LONG);

        if(!isRemoving()) {
            snackbar.show();
        }
    }

    /**
     * Dialog to select email where send invoice
     *
     * @param invoice invoice object
     */
    public void sendInvoiceByEmail(final Invoice invoice) {
        if (getActivity() == null) {
            return;
        }

        // The invoice's profile email always comes first; the user's email is added only when it
        // differs ignoring case, and the "other" entry is always last. If both are the same, the
        // list has 2 entries; if they differ, it has 3.
        final CharSequence[] emails;
        if (invoice.getProfileEmail().toLowerCase().equals(userEnterprise.getEmail().toLowerCase())) {
            emails = new CharSequence[]{
                    invoice.getProfileEmail().toLowerCase(),
                    getResources().getString(R.string.send_invoice_by_email_other)
            };
        } else {
            emails = new CharSequence[]{
                    invoice.getProfileEmail().toLowerCase(),
                    userEnterprise.getEmail().toLowerCase(),
                    getResources().getString(R.string.send_invoice_by_email_other)
            };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(emails, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The last index opens the free-text address dialog; any other index sends to the
                // lowercased address shown.
                if (which == emails.length - 1) {
                    showSendToOtherEmailDialog(invoice.getInvoiceId());
                } else {
                    statusInvoicePresenter.sendInvoiceByEmail(invoice.getInvoiceId(), emails[which].toString());
                }

                if (sendInvoiceByEmailDialog != null) {
                    sendInvoiceByEmailDialog.dismiss();
                }
            }
        });

        // Kept in a field so that the item click listener and the cancel button can dismiss it.
        sendInvoiceByEmailDialog = builder.create();
        sendInvoiceByEmailDialog.setTitle(R.string.send_invoice_by_email_alert_title);
        sendInvoiceByEmailDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendInvoiceByEmailDialog.dismiss();
            }
        });

        if(!isRemoving()) {
            sendInvoiceByEmailDialog.show();
        }
    }

    @Override
    public void onSendInvoiceByEmailSuccess(int message) {

        if (getActivity() == null) {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        alertDialog.setTitle(getResources().getString(R.string.send_invoice_by_email_success_title));
        alertDialog.setMessage(getResources().getString(message));


        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // searchValue is updated even when the submit is swallowed, so a later refresh uses this
        // text.
        searchValue = s;

        if (isSearchViewJustOpen) {
            isSearchViewJustOpen = false;
            return false;
        }

        showProgress();
        searchInvoices(s);

        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        searchValue = newText;
        // Each change cancels any pending search and schedules a new one, so only the last text
        // typed within the delay reaches the presenter.
        onQueryTextChangeHandler.removeCallbacksAndMessages(null);
        onQueryTextChangeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first change after the search view opens consumes the flag instead of
                // loading.
                if (isSearchViewJustOpen) {
                    isSearchViewJustOpen = false;
                    return;
                }
                showProgress();
                searchInvoices(newText);
            }
        }, Constants.QUERY_TEXT_CHANGE_DELAY_MILLIS);

        return false;
    }

    @Override
    public void onRefresh() {
        // While searching, a pull repeats the current query from the first page; right after
        // opening, it only stops the spinner. Otherwise it reloads the first 5 rows with
        // searchValue, which collapsing resets to "".
        if (isSearchViewOpen) {
            if (isSearchViewJustOpen) {
                isSearchViewJustOpen = false;
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            searchInvoices(searchValue);
        } else {
            fillView(5);
        }
    }

    public void setTabLayout(TabLayout tabLayout) {
        // Set by newInstance; null leaves errors always shown and the retry snackbar never shown
        // from onNetworkConnectionError.
        this.tabLayout = tabLayout;
    }

    public void setStatusInvoiceFragmentListener(StatusInvoiceFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCancelInvoiceSuccess(final int invoiceId) {
        if (getActivity() == null) {
            return;
        }

        // The action mode is closed first so the selection no longer refers to the invoice about
        // to be removed; the listener must be set, since it is called without a null check.
        closeActionMode();

        listener.onInvoiceCanceled(invoiceId);

        removeInvoiceItem(invoiceId);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        alertDialog.setTitle(getResources().getString(R.string.cancel_invoice_success_title));
        alertDialog.setMessage(getResources().getString(R.string.cancel_invoice_success));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    @Override
    public void pendingCancelInvoiceSuccess(final int invoiceId) {
        if (getActivity() == null) {
            return;
        }

        // Only the first invoice with a matching id gets the value 2 for active, and the whole
        // list is redrawn.
        for (int i = 0; i < invoices.size(); i++) {
            if (invoices.get(i).getInvoiceId() == invoiceId) {
                invoices.get(i).setActive(2);
                statusInvoiceAdapter.notifyDataSetChanged();
                break;
            }
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        alertDialog.setTitle(getResources().getString(R.string.pending_cancel_invoice_success_title));
        alertDialog.setMessage(getResources().getString(R.string.pending_cancel_invoice_success));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null once the fragment is detached.
        return getActivity();
    }

    public void initView(final int totalItems) {

        // The spinner replaces both layouts until the presenter answers.
        showProgress();
        fillView(totalItems);
    }

    private void fillView(final int totalItems) {
        // Always starts at offset 0 with totalItems as the last argument, whereas onLoadMore
        // passes the current count and the count plus 5.
        if (invoiceTypeParam == 1) {
            if (getByParam == 0) {
                statusInvoicePresenter.getAllActiveInvoicesByRfc(idRfcParam, searchValue, 0, totalItems);
            } else {
                statusInvoicePresenter.getAllActiveInvoicesByEnterpriseId(Integer.parseInt(idRfcParam), searchValue, 0, totalItems);
            }
        } else {
            if (getByParam == 0) {
                statusInvoicePresenter.getAllCancelledInvoicesByRfc(idRfcParam, searchValue, 0, totalItems);
            } else {
                statusInvoicePresenter.getAllCancelledInvoicesByEnterpriseId(Integer.parseInt(idRfcParam), searchValue, 0, totalItems);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && getView() != null) {
            if (snackBarNetworkError != null) {
                if(!isRemoving()) {
                    snackBarNetworkError.show();
                }
            }
        }
    }

    private void showSendToOtherEmailDialog(final Integer invoiceId) {
        if (getActivity() == null) {
            return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        alertDialog.setTitle(R.string.send_invoice_by_email_alert_title);

        // The layout is inflated without a parent because the dialog attaches it through setView.
        View v = getActivity().getLayoutInflater().inflate(R.layout.edit_text_email, null);
        alertDialog.setView(v);

        final TextInputEditText editTextEmail = v.findViewById(R.id.editTextEmail);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.send_invoice_by_email_alert_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The presenter is called only when isValidEmail passes; otherwise isValidEmail
                // opens an error dialog.
                String email = editTextEmail.getText().toString();
                if (isValidEmail(email)) {
                    statusInvoicePresenter.sendInvoiceByEmail(invoiceId, email);
                    alertDialog.dismiss();
                }
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if(!isRemoving()) {
            alertDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A missing invoiceId extra yields -1 and is ignored; only an invoice reported as canceled
        // is passed to the listener and removed from the list.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == DETAIL_INVOICE_REQ)) {
            Integer invoiceId = data.getIntExtra("invoiceId", -1);
            boolean invoiceCanceled = data.getBooleanExtra("invoiceCanceled", false);

            if (invoiceId != -1) {
                if (invoiceCanceled) {
                    listener.onInvoiceCanceled(invoiceId);
                    removeInvoiceItem(invoiceId);
                }
            }
        }
    }

    public void removeInvoiceItem(Integer invoiceId) {
        if (invoiceId == null) {
            return;
        }
        for (int i = 0; i < invoices.size(); i++) {
            // Comparing intValue avoids == between two Integer objects, which compares references
            // outside the small-value cache; only the first match is removed.
            if (invoices.get(i).getInvoiceId().intValue() == invoiceId.intValue()) {
                invoices.remove(i);
                statusInvoiceAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void startDetailInvoiceActivity(Integer invoiceId) {
        Intent intent = new Intent(getActivity(), DetailInvoiceActivity.class);
        intent.putExtra("invoiceId", invoiceId);
        // Uses DETAIL_INVOICE_REQ so the result returns to this fragment's onActivityResult.
        startActivityForResult(intent, DETAIL_INVOICE_REQ);
    }

    @Override
    public void onItemClickListener(Invoice invoice) {
        // During multi-select a tap changes the selection; otherwise it opens the invoice detail.
        if (multiSelect) {
            multiSelect(invoice);
        } else {
            startDetailInvoiceActivity(invoice.getInvoiceId());
        }
    }

    @Override
    public void onItemLongClickListener(Invoice invoice) {
        // Only the first long press starts the action mode; later ones just change the selection.
        if (!multiSelect) {
            selectedItems.clear();
            multiSelect = true;

            if (actionMode == null) {
                actionMode = parentActivity.startSupportActionMode(actionModeCallBack);
            }
        }
        multiSelect(invoice);
    }

    @Override
    public void onLoadMore() {
        // a null item stands for the loading row until the next page arrives
        int totalItems = statusInvoiceAdapter.getItemCount();
        // The count is read before the placeholder is added: with 5 rows, totalItems is 5, the
        // placeholder goes to index 5 and the request passes 5 and 10.
        invoices.add(null);
        statusInvoiceAdapter.notifyItemInserted(invoices.size() - 1);

        // Unlike fillView, this branches only on 0 and 1 for both parameters; any other value
        // sends no request.
        if (invoiceTypeParam == 1) {
            if (getByParam == 1) {
                statusInvoicePresenter.getAllActiveInvoicesByEnterpriseId(Integer.parseInt(idRfcParam), searchValue, totalItems, totalItems + 5);
            } else if (getByParam == 0) {
                statusInvoicePresenter.getAllActiveInvoicesByRfc(idRfcParam, searchValue, totalItems, totalItems + 5);
            }
        } else if (invoiceTypeParam == 0) {
            if (getByParam == 1) {
                statusInvoicePresenter.getAllCancelledInvoicesByEnterpriseId(Integer.parseInt(idRfcParam), searchValue, totalItems, totalItems + 5);
            } else if (getByParam == 0) {
                statusInvoicePresenter.getAllCancelledInvoicesByRfc(idRfcParam, searchValue, totalItems, totalItems + 5);
            }
        }
    }

    private void multiSelect(Invoice invoice) {
        if (invoice != null) {

            if (cancelInvoiceMenuItem != null) {
                // The cancel action is hidden for invoices already canceled or pending cancel, so
                // its visibility follows the invoice selected last.
                if (invoice.getActive() == Constants.INVOICE_STATUS_CANCELED) {
                    cancelInvoiceMenuItem.setVisible(false);
                } else if (invoice.getActive() == Constants.INVOICE_STATUS_PENDING_CANCEL ) {
                    cancelInvoiceMenuItem.setVisible(false);
                } else {
                    cancelInvoiceMenuItem.setVisible(true);
                }
            }

            if (actionMode != null) {
                // A different invoice replaces the previous selection, and tapping the selected
                // invoice again keeps it selected, so at most one invoice is ever selected.
                if (!selectedItems.containsKey(invoice.getInvoiceId())) {
                    selectedItems.clear();
                    selectedItems.put(invoice.getInvoiceId(), invoice);
                }
                statusInvoiceAdapter.setSelectedItems(selectedItems);
            }
        }
    }

    private void cancelInvoice(final Invoice invoice) {
        if (getActivity() == null) {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        alertDialog.setMessage(getResources().getString(R.string.cancel_invoice_message));
        alertDialog.setTitle(R.string.cancel_invoice_title);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The result arrives later through onCancelInvoiceSuccess or
                        // pendingCancelInvoiceSuccess.
                        statusInvoicePresenter.cancelInvoice(invoice.getInvoiceId());
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getResources().getString(R.string.dialog_cancel_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    private void closeActionMode() {
        // Finishing the mode also runs onDestroyActionMode; clearing directly afterwards also
        // resets the flags when no action mode exists.
        if (actionMode != null) {
            actionMode.finish();
        }
        clearActionModeValues();
    }

    private void clearActionModeValues() {
        actionMode = null;
        multiSelect = false;
        selectedItems.clear();
        // The adapter exists only after onCreateView, so a clear before that point skips it.
        if (statusInvoiceAdapter != null) {
            statusInvoiceAdapter.setSelectedItems(selectedItems);
        }
    }

    private boolean isValidEmail(String email) {

        if (TextUtils.isEmpty(email.trim())) {
            showErrorDialog(R.string.empty_email_error);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showErrorDialog(R.string.invalid_email_error);
            return false;
        }

        return true;
    }

    private void showEmptyLayout() {
        // Called only after a load with no data, or from shouldShowEmptyLayout when the adapter
        // has no rows.
        statusInvoiceLayout.setVisibility(View.GONE);
        statusInvoiceEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyLayout() {
        statusInvoiceLayout.setVisibility(View.VISIBLE);
        statusInvoiceEmptyLayout.setVisibility(View.GONE);
    }

    public void tabSelected() {
        // Replays an error that was raised while this tab was not selected.
        if (messageError != null) {
            showErrorDialog(messageError);
        }
    }

    public void tabUnSelected() {
        // Leaving the tab closes any open action mode so the selection does not carry over.
        closeActionMode();
    }

    private void searchInvoices(String value) {
        // Always requests the first page of 5 with the given text; searchValue itself is updated
        // by the search callbacks, not here.
        if (invoiceTypeParam == 1) {
            if (getByParam == 0) {
                statusInvoicePresenter.getAllActiveInvoicesByRfc(idRfcParam, value, 0, 5);
            } else {
                statusInvoicePresenter.getAllActiveInvoicesByEnterpriseId(Integer.parseInt(idRfcParam), value, 0, 5);
            }
        } else {
            if (getByParam == 0) {
                statusInvoicePresenter.getAllCancelledInvoicesByRfc(idRfcParam, value, 0, 5);
            } else {
                statusInvoicePresenter.getAllCancelledInvoicesByEnterpriseId(Integer.parseInt(idRfcParam), value, 0, 5);
            }
        }
    }

    private void shouldShowEmptyLayout() {
        // The count includes a loading placeholder if one is present; the else branch makes the
        // list visible without hiding the empty layout.
        if (statusInvoiceAdapter.getItemCount() <= 0) {
            showEmptyLayout();
        } else {
            statusInvoiceLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the blocking dialog so it does not outlive the view it was created for.
        hideProgressDialog();
    }
}
