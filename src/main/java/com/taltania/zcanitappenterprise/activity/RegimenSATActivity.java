/*
 * Lists RegimenSAT entries through the shared CatalogSATAdapter, filtered by the profileType
 * string from the launching intent, and returns the tapped entry as the activity result.
 * RegimenSATPresenterImpl answers through RegimenSATView. fillViewWithRegimenesSAT either replaces
 * regimenSATList or, while the adapter is loading, drops the null placeholder added by onLoadMore
 * and adds the next page. Search text is debounced through a Handler, and every request carries
 * profileType.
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
import com.taltania.zcanitappenterprise.model.RegimenSAT;
import com.taltania.zcanitappenterprise.presenter.RegimenSATPresenter;
import com.taltania.zcanitappenterprise.presenter.RegimenSATPresenterImpl;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class RegimenSATActivity extends AppCompatActivity implements RegimenSATView, SearchView.OnQueryTextListener,
        CatalogSATAdapter.CatalogSATAdapterListener {

    /**
     * Extra key for the RegimenSAT returned by onItemSelected.
     */
    public static final String REGIMEN_SAT_RESULT = "REGIMEN_SAT_RESULT";

    private RecyclerView recyclerView;
    private CoordinatorLayout emptyLayout;
    private LinearLayout progressBarLayout;

    private RegimenSATPresenter regimenSATPresenter;

    /**
     * Typed as CatalogSATItem so the generic adapter can show it. Its entries are RegimenSAT, and
     * a trailing null marks a page being fetched.
     */
    private List<CatalogSATItem> regimenSATList = new ArrayList<>();
    private CatalogSATAdapter catalogSATAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Indefinite snackbar, kept so the next fill or its own retry can dismiss it; null otherwise.
     */
    private Snackbar snackBarNetworkError;
    /**
     * Assigned in onCreateOptionsMenu and read by onLoadMore for the current query.
     */
    private SearchView searchView;
    private Handler onQueryTextChangeHandler;
    /**
     * Read once from the launch intent, null when the extra is absent, and passed unchanged to
     * every presenter call.
     */
    private String profileType;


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
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.primary),
                PorterDuff.Mode.MULTIPLY);

        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.empty_regimen);

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The initial page holds 15 entries, and the adapter receives the same number.
        int searchItemCount = 15;
        catalogSATAdapter = new CatalogSATAdapter(getContext(), regimenSATList, this, recyclerView, searchItemCount);
        recyclerView.setAdapter(catalogSATAdapter);

        onQueryTextChangeHandler = new Handler();

        profileType = getIntent().getStringExtra("profileType");
        regimenSATPresenter = new RegimenSATPresenterImpl(this);

        // The spinner replaces both the list and the empty view until the first answer.
        showProgress();
        regimenSATPresenter.getRegimenesSAT(profileType, searchItemCount);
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
        // Up behaves like Back; any other item is consumed without action.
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
     * RESULT_CANCELED tells the caller no regimen was chosen.
     */
    private void backAction() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void fillViewWithRegimenesSAT(List<RegimenSAT> regimenesSAT) {

        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;

        // In loading mode the last entry is the placeholder. It is removed and the page appended,
        // even when the page is null or empty, and loading mode ends. Example: 15 entries plus the
        // placeholder make 16; after removal 15 remain, and a page of 15 brings the total to 30.
        if (catalogSATAdapter.isLoading()) {

            catalogSATAdapter.notifyItemRemoved(regimenSATList.size());
            regimenSATList.remove(regimenSATList.size() - 1);
            if (regimenesSAT != null)
                regimenSATList.addAll(regimenesSAT);
            catalogSATAdapter.notifyDataSetChanged();
            catalogSATAdapter.setLoading(false);

        } else if (regimenesSAT != null && regimenesSAT.size() > 0) {

            // A first page or new search with results replaces the contents and makes the list
            // visible.
            regimenSATList.clear();
            regimenSATList.addAll(regimenesSAT);
            catalogSATAdapter.notifyDataSetChanged();

            recyclerView.setAdapter(catalogSATAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

        } else {

            // No results outside loading mode leaves an empty list and shows the empty_regimen
            // text set in onCreate.
            regimenSATList.clear();
            catalogSATAdapter.notifyDataSetChanged();
            showEmptyLayout();

        }
    }

    @Override
    public void showProgress() {
        // hideProgress removes only the spinner; the fill and network callbacks choose which view
        // reappears.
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

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        // msg is a string resource id, resolved here.
        alertDialog.setMessage(getResources().getString(msg));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        // Skips the dialog once the activity is finishing, when its window may already be gone.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void showSuccessMsg(int msg) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // Back and outside taps are ignored. The button still closes the dialog, since AlertDialog
        // buttons dismiss it by default.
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

        // Settles which view is visible before the snackbar picks its anchor from it.
        shouldShowEmptyLayout();

        snackBarNetworkError = Snackbar.make(emptyLayout.getVisibility() == View.VISIBLE ? emptyLayout : recyclerView, getResources().getString(R.string.network_error),
                Snackbar.LENGTH_INDEFINITE);

        snackBarNetworkError.setAction(getResources().getString(R.string.network_connect),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A failed page load leaves the placeholder in place. Retry removes it and
                        // leaves loading mode before reloading.
                        if (catalogSATAdapter.isLoading()) {
                            regimenSATList.remove(regimenSATList.size() - 1);
                            catalogSATAdapter.notifyItemRemoved(regimenSATList.size());
                            catalogSATAdapter.setLoading(false);
                        }
                        // The reload size is 15, or the laid-out count if that is larger. With 40
                        // entries the call is getRegimenesSAT(profileType, 40), without the search
                        // text.
                        int searchItemCount = 15;
                        if (mLayoutManager != null && mLayoutManager.getItemCount() > searchItemCount)
                            searchItemCount = mLayoutManager.getItemCount();

                        showProgress();

                        snackBarNetworkError.dismiss();
                        snackBarNetworkError = null;

                        regimenSATPresenter.getRegimenesSAT(profileType, searchItemCount);
                    }
                });

        if (!isFinishing())
            snackBarNetworkError.show();
    }

    @Override
    public Context getContext() {
        // Hands out the application context rather than the activity.
        return getApplicationContext();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchRegimenesSAT(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Each change cancels the queued search and schedules a new one after
        // QUERY_TEXT_CHANGE_DELAY_MILLIS, so a burst of typing yields one request for the last
        // text.
        onQueryTextChangeHandler.removeCallbacksAndMessages(null);
        onQueryTextChangeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchRegimenesSAT(newText);
            }
        }, Constants.QUERY_TEXT_CHANGE_DELAY_MILLIS);
        return true;
    }

    @Override
    public void onItemSelected(CatalogSATItem catalogSATItem) {
        // The cast assumes the adapter reports only RegimenSAT entries; any other CatalogSATItem
        // would throw ClassCastException.
        RegimenSAT regimenSAT = (RegimenSAT) catalogSATItem;

        Intent returnIntent = new Intent();
        returnIntent.putExtra(REGIMEN_SAT_RESULT, regimenSAT);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onLoadMore() {

        // The count is taken before the placeholder is added. With 15 shown, the call passes
        // bounds 15 and 30 with the query.
        int searchItemCount = catalogSATAdapter.getItemCount();
        // Removed later by fillViewWithRegimenesSAT or by the retry action.
        regimenSATList.add(null);
        catalogSATAdapter.notifyItemInserted(regimenSATList.size() - 1);

        regimenSATPresenter.getRegimenesSAT(profileType, searchView.getQuery().toString(), searchItemCount,
                searchItemCount + 15);
    }

    private void showEmptyLayout() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Submitted or debounced text restarts at the first 15 entries for profileType.
     */
    private void searchRegimenesSAT(String query) {
        regimenSATPresenter.getRegimenesSAT(profileType, query, 0, 15);
    }

    private void shouldShowEmptyLayout() {
        // An empty adapter shows the empty view; otherwise only the list is made visible.
        if (catalogSATAdapter.getItemCount() <= 0) {
            showEmptyLayout();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

    }
}
