/*
 * Shows a searchable, paged list of UnitSAT items and returns the chosen one to the caller. It
 * starts by requesting one page of pageSize items. Typing into the search view reloads from offset
 * 0 after a delay, and onLoadMore from the adapter appends a null placeholder row and requests the
 * next range. The presenter delivers each page to fillViewWithUnitsSAT, which checks the adapter's
 * loading flag to decide between appending the page and replacing the whole list. A network
 * failure shows an indefinite snackbar whose action reloads the current query. Picking an item
 * returns it under UNIT_SAT_RESULT_KEY with RESULT_OK, and going back returns RESULT_CANCELED.
 */
package com.taltania.zcanitappenterprise.activity;

import android.app.SearchManager;
import android.app.SearchableInfo;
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
import com.taltania.zcanitappenterprise.model.UnitSAT;
import com.taltania.zcanitappenterprise.presenter.UnitSATPresenter;
import com.taltania.zcanitappenterprise.presenter.UnitSATPresenterImpl;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnitSATActivity extends AppCompatActivity implements UnitSATView,
        SearchView.OnQueryTextListener, CatalogSATAdapter.CatalogSATAdapterListener{
    public static final String UNIT_SAT_RESULT_KEY = "UNIT_SAT_RESULT";

    /**
     * Number of items requested per page; it is also the minimum size of the reload done from the
     * network-error snackbar.
     */
    private static final int pageSize = 15;

    private RecyclerView recyclerView;
    private CoordinatorLayout emptyLayout;
    private LinearLayout progressBarLayout;
    private CatalogSATAdapter catalogSATAdapter;
    private SearchView searchView;
    private Handler onQueryTextChangeHandler;
    private Snackbar snackBarNetworkError;
    private LinearLayoutManager mLayoutManager;

    /**
     * The list handed to the adapter; this activity changes it and then notifies the adapter.
     * While another page is loading, its last entry is the null placeholder added by onLoadMore.
     */
    private List<CatalogSATItem> unitSATList = new ArrayList<>();
    private UnitSATPresenter unitSATPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_sat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        recyclerView = findViewById(R.id.recyclerView);
        emptyLayout = findViewById(R.id.emptyLayout);
        TextView emptyTextView = findViewById(R.id.textView);
        progressBarLayout = findViewById(R.id.progressBarLayout);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary),
                PorterDuff.Mode.MULTIPLY);

        recyclerView.setVisibility(View.VISIBLE);
        emptyTextView.setText(R.string.empty_unidad_medida);

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        // The adapter receives the RecyclerView and pageSize and calls back into onLoadMore and
        // onItemSelected.
        catalogSATAdapter = new CatalogSATAdapter(getContext(), unitSATList, this, recyclerView, pageSize);
        recyclerView.setAdapter(catalogSATAdapter);
        // Created on the main thread and used by onQueryTextChange to delay searches.
        onQueryTextChangeHandler = new Handler();
        unitSATPresenter = new UnitSATPresenterImpl(this);

        // The spinner hides both the list and the empty view until the first page or an error
        // arrives.
        showProgress();
        unitSATPresenter.getUnitsSAT(pageSize);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_catalog_sat, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        // searchView exists only after the menu is created; onLoadMore and the snackbar retry read
        // its query, so they depend on the menu already being inflated.
        searchView = (SearchView) menuItem.getActionView();

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
            searchView.setSearchableInfo(searchableInfo);
        }

        searchView.setOnQueryTextListener(this);
        // search_src_text is the text field inside the AppCompat SearchView, so the hint is set on
        // it directly.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint(getResources().getString(R.string.hint_search));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like back; every item still returns true.
        if(id == android.R.id.home){
            backAction();
        }
        return true;
    }

    @Override
    public void onBackPressed(){
        backAction();
    }

    private void backAction(){
        // Cancels without a result Intent.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void fillViewWithUnitsSAT(UnitSAT[] unitSATArray) {
        // Any page that arrives dismisses the network error snackbar.
        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;

        // An appended page replaces the placeholder: 15 rows plus the null make 16, removing the
        // last leaves 15, notifyItemRemoved(15) is the null's old position, and a page of 15
        // brings the list to 30.
        if (catalogSATAdapter.isLoading()) {
            unitSATList.remove(unitSATList.size() - 1);
            catalogSATAdapter.notifyItemRemoved(unitSATList.size());

            unitSATList.addAll(Arrays.asList(unitSATArray));
            catalogSATAdapter.notifyDataSetChanged();
            catalogSATAdapter.setLoading(false);
        } else {
            // Any other page is a new result, such as the first load or a search, and replaces the
            // whole list; a null or empty result clears the list and shows the empty view.
            if ((unitSATArray != null) && (unitSATArray.length > 0)) {
                unitSATList.clear();
                unitSATList.addAll(Arrays.asList(unitSATArray));
                catalogSATAdapter.notifyDataSetChanged();
                recyclerView.setAdapter(catalogSATAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                unitSATList.clear();
                showEmptyLayout();
            }
        }
    }

    @Override
    public void showProgress() {
        // Hides both the list and the empty view while loading; hideProgress does not bring them
        // back.
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void showErrorMsg(int resourceId) {
        // Brings back the list or the empty view, whichever fits the adapter count, because
        // showProgress may have hidden both.
        shouldShowEmptyLayout();

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(resourceId));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int buttId) {
                        alertDialog.dismiss();
                    }
                });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void showSuccessMsg(int resourceId) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));
        alertDialog.setMessage(getResources().getString(resourceId));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int buttId) {
                    }
                });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onNetworkConnectionError() {
        shouldShowEmptyLayout();
        // Anchored to whichever of the two views is visible; an indefinite snackbar stays until
        // its action runs or fillViewWithUnitsSAT dismisses it.
        snackBarNetworkError = Snackbar.make(emptyLayout.getVisibility() == View.VISIBLE ? emptyLayout : recyclerView, getResources().getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.network_connect), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A page that failed to load leaves its placeholder and the loading flag behind.
                        if (catalogSATAdapter.isLoading()) {
                            unitSATList.remove(unitSATList.size() - 1);
                            catalogSATAdapter.notifyDataSetChanged();
                            catalogSATAdapter.setLoading(false);
                        }
                        // Reload at least one page, or everything already listed
                        int pageSizeReload  = ((mLayoutManager != null) && (mLayoutManager.getItemCount() > pageSize)) ?
                                mLayoutManager.getItemCount() : pageSize;
                        showProgress();
                        snackBarNetworkError.dismiss();
                        snackBarNetworkError = null;
                        // Reloads from offset 0 with the current query: with 40 rows listed the
                        // last argument is 40, and with 10 rows it is 15.
                        unitSATPresenter.getUnitsSAT(searchView.getQuery().toString(), 0, pageSizeReload);
                    }
                });
        if (!isFinishing()) {
            snackBarNetworkError.show();
        }
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Searches immediately; a delayed search already posted by onQueryTextChange is not
        // cancelled and still runs later.
        searchUnitsSAT(text);
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String text) {
        // Debounce: search only once typing pauses
        onQueryTextChangeHandler.removeCallbacksAndMessages(null);
        onQueryTextChangeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each keystroke captures its own text, and only the last posted Runnable
                // survives.
                searchUnitsSAT(text);
            }
        }, Constants.QUERY_TEXT_CHANGE_DELAY_MILLIS);
        return true;
    }

    @Override
    public void onItemSelected(CatalogSATItem catalogSATItem) {
        // The cast holds because fillViewWithUnitsSAT fills the list only with UnitSAT items.
        UnitSAT unitSATResult = (UnitSAT) catalogSATItem;
        Intent returnIntent = new Intent();
        returnIntent.putExtra(UNIT_SAT_RESULT_KEY, unitSATResult);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onLoadMore() {
        // The start is read before the placeholder is added: with 15 rows it is 15, the null goes
        // to position 15, and the request is (query, 15, 30).
        int start  = catalogSATAdapter.getItemCount();
        unitSATList.add(null);
        catalogSATAdapter.notifyItemInserted(unitSATList.size() - 1);
        unitSATPresenter.getUnitsSAT(searchView.getQuery().toString(), start, start + pageSize);
    }

    private void showEmptyLayout(){
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void searchUnitsSAT(String query){
        // Every new search starts again at offset 0 and asks for one page.
        unitSATPresenter.getUnitsSAT(query, 0, pageSize);
    }

    private void shouldShowEmptyLayout(){
        // The decision uses the adapter's count, so a list that holds only the placeholder still
        // counts as non-empty.
        if (catalogSATAdapter.getItemCount() <= 0){
            showEmptyLayout();
        }else{
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
