/*
 * Shows a scrollable, searchable list of ProductSAT items loaded through ProductSATPresenterImpl,
 * and returns the item the user taps as the activity result. The presenter answers through the
 * ProductSATView methods. fillViewWithProductsSAT either replaces the list or, while the adapter
 * is loading, appends the next page. Paging uses a null placeholder that onLoadMore adds to the
 * shared productSATList; a later fill, an error or a network failure removes it again. Search text
 * is debounced through a Handler, so only text left unchanged for the delay starts a first-page
 * search.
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
import com.taltania.zcanitappenterprise.adapter.ProductSATAdapter;
import com.taltania.zcanitappenterprise.model.ProductSAT;
import com.taltania.zcanitappenterprise.presenter.ProductSATPresenter;
import com.taltania.zcanitappenterprise.presenter.ProductSATPresenterImpl;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductSATActivity extends AppCompatActivity implements ProductSATView, SearchView.OnQueryTextListener,
        ProductSATAdapter.ProductSATAdapterListener {

    /**
     * Intent extra key under which onItemSelected returns the chosen ProductSAT.
     */
    public static final String PRODUCT_SERVICE_RESULT_KEY = "PRODUCT_SERVICE_RESULT";

    private RecyclerView recyclerView;
    private CoordinatorLayout emptyLayout;
    private LinearLayout progressBarLayout;

    private ProductSATPresenter productSATPresenter;

    /**
     * The adapter shares this list by reference, so every change must be followed by a notify
     * call. A null last entry marks a page load in progress.
     */
    private List<ProductSAT> productSATList = new ArrayList<>();
    private ProductSATAdapter productSATAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Kept so a later fill can dismiss the indefinite snackbar; null when none is showing.
     */
    private Snackbar snackBarNetworkError;
    /**
     * Assigned only in onCreateOptionsMenu; onLoadMore and the retry action read its query text.
     */
    private SearchView searchView;
    private Handler onQueryTextChangeHandler;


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

        TextView emptyText = findViewById(R.id.textView);
        progressBarLayout = findViewById(R.id.progressBarLayout);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        // Tints the spinner with the primary color; MULTIPLY blends it with the drawable's own
        // pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.primary),
                PorterDuff.Mode.MULTIPLY);

        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.empty_producto_servicio_producto);

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The first request asks for 15 items, and the adapter is given the same number.
        int searchItemCount = 15;
        // The adapter gets the application context from getContext and this activity as its
        // listener.
        productSATAdapter = new ProductSATAdapter(getContext(), productSATList, this, recyclerView, searchItemCount);
        recyclerView.setAdapter(productSATAdapter);

        onQueryTextChangeHandler = new Handler();

        productSATPresenter = new ProductSATPresenterImpl(this);

        showProgress();
        productSATPresenter.getProductsSAT(searchItemCount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_catalog_sat, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        if (searchManager != null)
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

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

    /**
     * Back and Up both finish with RESULT_CANCELED, so the caller sees no selection.
     */
    @Override
    public void onBackPressed() {
        backAction();
    }

    private void backAction() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void fillViewWithProductsSAT(ProductSAT[] productsSAT) {

        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;

        // Loading mode means onLoadMore appended a null placeholder as the last entry. It is
        // removed before the page is appended, and a null page only ends loading. Example: 15
        // items plus the placeholder make 16 entries; index 15 is removed and notified, and the
        // next page follows index 14.
        if (productSATAdapter.isLoading()) {

            productSATList.remove(productSATList.size() - 1);
            productSATAdapter.notifyItemRemoved(productSATList.size());
            if (productsSAT != null)
                productSATList.addAll(Arrays.asList(productsSAT));
            productSATAdapter.notifyDataSetChanged();
            productSATAdapter.setLoading(false);

        } else if (productsSAT != null && productsSAT.length > 0) {

            // A first load or new search with results replaces the whole list and brings it back
            // into view.
            productSATList.clear();
            productSATList.addAll(Arrays.asList(productsSAT));
            productSATAdapter.notifyDataSetChanged();

            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

        } else {

            // A null or empty result outside loading mode clears the list and shows the empty
            // message.
            productSATList.clear();
            productSATAdapter.notifyDataSetChanged();
            showEmptyLayout();
        }
    }

    @Override
    public void showProgress() {
        // Only the spinner stays visible; hideProgress hides it but does not show either of the
        // other views.
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void showErrorMsg(int msg) {

        // Drops a stranded placeholder first, so the count checked next reflects real items and
        // the loading footer disappears.
        cancelPendingLoad();
        // Shows the list if the adapter still has items, otherwise the empty view.
        shouldShowEmptyLayout();

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(msg));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        // Avoids opening a dialog window for an activity that is already finishing.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void showSuccessMsg(int msg) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // Back and outside taps are ignored. The button still closes the dialog, because
        // AlertDialog buttons dismiss it by default even with an empty listener.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));
        alertDialog.setMessage(getResources().getString(msg));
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

        cancelPendingLoad();
        shouldShowEmptyLayout();

        // Anchors to whichever view shouldShowEmptyLayout left visible. LENGTH_INDEFINITE keeps it
        // up until the retry or the next fill dismisses it.
        snackBarNetworkError = Snackbar.make(emptyLayout.getVisibility() == View.VISIBLE ? emptyLayout : recyclerView, getResources().getString(R.string.network_error),
                Snackbar.LENGTH_INDEFINITE);

        snackBarNetworkError.setAction(getResources().getString(R.string.network_connect),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Retry reloads at least 15 items, or every item currently laid out if
                        // that is more. With 40 items loaded, it requests bounds 0 and 40 with the
                        // current query.
                        int searchItemCount = 15;
                        if (mLayoutManager != null && mLayoutManager.getItemCount() > searchItemCount)
                            searchItemCount = mLayoutManager.getItemCount();

                        showProgress();

                        snackBarNetworkError.dismiss();
                        snackBarNetworkError = null;

                        productSATPresenter.getProductsSAT(searchView.getQuery().toString(), 0, searchItemCount);
                    }
                });

        if (!isFinishing())
            snackBarNetworkError.show();
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchCatalogValues(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Cancels the search queued by the previous keystroke, then schedules one for the new text
        // after QUERY_TEXT_CHANGE_DELAY_MILLIS.
        onQueryTextChangeHandler.removeCallbacksAndMessages(null);
        onQueryTextChangeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchCatalogValues(newText);
            }
        }, Constants.QUERY_TEXT_CHANGE_DELAY_MILLIS);
        return true;
    }

    @Override
    public void onItemSelected(ProductSAT productSAT) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(PRODUCT_SERVICE_RESULT_KEY, productSAT);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onLoadMore() {

        // The count is read before the placeholder is added. With 15 items shown, the request
        // passes bounds 15 and 30 with the current query.
        int searchItemCount = productSATAdapter.getItemCount();
        // Marks the pending page; fillViewWithProductsSAT or cancelPendingLoad removes it.
        productSATList.add(null);
        productSATAdapter.notifyItemInserted(productSATList.size() - 1);
        productSATPresenter.getProductsSAT(searchView.getQuery().toString(), searchItemCount, searchItemCount + 15);
    }

    private void showEmptyLayout() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A new query abandons any page load in progress and restarts at the first page of 15.
     */
    private void searchCatalogValues(String query) {
        cancelPendingLoad();
        productSATPresenter.getProductsSAT(query, 0, 15);
    }

    /**
     * Ends loading mode, removing the last entry only when it is the null placeholder, so a list
     * already cleared or replaced is left intact.
     */
    private void cancelPendingLoad() {
        if (productSATAdapter.isLoading()) {
            if (!productSATList.isEmpty() && productSATList.get(productSATList.size() - 1) == null) {
                productSATList.remove(productSATList.size() - 1);
                productSATAdapter.notifyItemRemoved(productSATList.size());
            }
            productSATAdapter.setLoading(false);
        }
    }

    private void shouldShowEmptyLayout() {
        // A count of zero or less shows the empty view. Otherwise the list is made visible and the
        // empty view is left as it is.
        if (productSATAdapter.getItemCount() <= 0) {
            showEmptyLayout();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

    }
}
