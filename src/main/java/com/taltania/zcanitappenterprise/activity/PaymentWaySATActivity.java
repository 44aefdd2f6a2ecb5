/*
 * Shows a searchable, paged list of payment ways and returns the tapped entry to the calling
 * activity under PAYMENT_WAY_SAT_RESULT. onCreate binds CatalogSATAdapter to a list the activity
 * owns and has PaymentWaySATPresenterImpl fetch the first 15 rows. Results come back through the
 * PaymentWaySATView methods. Scrolling to the end adds a null loading row and requests the next
 * page. A search typed while that page is loading is held in pendingSearchText and replayed after
 * the page is appended. A network failure shows an indefinite snackbar whose action resets the
 * loading state and reloads.
 */
package com.taltania.zcanitappenterprise.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.adapter.CatalogSATAdapter;
import com.taltania.zcanitappenterprise.model.CatalogSATItem;
import com.taltania.zcanitappenterprise.model.PaymentWaySAT;
import com.taltania.zcanitappenterprise.presenter.PaymentWaySATPresenter;
import com.taltania.zcanitappenterprise.presenter.PaymentWaySATPresenterImpl;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class PaymentWaySATActivity extends AppCompatActivity implements PaymentWaySATView,
        SearchView.OnQueryTextListener, CatalogSATAdapter.CatalogSATAdapterListener {

    /**
     * The adapter shares this list. A trailing null entry marks the loading row while a page
     * request is outstanding.
     */
    private List<CatalogSATItem> paymentWaysSATList = new ArrayList<>();
    private RecyclerView recyclerView;
    private CoordinatorLayout emptyLayout;
    private LinearLayout progressBarLayout;
    private CatalogSATAdapter catalogSATAdapter;
    private LinearLayoutManager mLayoutManager;
    private SearchView searchView;
    private PaymentWaySATPresenter paymentWaySATPresenter;

    /**
     * Page size for the first load, each search and each onLoadMore step. The adapter is given it
     * too.
     */
    private static final int PAYMENT_WAYS_SAT_ROWS = 15;
    public static final String PAYMENT_WAY_SAT_RESULT = "PAYMENT_WAY_SAT_RESULT";

    /**
     * Non-null only while a network-error snackbar is pending, so a later load or the retry action
     * can dismiss it.
     */
    private Snackbar snackBarNetworkError;
    /**
     * Handler that debounces search text changes on the main thread.
     */
    private Handler onQueryTextChangeHandler;
    /**
     * The latest search requested while a page was loading. It is null when nothing is waiting.
     */
    private String pendingSearchText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_catalog_sat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        recyclerView = findViewById(R.id.recyclerView);
        emptyLayout = findViewById(R.id.emptyLayout);
        TextView textView = findViewById(R.id.textView);

        progressBarLayout = findViewById(R.id.progressBarLayout);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);

        recyclerView.setVisibility(View.VISIBLE);
        textView.setText(R.string.empty_payment_method);

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Passes this activity as the listener for selection and load-more, plus the RecyclerView
        // and the page size.
        catalogSATAdapter = new CatalogSATAdapter(getContext(), paymentWaysSATList, this, recyclerView, PAYMENT_WAYS_SAT_ROWS);
        recyclerView.setAdapter(catalogSATAdapter);

        onQueryTextChangeHandler = new Handler();

        paymentWaySATPresenter = new PaymentWaySATPresenterImpl(this);

        // Hides the list and the empty view until the first response arrives.
        showProgress();
        paymentWaySATPresenter.getPaymentWaysSAT(PAYMENT_WAYS_SAT_ROWS);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_catalog_sat, menu);

        // onLoadMore sends this view's current query with each page request.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setOnQueryTextListener(this);

        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint(getResources().getString(R.string.hint_search));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backAction();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        backAction();
    }

    /**
     * Back and Up both finish with RESULT_CANCELED and no extra.
     */
    private void backAction() {
        setResult(AppCompatActivity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void fillViewWithPaymentWaysSAT(List<PaymentWaySAT> paymentWaysSAT) {

        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;

        // Append branch for an onLoadMore response: the trailing null is dropped and the page is
        // added, so 15 items plus the placeholder become 30 items.
        if (catalogSATAdapter.isLoading()) {

            catalogSATAdapter.notifyItemRemoved(paymentWaysSATList.size());
            paymentWaysSATList.remove(paymentWaysSATList.size() - 1);
            paymentWaysSATList.addAll(paymentWaysSAT);
            catalogSATAdapter.notifyDataSetChanged();
            catalogSATAdapter.setLoading(false);
            // A search queued during the page fetch runs now that the loading flag is clear,
            // starting again at offset 0.
            if (pendingSearchText != null) {
                String text = pendingSearchText;
                pendingSearchText = null;
                searchInvoiceUsesSAT(text);
            }

        } else if (paymentWaysSAT != null && paymentWaysSAT.size() > 0) {

            paymentWaysSATList.clear();
            paymentWaysSATList.addAll(paymentWaysSAT);
            catalogSATAdapter.notifyDataSetChanged();
            recyclerView.setAdapter(catalogSATAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

        } else {
            paymentWaysSATList.clear();
            catalogSATAdapter.notifyDataSetChanged();
            showEmptyLayout();
        }
    }

    @Override
    public void showProgress() {
        // Only the spinner shows. The fill, error and network paths choose which content view
        // returns.
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void showErrorMsg(int message) {
        // Switches to the empty view before the error dialog.
        showEmptyLayout();
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        // A finishing activity has no usable window for the dialog, so it is not shown.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void showSuccessMsg(int message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Only the accept button closes this dialog. Its empty listener still dismisses it,
        // because AlertDialog buttons close on click.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));
        alertDialog.setMessage(getResources().getString(message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onNetworkConnectionError() {

        // The snackbar below is anchored to the view left visible by this step.
        shouldShowEmptyLayout();

        snackBarNetworkError = Snackbar
                .make(emptyLayout.getVisibility() == View.VISIBLE ? emptyLayout : recyclerView, getResources()
                                .getString(R.string.network_error),
                        Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.network_connect), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Reloads at least one page, or every row the layout manager holds. For
                        // example, 40 items reload 40 and 8 items reload 15.
                        int rows = PAYMENT_WAYS_SAT_ROWS;
                        if (mLayoutManager != null && mLayoutManager.getItemCount() > PAYMENT_WAYS_SAT_ROWS) {
                            rows = mLayoutManager.getItemCount();
                        }

                        // Clearing the loading flag and the queued search stops a later search
                        // from waiting on a page that failed. The reload then passes only the row
                        // count.
                        catalogSATAdapter.setLoading(false);
                        pendingSearchText = null;
                        showProgress();
                        snackBarNetworkError.dismiss();
                        snackBarNetworkError = null;
                        paymentWaySATPresenter.getPaymentWaysSAT(rows);
                    }
                });

        if (!isFinishing()) {
            snackBarNetworkError.show();
        }
    }

    @Override
    public Context getContext() {
        // The adapter is built with the application context.
        return getApplicationContext();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchInvoiceUsesSAT(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Cancels the pending search and reposts it, so only text left unchanged for
        // QUERY_TEXT_CHANGE_DELAY_MILLIS reaches the presenter.
        onQueryTextChangeHandler.removeCallbacksAndMessages(null);
        onQueryTextChangeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInvoiceUsesSAT(newText);
            }
        }, Constants.QUERY_TEXT_CHANGE_DELAY_MILLIS);

        return true;
    }

    @Override
    public void onItemSelected(CatalogSATItem item) {

        // Valid because the list receives only PaymentWaySAT results.
        PaymentWaySAT paymentWaySAT = (PaymentWaySAT) item;

        Intent intent = new Intent();
        intent.putExtra(PAYMENT_WAY_SAT_RESULT, paymentWaySAT);

        setResult(AppCompatActivity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLoadMore() {

        // Read before the placeholder is added, so it is the next page's offset: 15 items request
        // 15 to 30 for the current query.
        int rows = catalogSATAdapter.getItemCount();
        // The null entry is the loading row that the append branch of fillViewWithPaymentWaysSAT
        // removes.
        paymentWaysSATList.add(null);
        catalogSATAdapter.notifyItemInserted(paymentWaysSATList.size() - 1);
        paymentWaySATPresenter.getPaymentWaysSAT(searchView.getQuery().toString(), rows, rows + PAYMENT_WAYS_SAT_ROWS);
    }

    private void showEmptyLayout() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void searchInvoiceUsesSAT(String text) {
        // A search always restarts at offset 0 with one page. During a page fetch it waits for that page.
        if (catalogSATAdapter.isLoading()) {
            // Only the most recent text is kept. fillViewWithPaymentWaysSAT replays it once the
            // page lands.
            pendingSearchText = text;
            return;
        }
        paymentWaySATPresenter.getPaymentWaysSAT(text, 0, PAYMENT_WAYS_SAT_ROWS);
    }

    private void shouldShowEmptyLayout() {
        // The empty view is shown when the adapter reports no rows; otherwise the list is shown.
        if (catalogSATAdapter.getItemCount() <= 0) {
            showEmptyLayout();
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
