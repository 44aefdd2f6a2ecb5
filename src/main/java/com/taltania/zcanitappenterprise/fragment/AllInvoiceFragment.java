/*
 * Shows a paged list of invoices in a RecyclerView and loads them through a presenter, either by
 * the idRfcParam string or, when getByParam is not 0, by that same value parsed as an integer
 * enterprise id. The presenter calls back into the view methods here, which switch between the
 * progress, list and empty layouts and grow or replace the shared invoices list. Search text,
 * swipe-to-refresh and the adapter's load-more callback all query again through the presenter,
 * passing searchValue and an offset and size pair. A long press opens an action mode holding one
 * selected invoice, which can then be emailed or cancelled through dialogs. A cancellation,
 * whether confirmed here or reported back by the detail activity, updates the row's status and
 * notifies the listener. Error dialogs and the network snackbar appear only while this fragment's
 * tab is selected; otherwise they are kept and shown later from tabSelected or setUserVisibleHint.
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
import com.taltania.zcanitappenterprise.adapter.AllInvoiceAdapter;
import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.AllInvoicePresenter;
import com.taltania.zcanitappenterprise.presenter.AllInvoicePresenterImpl;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the presenter's view, the search box listener, the swipe-refresh listener and the
 * adapter's click and load-more listener all at once.
 */
public class AllInvoiceFragment extends Fragment implements AllInvoiceView, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, AllInvoiceAdapter.AllInvoiceListener {

    /**
     * Bundle keys read back in onCreate.
     */
    private static final String ARG_GET_BY_PARAM = "getByParam";
    private static final String ARG_ID_RFC_PARAM = "idRfcParam";
    private static final String ARG_TAB_POSITION = "tabPositionParam";
    /**
     * Request code that onActivityResult matches to recognise results coming back from
     * DetailInvoiceActivity.
     */
    private static final int DETAIL_INVOICE_REQ = 1;

    private LinearLayoutManager mLayoutManager;
    /**
     * The adapter is built over this same list, so every change here is followed by a notify call;
     * a trailing null entry is the load-more placeholder while a further page is being fetched.
     */
    private List<Invoice> invoices = new ArrayList<>();
    private AlertDialog sendInvoiceByEmailDialog;
    private LinearLayout progressBarLayout;
    private AllInvoiceFragmentListener listener;
    private AllInvoicePresenter allInvoicePresenter;
    private LinearLayout allInvoiceEmptyLayout;
    private CoordinatorLayout allInvoiceLayout;
    private AllInvoiceAdapter allInvoiceAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ActionMode.Callback actionModeCallBack;
    private AppCompatActivity parentActivity;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackBarNetworkError;
    private ProgressDialog progressDialog;
    /**
     * Debounces search typing; each text change cancels the runnable already posted and posts a
     * new one.
     */
    private Handler onQueryTextChangeHandler;
    private MenuItem cancelInvoiceMenuItem;
    private ActionMode actionMode;
    /**
     * String resource of the last error shown; kept so tabSelected can show it again, and cleared
     * by a successful load or by accepting the error dialog.
     */
    private Integer messageError;
    private TabLayout tabLayout;
    private String idRfcParam;
    private Integer getByParam;
    /**
     * True while the action mode is active; it decides whether a tap selects the row or opens its
     * detail screen.
     */
    private boolean multiSelect = false;
    private Integer tabPositionParam;
    private String searchValue = "";
    /**
     * Keyed by invoice id; multiSelect keeps at most one entry, so the action mode's loops act on
     * a single invoice.
     */
    private Map<Integer, Invoice> selectedItems = new HashMap<>();
    /**
     * isSearchViewJustOpen is set on expand so the next submit, debounced change or refresh only
     * clears it instead of querying; isSearchViewOpen makes onRefresh re-run the search rather
     * than the plain list.
     */
    private boolean isSearchViewJustOpen, isSearchViewOpen;

    public AllInvoiceFragment() {
    }

    /**
     * getByParam and tabPositionParam are unboxed into the bundle, so they must not be null; the
     * TabLayout and listener are stored only in fields, not in the arguments.
     */
    public static AllInvoiceFragment newInstance(Integer getByParam, String idRfc, TabLayout tabLayout, Integer tabPositionParam, AllInvoiceFragmentListener allInvoiceFragmentListener) {
        AllInvoiceFragment fragment = new AllInvoiceFragment();

        Bundle args = new Bundle();

        args.putInt(ARG_GET_BY_PARAM, getByParam);
        args.putString(ARG_ID_RFC_PARAM, idRfc);
        args.putInt(ARG_TAB_POSITION, tabPositionParam);
        fragment.setTabLayout(tabLayout);
        fragment.setArguments(args);
        fragment.setAllInvoiceFragmentListener(allInvoiceFragmentListener);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the three fields stay null, and fillView and onLoadMore read
        // getByParam.
        if (getArguments() != null) {
            getByParam = getArguments().getInt(ARG_GET_BY_PARAM);
            idRfcParam = getArguments().getString(ARG_ID_RFC_PARAM);
            tabPositionParam = getArguments().getInt(ARG_TAB_POSITION);
        }

        // The presenter is created here, before onCreateView, because the adapter built there
        // receives it.
        allInvoicePresenter = new AllInvoicePresenterImpl(this);

        // Needed for onCreateOptionsMenu to be called, which wires up the search item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invoice_all, container, false);

        // Not cancelable by the user, so it stays up until hideProgressDialog or onDestroyView
        // dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter shares the invoices list and reports clicks and load-more back to this
        // fragment; the final 5 matches the page size used by initView, searchInvoices and
        // onLoadMore.
        allInvoiceAdapter = new AllInvoiceAdapter(getActivity(), invoices, allInvoicePresenter, this, recyclerView, 5);
        recyclerView.setAdapter(allInvoiceAdapter);
        if (getActivity() != null)
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        progressBarLayout = rootView.findViewById(R.id.progressBarLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary);

        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        allInvoiceLayout = rootView.findViewById(R.id.allInvoiceLayout);
        allInvoiceEmptyLayout = rootView.findViewById(R.id.allInvoiceEmptyLayout);

        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);

        // Inflates the action-mode menu and keeps the cancel item so that multiSelect can hide it
        // for invoices that are already cancelled or pending cancellation.
        actionModeCallBack = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_invoice_list_action_mode, menu);
                cancelInvoiceMenuItem = menu.findItem(R.id.action_cancel_invoice);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_send:
                        // Opens one email-choice dialog for each selected invoice; since the
                        // selection holds one entry, that is one dialog.
                        for (Map.Entry entry : selectedItems.entrySet()) {
                            sendInvoiceByEmail((Invoice) entry.getValue());
                        }
                        break;
                    case R.id.action_cancel_invoice:
                        // Each entry only gets a confirmation dialog; the actual cancel request
                        // goes out when that dialog is accepted.
                        for (Map.Entry entry : selectedItems.entrySet()) {
                            cancelInvoice((Invoice) entry.getValue());
                        }
                        break;
                }

                // Returning false keeps the mode open; onSendInvoiceByEmailSuccess and
                // onCancelInvoiceSuccess close it through closeActionMode.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, including the user dismissing it, so the selection
                // and the adapter's highlight are always reset.
                clearActionModeValues();
            }
        };

        // The host must be a MainActivity or an InvoiceActivity; any other host fails the cast in
        // the else branch.
        if (getActivity() instanceof MainActivity)
            parentActivity = (MainActivity) getActivity();
        else
            parentActivity = (InvoiceActivity) getActivity();

        // Created on the main thread, so the debounced search runnables also run there and can
        // touch views.
        onQueryTextChangeHandler = new Handler();

        // Shows the spinner and requests the first page of 5 with the current searchValue, which
        // is empty at this point.
        initView(5);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is not inflated here, so action_search must already be in it when this runs.
        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) searchItem.getActionView();
        EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setHint(getResources().getString(R.string.hint_search));
        searchItem.setVisible(true);
        searchView.setOnQueryTextListener(this);

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding the search hides the tabs and sets both flags; collapsing shows the
                // tabs again and clears searchValue, but it does not reload the list.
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
     * Hides both content layouts while loading; hideProgress only removes the spinners, and
     * fillViewWithInvoices or shouldShowEmptyLayout then decide which content layout is visible.
     */
    @Override
    public void showProgress() {
        allInvoiceLayout.setVisibility(View.GONE);
        allInvoiceEmptyLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgressDialog(int message) {
        // Skipped while the fragment is being removed, so no dialog is shown for a fragment that
        // is on its way out.
        if (!isRemoving()) {
            progressDialog.setMessage(getResources().getString(message));
            progressDialog.show();
            // Looked up after show(), once the dialog's content view exists, so its spinner can be
            // tinted like the inline one.
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress() {
        progressBarLayout.setVisibility(View.GONE);
        // Also stops the swipe-to-refresh indicator that onRefresh leaves running.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && getActivity() != null)
            progressDialog.dismiss();
    }

    /**
     * Keeps the message, drops any load-more placeholder, and shows the dialog only when there is
     * no TabLayout or this fragment's tab is selected. For example, with tabPositionParam 1 and
     * tab 0 selected it returns early, and tabSelected shows the message later.
     */
    @Override
    public void showErrorMsg(int messageError) {
        this.messageError = messageError;
        endLoadMore();

        if (tabLayout != null && tabLayout.getSelectedTabPosition() != tabPositionParam) return;

        showErrorDialog(messageError);
    }

    /**
     * Does nothing unless the adapter is loading more. If the last entry is the null placeholder
     * it is removed, and removal is reported at the old index: with 6 entries, index 5 is removed
     * and notifyItemRemoved(5) is called.
     */
    private void endLoadMore() {
        if (allInvoiceAdapter == null || !allInvoiceAdapter.isLoadingMore()) return;
        if (!invoices.isEmpty() && invoices.get(invoices.size() - 1) == null) {
            invoices.remove(invoices.size() - 1);
            allInvoiceAdapter.notifyItemRemoved(invoices.size());
        }
        allInvoiceAdapter.setLoadingMore(false);
    }

    /**
     * Chooses the list or empty layout first, so the screen behind the dialog is not left blank
     * after showProgress.
     */
    private void showErrorDialog(int messageError) {
        if (getActivity() == null) return;
        shouldShowEmptyLayout();
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(messageError));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
                // Clearing the stored message stops tabSelected from showing the same error again.
                AllInvoiceFragment.this.messageError = null;
            }
        });
        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    /**
     * Handles three cases: during load-more the placeholder is removed and the page is appended;
     * otherwise a non-empty result replaces the list; and an empty or null result clears it and
     * shows the empty layout. For example, 5 rows plus a placeholder, followed by a page of 5,
     * leaves 10 rows.
     */
    @Override
    public void fillViewWithInvoices(Invoice[] invoices) {
        // A successful load retracts any pending network snackbar and forgets the stored error, so
        // neither is shown again later.
        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;
        messageError = null;

        if (allInvoiceAdapter.isLoadingMore()) {
            this.invoices.remove(this.invoices.size() - 1);
            allInvoiceAdapter.notifyItemRemoved(this.invoices.size());

            this.invoices.addAll(Arrays.asList(invoices));
            allInvoiceAdapter.notifyDataSetChanged();
            allInvoiceAdapter.setLoadingMore(false);

        } else if (invoices != null && invoices.length > 0) {
            this.invoices.clear();
            this.invoices.addAll(Arrays.asList(invoices));
            allInvoiceAdapter.notifyDataSetChanged();
            hideEmptyLayout();

        } else {
            this.invoices.clear();
            allInvoiceAdapter.notifyDataSetChanged();
            showEmptyLayout();
        }
    }

    /**
     * Ends load-more and restores a layout before the context checks, so the screen is left usable
     * even when no snackbar can be built.
     */
    @Override
    public void onNetworkConnectionError() {
        endLoadMore();
        shouldShowEmptyLayout();
        if (getActivity() == null || !isAdded()) return;
        // The indefinite snackbar is kept in the field even when it is not shown now, so
        // setUserVisibleHint can show it once this page becomes visible; its action reloads the
        // first page of 5.
        snackBarNetworkError = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.network_connect), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mLayoutManager != null && mLayoutManager.getItemCount() > 15)
                            mLayoutManager.getItemCount();
                        showProgress();
                        snackBarNetworkError.dismiss();
                        snackBarNetworkError = null;
                        initView(5);
                    }
                });

        // Unlike showErrorMsg, a missing TabLayout means the snackbar is not shown here.
        if (getTabLayout() == null || getTabLayout().getSelectedTabPosition() != tabPositionParam)
            return;

        if (!isRemoving())
            snackBarNetworkError.show();
    }

    /**
     * A short message with no retry action that is not stored, so it is not shown again when the
     * tab changes.
     */
    @Override
    public void onNetworkConnectionErrorMessage() {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_LONG);
        if (!isRemoving())
            snackbar.show();
    }

    /**
     * Lists the invoice's profile email, then the session user's email when the two differ
     * ignoring case, then an "other" entry. If the two addresses differ only in case there are two
     * items, otherwise three; the last index always opens the free-entry dialog.
     */
    public void sendInvoiceByEmail(final Invoice invoice) {
        if (getActivity() == null) return;
        final CharSequence[] items;
        final UserEnterprise userEnterprise = allInvoicePresenter.getUserEnterpriseFromSession();

        if (invoice.getProfileEmail().toLowerCase().equals(userEnterprise.getEmail().toLowerCase()))
            items = new CharSequence[]{
                    invoice.getProfileEmail().toLowerCase(),
                    getResources().getString(R.string.send_invoice_by_email_other)
            };
        else
            items = new CharSequence[]{
                    invoice.getProfileEmail().toLowerCase(),
                    userEnterprise.getEmail().toLowerCase(),
                    getResources().getString(R.string.send_invoice_by_email_other)
            };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Any item other than the last sends to that item's lowercased address straight
                // away.
                if (item == items.length - 1)
                    showSendToOtherEmailDialog(invoice.getInvoiceId());
                else
                    allInvoicePresenter.sendInvoiceByEmail(invoice.getInvoiceId(), items[item].toString());

                if (sendInvoiceByEmailDialog != null)
                    sendInvoiceByEmailDialog.dismiss();
            }
        });

        // Kept in a field so the item listener above can dismiss it; each call replaces the dialog
        // reference held here.
        sendInvoiceByEmailDialog = builder.create();
        sendInvoiceByEmailDialog.setTitle(R.string.send_invoice_by_email_alert_title);
        sendInvoiceByEmailDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendInvoiceByEmailDialog.dismiss();
            }
        });

        if (!isRemoving())
            sendInvoiceByEmailDialog.show();
    }

    /**
     * Closes the action mode before the message is shown, so the selection is gone once the send
     * has succeeded.
     */
    @Override
    public void onSendInvoiceByEmailSuccess(int message) {
        if (getActivity() == null) return;
        closeActionMode();
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.send_invoice_by_email_success_title));
        alertDialog.setMessage(getResources().getString(message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if (!isRemoving())
            alertDialog.show();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchValue = query;
        // The first submit after the search view expands only clears the flag; returning false
        // leaves the default handling to the SearchView.
        if (isSearchViewJustOpen) {
            isSearchViewJustOpen = false;
            return false;
        }
        showProgress();
        searchInvoices(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        searchValue = newText;
        // Passing null removes every pending callback on this handler, which only this method
        // posts to. As a result, quick typing produces a single search for the last text once
        // Constants.QUERY_TEXT_CHANGE_DELAY_MILLIS has passed.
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
     * While searching, re-runs the first page of the current query; otherwise reloads the first
     * page of 5, which also filters by searchValue (empty after the search view collapses).
     * showProgress is not called, so only the swipe indicator shows.
     */
    @Override
    public void onRefresh() {
        if (isSearchViewOpen) {
            if (isSearchViewJustOpen) {
                isSearchViewJustOpen = false;
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            searchInvoices(searchValue);
        } else
            fillView(5);
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    public void setAllInvoiceFragmentListener(AllInvoiceFragmentListener allInvoiceFragmentListener) {
        this.listener = allInvoiceFragmentListener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Closes the action mode, tells the host, and writes the status reported by the presenter into
     * the matching row before confirming to the user.
     */
    @Override
    public void onCancelInvoiceSuccess(int invoiceResult, int invoiceStatus) {
        if (getActivity() == null) return;
        closeActionMode();
        listener.onInvoiceCanceled(invoiceResult);
        updateInvoiceStatus(invoiceResult, invoiceStatus);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.cancel_invoice_success_title));
        alertDialog.setMessage(getResources().getString(R.string.cancel_invoice_success));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if (!isRemoving())
            alertDialog.show();
    }

    /**
     * Returns the host activity, which is null while the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Used for the first load and by the network snackbar's retry action.
     */
    public void initView(int limit) {
        showProgress();
        fillView(limit);
    }

    /**
     * A getByParam of 0 queries by the idRfcParam string; any other value parses it as an int, so
     * idRfcParam must then be numeric. The list always starts at offset 0.
     */
    private void fillView(int limit) {
        if (getByParam == 0)
            allInvoicePresenter.getAllInvoicesByRfc(idRfcParam, searchValue, 0, limit);
        else
            allInvoicePresenter.getAllInvoicesByEnterpriseId(Integer.parseInt(idRfcParam), searchValue, 0, limit);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when a pager shows this page; a network error recorded while the page was hidden is
        // shown now, provided the view exists.
        if (isVisibleToUser && getView() != null && snackBarNetworkError != null && !isRemoving())
            snackBarNetworkError.show();
    }

    /**
     * Lets the user type an address; nothing is sent unless isValidEmail accepts it, and a
     * rejected address gets an error dialog.
     */
    private void showSendToOtherEmailDialog(final Integer invoiceId) {
        if (getActivity() == null) return;
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(R.string.send_invoice_by_email_alert_title);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.edit_text_email, null);
        alertDialog.setView(view);

        final TextInputEditText editTextEmail = view.findViewById(R.id.editTextEmail);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.send_invoice_by_email_alert_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String email = editTextEmail.getText().toString();

                        if (isValidEmail(email)) {
                            allInvoicePresenter.sendInvoiceByEmail(invoiceId, email);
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

        if (!isRemoving())
            alertDialog.show();
    }

    /**
     * The detail screen receives the id as the "invoiceId" extra; its result is handled in
     * onActivityResult under DETAIL_INVOICE_REQ.
     */
    private void startDetailInvoiceActivity(Integer invoiceId) {
        Intent startDetailInvoiceActivityIntent = new Intent(getActivity(), DetailInvoiceActivity.class);
        startDetailInvoiceActivityIntent.putExtra("invoiceId", invoiceId);
        startActivityForResult(startDetailInvoiceActivityIntent, DETAIL_INVOICE_REQ);
    }

    @Override
    public void onItemClickListener(Invoice invoice) {
        // In multi-select mode a tap changes the selection instead of opening the detail screen.
        if (multiSelect)
            multiSelect(invoice);
        else
            startDetailInvoiceActivity(invoice.getInvoiceId());
    }

    @Override
    public void onItemLongClickListener(Invoice invoice) {
        // The first long press clears any old selection, turns multi-select on and starts the
        // action mode if it is not already running; later long presses just select.
        if (!multiSelect) {
            selectedItems.clear();
            multiSelect = true;

            if (actionMode == null)
                actionMode = parentActivity.startSupportActionMode(actionModeCallBack);
        }

        multiSelect(invoice);
    }

    @Override
    public void onLoadMore() {
        // Read before the placeholder is appended, so it counts only the rows already loaded.
        int currentSize = allInvoiceAdapter.getItemCount();

        invoices.add(null);
        allInvoiceAdapter.notifyItemInserted(invoices.size() - 1);

        // Only getByParam values 0 and 1 are handled here. With 10 rows loaded the request passes
        // 10 and 15, whereas first-page requests pass 0 and 5.
        if (getByParam == 1)
            allInvoicePresenter.getAllInvoicesByEnterpriseId(Integer.parseInt(idRfcParam), searchValue, currentSize, currentSize + 5);
        else if (getByParam == 0)
            allInvoicePresenter.getAllInvoicesByRfc(idRfcParam, searchValue, currentSize, currentSize + 5);
    }

    private void multiSelect(Invoice invoice) {
        // A null invoice, such as the load-more placeholder, is ignored.
        if (invoice != null) {
            if (cancelInvoiceMenuItem != null) {
                // The cancel action is hidden for invoices whose active status is cancelled or
                // pending cancellation, and shown for any other status.
                if (invoice.getActive() == Constants.INVOICE_STATUS_CANCELED)
                    cancelInvoiceMenuItem.setVisible(false);
                else if (invoice.getActive() == Constants.INVOICE_STATUS_PENDING_CANCEL)
                    cancelInvoiceMenuItem.setVisible(false);
                else
                    cancelInvoiceMenuItem.setVisible(true);
            }

            if (actionMode != null) {
                // Selecting a new invoice replaces the previous one, and selecting the same one
                // again keeps it, so at most one entry is ever selected.
                if (!selectedItems.containsKey(invoice.getInvoiceId())) {
                    selectedItems.clear();
                    selectedItems.put(invoice.getInvoiceId(), invoice);
                }

                allInvoiceAdapter.setSelectedItems(selectedItems);

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the detail screen with a real id and invoiceCanceled true changes
        // anything; the row's status is then set to 0.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == DETAIL_INVOICE_REQ) {
                Integer invoiceId = data.getIntExtra("invoiceId", -1);
                boolean invoiceCanceled = data.getBooleanExtra("invoiceCanceled", false);
                if (invoiceId != -1 && invoiceCanceled) {
                    listener.onInvoiceCanceled(invoiceId);
                    updateInvoiceStatus(invoiceId, 0);
                }
            }
        }
    }

    /**
     * Scans the list, updates the first row whose id matches, and redraws the whole list; if no
     * row matches, nothing happens. intValue() makes the comparison numeric rather than a
     * comparison of Integer references.
     */
    public void updateInvoiceStatus(Integer invoiceId, int status) {

        if (invoiceId == null) return;

        for (int i = 0; i < invoices.size(); i++) {
            if (invoices.get(i).getInvoiceId() == invoiceId.intValue()) {
                invoices.get(i).setActive(status);

                allInvoiceAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Asks for confirmation first; accepting sends the request, and the result arrives through
     * onCancelInvoiceSuccess.
     */
    private void cancelInvoice(final Invoice invoice) {
        if (getActivity() == null) return;
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(getResources().getString(R.string.cancel_invoice_message));
        alertDialog.setTitle(R.string.cancel_invoice_title);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                allInvoicePresenter.cancelInvoice(invoice.getInvoiceId());
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
            }
        });

        if (!isRemoving())
            alertDialog.show();
    }

    /**
     * finish() triggers onDestroyActionMode, which resets the state as well; the explicit reset
     * covers the case where no mode is open, and running it twice only resets again.
     */
    private void closeActionMode() {
        if (actionMode != null)
            actionMode.finish();

        clearActionModeValues();
    }

    private void clearActionModeValues() {
        actionMode = null;
        multiSelect = false;
        selectedItems.clear();
        // The adapter receives the emptied map so that highlighted rows are cleared.
        allInvoiceAdapter.setSelectedItems(selectedItems);
    }

    /**
     * The trimmed text is checked for emptiness first, so blank input gets the empty-address
     * message; the pattern is then matched against the untrimmed text.
     */
    private boolean isValidEmail(String email) {
        boolean valid = true;

        if (TextUtils.isEmpty(email.trim())) {
            valid = false;
            showErrorDialog(R.string.empty_email_error);
            return valid;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            valid = false;
            showErrorDialog(R.string.invalid_email_error);
            return valid;
        }

        return valid;
    }

    public void showEmptyLayout() {
        allInvoiceLayout.setVisibility(View.GONE);
        allInvoiceEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyLayout() {
        allInvoiceLayout.setVisibility(View.VISIBLE);
        allInvoiceEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * Called by the host when this tab becomes selected, to show an error that was held back while
     * another tab was active.
     */
    public void tabSelected() {
        if (messageError != null)
            showErrorDialog(messageError);
    }

    /**
     * Leaving the tab ends the action mode, so a selection never carries over to another tab.
     */
    public void tabUnSelected() {
        closeActionMode();
    }

    /**
     * Always requests the first page of 5 at offset 0, so a new query replaces the list instead of
     * appending to it.
     */
    private void searchInvoices(String searchValue) {
        if (getByParam == 0)
            allInvoicePresenter.getAllInvoicesByRfc(idRfcParam, searchValue, 0, 5);
        else
            allInvoicePresenter.getAllInvoicesByEnterpriseId(Integer.parseInt(idRfcParam), searchValue, 0, 5);
    }

    /**
     * Shows the empty layout when the adapter has no rows; otherwise it shows the list without
     * touching the empty layout's visibility.
     */
    private void shouldShowEmptyLayout() {
        if (allInvoiceAdapter.getItemCount() <= 0)
            showEmptyLayout();
        else
            allInvoiceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a progress dialog that is still showing, so it does not outlive the fragment's
        // view.
        hideProgressDialog();
    }

    /**
     * Told the id of each invoice cancelled from this list, whether the cancellation happened here
     * or on the detail screen.
     */
    public interface AllInvoiceFragmentListener {
        void onInvoiceCanceled(Integer invoiceId);
    }
}
