/*
 * Shows, for one parent invoice, a list of invoice complements that are either active (invoice
 * type 1) or cancelled (any other type), as one tab of a tabbed screen. Loads and searches both
 * observe LiveData from InvoiceComplementViewModel and pass the results to showInvoices, which
 * fills the list and switches between the progress, list and empty layouts. Search text is
 * debounced through a Handler, and swipe-to-refresh reruns either the open search or the full
 * load. A long press starts an action mode holding a single selected invoice whose cancel and
 * email actions go to a presenter built with this fragment as its view. Error dialogs and the
 * network snackbar appear only while this fragment's tab is selected and are replayed when the tab
 * is selected or the fragment becomes visible.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import androidx.lifecycle.ViewModelProviders;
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
import com.taltania.zcanitappenterprise.activity.InvoiceComplementActivity;
import com.taltania.zcanitappenterprise.activity.MainActivity;
import com.taltania.zcanitappenterprise.adapter.StatusInvoiceAdapter;
import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.StatusInvoicePresenter;
import com.taltania.zcanitappenterprise.presenter.StatusInvoicePresenterImpl;
import com.taltania.zcanitappenterprise.view_model.InvoiceComplementViewModel;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusInvoiceComplementFragment extends Fragment implements StatusInvoiceView,
        SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, StatusInvoiceAdapter.StatusInvoiceListener {

    /**
     * Argument keys for the values newInstance stores in the arguments Bundle and onCreate reads
     * back.
     */
    private static final String ARG_INVOICE_PARENT_ID_PARAM = "invoiceParentIdParam";
    private static final String ARG_INVOICE_TYPE_PARAM = "invoiceTypeParam";
    private static final String ARG_TAB_POSITION = "tabPositionParam";
    /**
     * Request code that lets onActivityResult recognise results coming back from
     * DetailInvoiceActivity.
     */
    private static final int DETAIL_INVOICE_REQ = 1;

    private StatusInvoiceAdapter statusInvoiceAdapter;
    /**
     * Rows backing the adapter; this list is passed to the adapter once and afterwards changed in
     * place, with a notify call on the adapter after each change.
     */
    private List<Invoice> invoices = new ArrayList<>();
    private Integer invoiceParentId;
    private AppCompatActivity parentActivity;
    /**
     * Value 1 selects the active-complements query in initInvoicesList and searchInvoices; any
     * other value selects the cancelled query.
     */
    private Integer invoiceType;
    private StatusInvoicePresenter statusInvoicePresenter;
    private LinearLayout progressBarLayout;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout statusInvoiceEmptyLayout;
    private CoordinatorLayout statusInvoiceLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AlertDialog sendInvoiceByEmailDialog;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackBarNetworkError;
    /**
     * Created in onCreateView and passed to startSupportActionMode on the first long press.
     */
    private ActionMode.Callback actionModeCallBack;
    private MenuItem cancelInvoiceMenuItem;
    /**
     * Non-null only while the contextual action mode is running; clearActionModeValues resets it
     * when the mode is destroyed or closed.
     */
    private ActionMode actionMode;
    private boolean multiSelect = false;
    private UserEnterprise userEnterprise;
    /**
     * Keyed by invoice id; multiSelect clears the map before every insert, so it never holds more
     * than one invoice.
     */
    private Map<Integer, Invoice> selectedItems = new HashMap<>();
    /**
     * Last text typed or submitted in the SearchView; the collapse listener resets it to empty and
     * onRefresh reuses it while the search is open.
     */
    private String searchValue = "";
    private Integer tabPosition;
    private TabLayout tabLayout;
    /**
     * Set when the search item expands; the next query event (submit, debounced change or refresh)
     * clears it and does nothing else, so that event starts no search.
     */
    private boolean isSearchViewJustOpen;
    private boolean isSearchViewOpen;
    /**
     * Error message resource kept so tabSelected can show it again later; cleared when invoices
     * arrive or when the user accepts the error dialog.
     */
    private Integer messageError;
    private ProgressDialog progressDialog;
    /**
     * Used only for debouncing: every text change cancels the pending search and posts a new one.
     */
    private Handler onQueryTextChangeHandler;
    private InvoiceComplementViewModel model;

    private StatusInvoiceComplementFragmentListener listener;

    public StatusInvoiceComplementFragment() {
        // Required empty public constructor
    }


    /**
     * Both ints are unboxed by putInt, so null ids, types or positions throw here. The tab layout
     * and the listener are set directly on the new instance rather than stored in the arguments
     * Bundle, which can hold only the three ints.
     */
    public static StatusInvoiceComplementFragment newInstance(Integer invoiceParentId, Integer invoiceType,
                                                              TabLayout tabLayout, Integer position,
                                                              StatusInvoiceComplementFragmentListener listener) {
        StatusInvoiceComplementFragment fragment = new StatusInvoiceComplementFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INVOICE_PARENT_ID_PARAM, invoiceParentId);
        args.putInt(ARG_INVOICE_TYPE_PARAM, invoiceType);
        args.putInt(ARG_TAB_POSITION, position);
        fragment.setTabLayout(tabLayout);
        fragment.setArguments(args);
        fragment.setStatusInvoiceComplementFragmentListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fields stay null when there are no arguments, and the later comparison invoiceType
        // == 1 would then fail when it unboxes null.
        if (getArguments() != null) {
            invoiceParentId = getArguments().getInt(ARG_INVOICE_PARENT_ID_PARAM);
            invoiceType = getArguments().getInt(ARG_INVOICE_TYPE_PARAM);
            tabPosition = getArguments().getInt(ARG_TAB_POSITION);
        }

        // The ViewModel is scoped to this fragment, and the presenter receives this fragment as
        // its view.
        model = ViewModelProviders.of(this).get(InvoiceComplementViewModel.class);
        statusInvoicePresenter = new StatusInvoicePresenterImpl(this);

        // Needed so onCreateOptionsMenu is called and the search item can be configured.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_invoice_status, container, false);

        // One non-cancellable dialog is built per view; showProgressDialog and hideProgressDialog
        // reuse it and onDestroyView dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //get user enterprise
        userEnterprise = model.getUserEnterpriseFromSession();

        // The adapter receives the shared invoices list and this fragment as its click listener,
        // so taps and long presses come back to onItemClickListener and onItemLongClickListener.
        statusInvoiceAdapter = new StatusInvoiceAdapter(getActivity(), invoices, userEnterprise,
                StatusInvoiceComplementFragment.this, recyclerView, 5);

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
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), android.graphics.PorterDuff.Mode.MULTIPLY);

        // Contextual menu for the selected invoice. Both actions loop over selectedItems, which
        // holds at most one entry, so each opens at most one dialog.
        actionModeCallBack = new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_invoice_list_action_mode, menu);
                // Kept so item clicks can hide the cancel action when the chosen invoice is
                // already cancelled.
                cancelInvoiceMenuItem = menu.findItem(R.id.action_cancel_invoice);
                return true;

            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int id = item.getItemId();
                switch (id) {

                    case R.id.action_cancel_invoice:
                        for (Map.Entry<Integer, Invoice> itemEntry : selectedItems.entrySet()) {
                            cancelInvoice(itemEntry.getValue());
                        }
                        break;

                    case R.id.action_send:
                        for (Map.Entry<Integer, Invoice> itemEntry : selectedItems.entrySet()) {
                            sendInvoiceByEmail(itemEntry.getValue());
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }

            // Runs when the user closes the mode as well as after actionMode.finish(), so the
            // selection state and the adapter's highlight are always reset together.
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                clearActionModeValues();
            }
        };

        // The host must be MainActivity or InvoiceComplementActivity; any other host fails the
        // cast in the else branch.
        if (getActivity() instanceof MainActivity) {
            parentActivity = (MainActivity) getActivity();
        } else {
            parentActivity = (InvoiceComplementActivity) getActivity();
        }

        onQueryTextChangeHandler = new Handler();

        // Shows the progress layout and starts the first load with an empty search.
        initView(5);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Expects a menu item with id action_search that has a SearchView as its action view,
        // already present in the menu passed in; this method only configures it and adds nothing
        // to the menu.
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setHint(getResources().getString(R.string.hint_search));
        searchItem.setVisible(true);
        searchView.setOnQueryTextListener(this);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The tabs are hidden while searching and shown again on collapse. The flags mark
                // the search as open, and the just-open flag lets the first query event after
                // expanding pass without a search.
                tabLayout.setVisibility(View.GONE);
                isSearchViewJustOpen = true;
                isSearchViewOpen = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                tabLayout.setVisibility(View.VISIBLE);
                isSearchViewJustOpen = false;
                isSearchViewOpen = false;
                searchValue = "";
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides both the list and the empty layout and shows only the progress layout. hideProgress
     * hides the spinner again but does not choose which layout follows; showInvoices or
     * shouldShowEmptyLayout do that.
     */
    public void showProgress() {
        statusInvoiceLayout.setVisibility(View.GONE);
        statusInvoiceEmptyLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is shown only while the fragment is not being removed, and the spinner is tinted
     * after show() because the progress view is looked up inside the shown dialog.
     */
    public void showProgressDialog(int messageResId) {
        if (!isRemoving()) {
            progressDialog.setMessage(getResources().getString(messageResId));
            progressDialog.show();
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), android.graphics.PorterDuff.Mode.MULTIPLY);
        }
    }

    public void hideProgress() {
        progressBarLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (isAdded()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The message is always recorded, but it is shown only when this fragment's tab is the
     * selected one or there is no tab layout. For example, an error on the tab at position 1 while
     * tab 0 is selected waits until tabSelected is called.
     */
    public void showErrorMsg(int messageResId) {
        messageError = messageResId;
        if (tabLayout != null && tabLayout.getSelectedTabPosition() != tabPosition) {
            return;
        }

        showErrorDialog(messageResId);
    }

    private void showErrorDialog(int messageResId) {
        if (getActivity() == null) {
            return;
        }

        // Before the dialog opens, the list or empty layout is made visible again, since
        // showProgress may have hidden both.
        shouldShowEmptyLayout();
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(messageResId));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                messageError = null;
            }
        });
        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    /**
     * Every result clears any network snackbar and any pending error, then stops both progress
     * indicators. A non-empty page either replaces the whole list or, while the adapter reports
     * loading more, replaces the list's last entry with the new rows. For example, 20 rows with
     * loading more and 10 new invoices give 19 + 10 = 29 rows. A null or empty result clears the
     * list and shows the empty layout.
     */
    public void showInvoices(List<Invoice> invoices) {
        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;
        messageError = null;
        hideProgress();
        if (invoices != null && invoices.size() > 0) {
            if (statusInvoiceAdapter.isLoadingMore()) {
                this.invoices.remove(this.invoices.size() - 1);
                statusInvoiceAdapter.notifyItemRemoved(this.invoices.size());
                this.invoices.addAll(invoices);
                statusInvoiceAdapter.notifyDataSetChanged();
                statusInvoiceAdapter.setLoadingMore(false);
            } else {
                this.invoices.clear();
                this.invoices.addAll(invoices);
                statusInvoiceAdapter.notifyDataSetChanged();
                hideEmptyLayout();
            }
        } else {
            this.invoices.clear();
            statusInvoiceAdapter.notifyDataSetChanged();
            showEmptyLayout();
        }
    }

    @Override
    public void fillViewWithInvoice(Invoice[] invoices) {
        // Array results from the view interface go through the same path as LiveData results; a
        // null array becomes a null list, so it shows the empty layout.
        showInvoices(invoices == null ? null : Arrays.asList(invoices));
    }

    /**
     * The layouts are restored even when the fragment is detached. The snackbar stays open until
     * it is used or dismissed, but it is shown only if this tab is selected; otherwise
     * setUserVisibleHint shows it once the fragment becomes visible.
     */
    public void onNetworkConnectionError() {
        shouldShowEmptyLayout();
        if (getActivity() == null || !isAdded()) {
            return;
        }

        snackBarNetworkError = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.network_connect), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry position is at least 15, or the current row count if larger;
                        // for example, 40 loaded rows give 40 and 8 rows give 15.
                        int maxLoadPosition = 15;
                        if (mLayoutManager != null && mLayoutManager.getItemCount() > 15) {
                            maxLoadPosition = mLayoutManager.getItemCount();
                        }
                        showProgress();
                        snackBarNetworkError.dismiss();
                        snackBarNetworkError = null;
                        initView(maxLoadPosition);
                    }
                });
        if (tabLayout != null && tabLayout.getSelectedTabPosition() == tabPosition && !isRemoving()) {
            snackBarNetworkError.show();
        }
    }

    /**
     * Short snackbar for network failures on one-off actions; unlike onNetworkConnectionError it
     * does not keep a reference or offer a retry.
     */
    public void onNetworkConnectionErrorMessage() {
        Snackbar snackBar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_LONG);
        if (!isRemoving()) {
            snackBar.show();
        }
    }

    /**
     * The email choices always end with the send-to-other entry. If the invoice's profile email
     * matches the user's email, ignoring case, the list has two entries; otherwise the user's
     * email sits in the middle, giving three. Picking the last entry opens the free-text dialog,
     * and any other entry is sent through the presenter in lower case.
     */
    public void sendInvoiceByEmail(final Invoice invoice) {
        if (getActivity() == null) {
            return;
        }

        //Get string array of emails
        final CharSequence[] emails;
        // Both emails are dereferenced, so a null profile email or a null user email throws here.
        if (invoice.getProfileEmail().toLowerCase().equals(userEnterprise.getEmail().toLowerCase())) {
            emails = new CharSequence[]{invoice.getProfileEmail().toLowerCase(), getResources().getString(R.string.send_invoice_by_email_other)};
        } else {
            emails = new CharSequence[]{invoice.getProfileEmail().toLowerCase(), userEnterprise.getEmail().toLowerCase(), getResources().getString(R.string.send_invoice_by_email_other)};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(emails, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                if (pos == emails.length - 1) {
                    showSendToOtherEmailDialog(invoice.getInvoiceId());
                } else {
                    statusInvoicePresenter.sendInvoiceByEmail(invoice.getInvoiceId(), emails[pos].toString());
                }

                if (sendInvoiceByEmailDialog != null) {
                    sendInvoiceByEmailDialog.dismiss();
                }
            }
        });
        // Held in a field so the item click and the cancel button can dismiss this same dialog.
        sendInvoiceByEmailDialog = builder.create();
        sendInvoiceByEmailDialog.setTitle(R.string.send_invoice_by_email_alert_title);
        sendInvoiceByEmailDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendInvoiceByEmailDialog.dismiss();
                    }
                });
        if (!isRemoving()) {
            sendInvoiceByEmailDialog.show();
        }
    }

    public void onSendInvoiceByEmailSuccess(int messageResId) {
        if (getActivity() == null) {
            return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.send_invoice_by_email_success_title));
        alertDialog.setMessage(getResources().getString(messageResId));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    /**
     * A submit right after the search opens only records the text and clears the just-open flag.
     * Returning false lets the SearchView keep its default submit behaviour.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        searchValue = newText;
        if (isSearchViewJustOpen) {
            isSearchViewJustOpen = false;
            return false;
        }

        showProgress();
        searchInvoices(newText);
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        searchValue = newText;
        // Removing every pending callback before posting means only the last text typed within
        // Constants.QUERY_TEXT_CHANGE_DELAY_MILLIS triggers a search. The runnable captures
        // newText rather than reading searchValue.
        onQueryTextChangeHandler.removeCallbacksAndMessages(null);
        onQueryTextChangeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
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

    /**
     * With the search open the current term is searched again; otherwise the unfiltered list is
     * reloaded. In both cases showInvoices stops the refresh spinner through hideProgress. A
     * refresh that only consumes the just-open flag leaves the spinner running.
     */
    @Override
    public void onRefresh() {
        if (isSearchViewOpen) {
            if (isSearchViewJustOpen) {
                isSearchViewJustOpen = false;
                return;
            }
            searchInvoices(searchValue);
        } else {
            initInvoicesList();
        }
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    public void setStatusInvoiceComplementFragmentListener(StatusInvoiceComplementFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Guarded on the activity because the result can arrive after detachment. The order is: end
     * the action mode, tell the listener, drop the row, then confirm. The listener is used without
     * a null check, so one must have been set through newInstance.
     */
    public void onCancelInvoiceSuccess(final int invoiceId) {
        if (getActivity() == null) {
            return;
        }

        closeActionMode();
        listener.onInvoiceCanceled(invoiceId);
        removeInvoiceItem(invoiceId);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.cancel_invoice_success_title));
        alertDialog.setMessage(getResources().getString(R.string.cancel_invoice_success));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    /**
     * Only the first invoice with a matching id gets its active value changed to 2, and the list
     * is redrawn; then a confirmation dialog is shown. The row is not removed, unlike
     * onCancelInvoiceSuccess.
     */
    public void pendingCancelInvoiceSuccess(final int invoiceId) {
        if (getActivity() == null) {
            return;
        }

        for (int i = 0; i < invoices.size(); i++) {
            if (invoices.get(i).getInvoiceId() == invoiceId) {
                invoices.get(i).setActive(2);
                statusInvoiceAdapter.notifyDataSetChanged();
                break;
            }
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.pending_cancel_invoice_success_title));
        alertDialog.setMessage(getResources().getString(R.string.pending_cancel_invoice_success));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    /**
     * Returns the hosting activity, so this is null whenever the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Shows the progress layout and starts the unfiltered load; the argument passed in does not
     * take part in the load.
     */
    public void initView(int maxLoadPosition) {
        showProgress();
        initInvoicesList();
    }

    /**
     * An empty search string and offset 0 ask the ViewModel for the first unfiltered page. Each
     * call adds an observer tied to this fragment's lifecycle, and every emission goes to
     * showInvoices.
     */
    private void initInvoicesList() {
        if(invoiceType == 1) {
            model.getInvoiceComplementsActive(invoiceParentId, "", 0).observe(this, invoices -> {
                showInvoices(invoices);
            });
        } else {
            model.getInvoiceComplementsCancelled(invoiceParentId, "", 0).observe(this, invoices -> {
                showInvoices(invoices);
            });
        }
    }

    /**
     * Same queries as initInvoicesList but filtered by the given text, again starting at offset 0.
     */
    private void searchInvoices(String searchValue) {
        if(invoiceType == 1) {
            model.getInvoiceComplementsActive(invoiceParentId, searchValue, 0).observe(this, invoices -> {
                showInvoices(invoices);
            });
        } else {
            model.getInvoiceComplementsCancelled(invoiceParentId, searchValue, 0).observe(this, invoices -> {
                showInvoices(invoices);
            });
        }
    }

    /**
     * Shows a stored network snackbar again when the fragment becomes visible, provided its view
     * exists and it is not being removed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null && snackBarNetworkError != null && !isRemoving()) {
            snackBarNetworkError.show();
        }
    }

    /**
     * A free-text email dialog for the send-to-other choice. The address is sent only when
     * isValidEmail accepts it, and that check shows its own error dialog when it fails.
     */
    private void showSendToOtherEmailDialog(final Integer invoiceId) {
        if (getActivity() == null) {
            return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(R.string.send_invoice_by_email_alert_title);
        View editTextLayout = getActivity().getLayoutInflater().inflate(R.layout.edit_text_email, null);
        alertDialog.setView(editTextLayout);
        final TextInputEditText editTextEmail = editTextLayout.findViewById(R.id.editTextEmail);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.send_invoice_by_email_alert_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = editTextEmail.getText().toString();
                if (isValidEmail(email)) {
                    statusInvoicePresenter.sendInvoiceByEmail(invoiceId, email);
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button),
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful detail result with a valid id and the invoiceCanceled flag set changes
        // anything; the default -1 marks a missing id. The data intent is read without a null
        // check.
        if (resultCode == Activity.RESULT_OK && requestCode == DETAIL_INVOICE_REQ) {
            Integer invoiceId = data.getIntExtra("invoiceId", -1);
            boolean invoiceCanceled = data.getBooleanExtra("invoiceCanceled", false);
            if (invoiceId != -1 && invoiceCanceled) {
                listener.onInvoiceCanceled(invoiceId);
                removeInvoiceItem(invoiceId);
            }
        }
    }

    /**
     * Values are compared with intValue() because == on two Integer objects compares references.
     * Only the first matching row is removed, and a null id does nothing.
     */
    public void removeInvoiceItem(Integer invoiceId) {
        if (invoiceId == null) {
            return;
        }

        for (int i = 0; i < invoices.size(); i++) {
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
        startActivityForResult(intent, DETAIL_INVOICE_REQ);
    }

    /**
     * While the action mode is active a tap changes the selection instead of opening the detail
     * screen, and it hides the cancel action if the tapped invoice already has the cancelled
     * status.
     */
    @Override
    public void onItemClickListener(Invoice item) {
        if (multiSelect) {
            multiSelect(item);
            if (cancelInvoiceMenuItem != null) {
                cancelInvoiceMenuItem.setVisible(item.getActive() != Constants.INVOICE_STATUS_CANCELED);
            }
        } else {
            startDetailInvoiceActivity(item.getInvoiceId());
        }
    }

    /**
     * The first long press empties the selection, turns on multi-select and starts the action mode
     * once. The actionMode null check stops a second mode from starting on top of the first.
     */
    @Override
    public void onItemLongClickListener(Invoice item) {
        if (!multiSelect) {
            // Clear all selections
            selectedItems.clear();
            multiSelect = true;
            if (actionMode == null) {
                // start action mode
                actionMode = parentActivity.startSupportActionMode(actionModeCallBack);
            }
        }

        multiSelect(item);

        if (cancelInvoiceMenuItem != null) {
            cancelInvoiceMenuItem.setVisible(item.getActive() != Constants.INVOICE_STATUS_CANCELED);
        }
    }

    /**
     * Nothing happens until the action mode exists. Choosing a different invoice replaces the
     * current one; choosing the same one again leaves the selection as it is, so this never
     * deselects.
     */
    private void multiSelect(final Invoice item) {
        if (item == null || actionMode == null) {
            return;
        }

        if (!selectedItems.containsKey(item.getInvoiceId())) {
            // Add to selected items
            selectedItems.clear();
            selectedItems.put(item.getInvoiceId(), item);
        }

        statusInvoiceAdapter.setSelectedItems(selectedItems);
    }

    /**
     * The cancel request goes to the presenter only after the user confirms. The result comes back
     * through onCancelInvoiceSuccess or pendingCancelInvoiceSuccess.
     */
    private void cancelInvoice(final Invoice item) {
        if (getActivity() == null) {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(getResources().getString(R.string.cancel_invoice_message));
        alertDialog.setTitle(R.string.cancel_invoice_title);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        statusInvoicePresenter.cancelInvoice(item.getInvoiceId());
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    /**
     * finish() triggers onDestroyActionMode, which clears the state. The direct call afterwards
     * also covers the case where no mode was running.
     */
    private void closeActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
        clearActionModeValues();
    }

    private void clearActionModeValues() {
        actionMode = null;
        multiSelect = false;
        selectedItems.clear();
        statusInvoiceAdapter.setSelectedItems(selectedItems);
    }

    //Email validation
    private boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email.trim())) {
            showErrorDialog(R.string.empty_email_error);
            return false;
        }
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showErrorDialog(R.string.invalid_email_error);
            return false;
        }
        return true;
    }

    /**
     * These two swap between the list and the empty layout; neither touches the progress layout.
     */
    private void showEmptyLayout() {
        statusInvoiceLayout.setVisibility(View.GONE);
        statusInvoiceEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyLayout() {
        statusInvoiceLayout.setVisibility(View.VISIBLE);
        statusInvoiceEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * Called when this fragment's tab is selected; it shows the error that showErrorMsg held back
     * while another tab was visible.
     */
    public void tabSelected() {
        if (messageError != null) {
            showErrorDialog(messageError);
        }
    }

    /**
     * Leaving the tab ends any running selection, so the action mode never outlives its tab.
     */
    public void tabUnSelected() {
        closeActionMode();
    }

    /**
     * Decides from the adapter's row count: with no rows the empty layout is shown, otherwise the
     * list layout is made visible.
     */
    private void shouldShowEmptyLayout() {
        if (statusInvoiceAdapter.getItemCount() <= 0) {
            showEmptyLayout();
        } else {
            statusInvoiceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The progress dialog is dismissed here so it does not stay on screen after the fragment's
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onLoadMore() {}

    /**
     * Implemented by the host so it learns the ids of invoices cancelled here or on the detail
     * screen.
     */
    public interface StatusInvoiceComplementFragmentListener {
        void onInvoiceCanceled(Integer invoiceId);
    }
}
