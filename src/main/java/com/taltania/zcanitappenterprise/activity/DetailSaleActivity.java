/*
 * Lists the lines of one invoice in a RecyclerView, with pull-to-refresh. The invoice id comes
 * from the "invoiceId" extra. Both onCreate and onRefresh ask the presenter for the lines, and the
 * presenter answers through the DetailSaleView callbacks. One list is shared with the adapter and
 * its contents are replaced on each load. The screen switches between a progress area, the list
 * and an empty layout; after an error or network failure it shows the list or the empty layout
 * depending on the adapter's current item count.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.adapter.DetailSaleAdapter;
import com.taltania.zcanitappenterprise.model.InvoiceDetail;
import com.taltania.zcanitappenterprise.presenter.DetailSalePresenter;
import com.taltania.zcanitappenterprise.presenter.DetailSalePresenterImpl;

import java.util.ArrayList;
import java.util.List;

public class DetailSaleActivity extends AppCompatActivity implements DetailSaleView, SwipeRefreshLayout.OnRefreshListener {

    private DetailSalePresenter detailSalePresenter;
    private DetailSaleAdapter detailSaleAdapter;

    /**
     * The adapter was built with this same list, and fillViewWithProducts changes the contents of
     * this list and then notifies the adapter.
     */
    private List<InvoiceDetail> invoiceDetails = new ArrayList<>();

    private Snackbar snackBarNetworkError;
    private CoordinatorLayout detailSaleEmptyLayout, detailSaleLayout;
    private LinearLayout progressBarLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Integer invoiceId;

    /**
     * Extra key for the invoice id.
     */
    private static final String INVOICE_ID_KEY = "invoiceId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        detailSalePresenter = new DetailSalePresenterImpl(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        detailSaleAdapter = new DetailSaleAdapter(this, invoiceDetails);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(detailSaleAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        detailSaleEmptyLayout = findViewById(R.id.detailSaleEmptyLayout);
        detailSaleLayout = findViewById(R.id.detailSaleLayout);
        progressBarLayout =  findViewById(R.id.progressBarLayout);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);

        if(getIntent().getExtras() != null){
            // Bundle.getInt returns 0 if extras exist without this key. If there are no extras at
            // all, invoiceId stays null.
            invoiceId = getIntent().getExtras().getInt(INVOICE_ID_KEY);
        }

        // The first load. Its result arrives through fillViewWithProducts or one of the error
        // callbacks.
        detailSalePresenter.getProductsByInvoiceId(invoiceId);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

    @Override public void showProgress() {
        // Both content layouts are hidden while loading, so only the progress area is visible.
        detailSaleLayout.setVisibility(View.GONE);
        detailSaleEmptyLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override public void hideProgress() {
        progressBarLayout.setVisibility(View.GONE);
        // Also stops the swipe spinner, so one call ends both the first load and a
        // pull-to-refresh.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override public void showErrorMsg(int message) {
        // Before the dialog opens, the list or the empty layout is shown again to match the
        // adapter's item count, because showProgress hid both.
        shouldShowEmptyLayout();
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(message));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
            (dialog, which) -> alertDialog.dismiss());

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override public void fillViewWithProducts(List<InvoiceDetail> invoiceDetails) {
        // A null or empty result clears the list and shows the empty layout. Otherwise the old
        // lines are replaced and the list becomes visible.
        if (invoiceDetails != null && invoiceDetails.size() > 0) {
            this.invoiceDetails.clear();
            this.invoiceDetails.addAll(invoiceDetails);
            detailSaleAdapter.notifyDataSetChanged();

            hideEmptyLayout();
        } else {
            this.invoiceDetails.clear();
            detailSaleAdapter.notifyDataSetChanged();

            showEmptyLayout();
        }
    }

    @Override public void onNetworkConnectionError() {
        // The snackbar is attached to whichever layout shouldShowEmptyLayout leaves visible.
        shouldShowEmptyLayout();
        snackBarNetworkError = Snackbar.make(detailSaleEmptyLayout.getVisibility() == View.VISIBLE ? detailSaleEmptyLayout : detailSaleLayout, getResources().getString(R.string.network_error),
              Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.network_connect),
              new View.OnClickListener() {
                  @Override public void onClick(View view) {
                      snackBarNetworkError.dismiss();
                      // The empty layout is hidden before the reload so it does not show under the
                      // progress area.
                      detailSaleEmptyLayout.setVisibility(View.GONE);
                      detailSalePresenter.getProductsByInvoiceId(invoiceId);
                  }
              });

        if(!isFinishing()){
            snackBarNetworkError.show();
        }
    }

    @Override public Context getContext() {
        return this.getApplicationContext();
    }

    @Override public void onRefresh() {
        // Calls a separate presenter method; the swipe spinner is stopped in hideProgress.
        detailSalePresenter.getProductsByInvoiceIdRefresh(invoiceId);
    }

    private void showEmptyLayout(){
        detailSaleLayout.setVisibility(View.GONE);
        detailSaleEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyLayout(){
        detailSaleLayout.setVisibility(View.VISIBLE);
        detailSaleEmptyLayout.setVisibility(View.GONE);
    }

    private void shouldShowEmptyLayout(){
        // With no items the empty layout is shown. With items, only the list is made visible and
        // the empty layout is left as it is.
        if(detailSaleAdapter.getItemCount() <= 0){
            showEmptyLayout();
        } else{
            detailSaleLayout.setVisibility(View.VISIBLE);
        }
    }
}
