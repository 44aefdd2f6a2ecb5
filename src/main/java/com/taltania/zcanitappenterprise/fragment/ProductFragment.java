/*
 * Shows one enterprise's products in a RecyclerView and acts as the view for a presenter. The
 * presenter is built in onCreate, the enterprise id is read from its session user in onCreateView,
 * and every fetch passes that id, the current searchValue and a start/end range whose results come
 * back through fillViewWithProducts or an error callback. Swipe-to-refresh, the search field and
 * the network-error snackbar's retry all ask for data again through the same presenter calls. The
 * products list is shared with the adapter, so each change to it is followed by an adapter notify
 * call, and a trailing null entry marks a load-more row. The create and detail screens are opened
 * for a result, and the product or id they return is merged back into the list.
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
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.activity.CreateProductActivity;
import com.taltania.zcanitappenterprise.activity.DetailProductActivity;
import com.taltania.zcanitappenterprise.adapter.ProductAdapter;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.presenter.ProductPresenter;
import com.taltania.zcanitappenterprise.presenter.ProductPresenterImpl;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProductFragment extends Fragment implements ProductView, SwipeRefreshLayout.OnRefreshListener, ProductAdapter.ProductAdapterListener, SearchView.OnQueryTextListener {

    /**
     * Request codes that tell onActivityResult which screen is reporting back.
     */
    private static final int CREATE_PRODUCT_REQ = 1;
    private static final int DETAIL_PRODUCT_REQ = 2;

    /**
     * The adapter gets this same list object, so any add, remove or set here needs a notify call;
     * while a page is loading, its last element is a null placeholder.
     */
    private List<Product> products = new ArrayList<>();
    private ProductAdapter productAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Snackbar snackBarNetworkError;
    private ProgressDialog progressDialog;
    private CoordinatorLayout productLayout;
    private CoordinatorLayout productEmptyLayout;
    private LinearLayout progressBarLayout;

    private ProductPresenter productPresenter;

    /**
     * Search text sent with every fetch; collapsing the search view resets it to empty.
     */
    private String searchValue = "";
    /**
     * isSearchViewJustOpen is set when the search view expands and makes the next refresh or query
     * callback be ignored once.
     */
    private boolean isSearchViewOpen;
    private boolean isSearchViewJustOpen;
    private Integer enterpriseId;

    /**
     * Debounces onQueryTextChange so a fetch runs only after typing pauses.
     */
    private Handler onQueryTextChangeHandler;

    public static ProductFragment newInstance() {

        ProductFragment fragment = new ProductFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onCreateView, which reads the session user from it;
        // setHasOptionsMenu makes onCreateOptionsMenu get called.
        productPresenter = new ProductPresenterImpl(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_product, container, false);

        // Not cancelable, so it blocks input until hideProgressDialog dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        productLayout = view.findViewById(R.id.productLayout);
        productEmptyLayout = view.findViewById(R.id.productEmptyLayout);
        progressBarLayout = view.findViewById(R.id.progressBarLayout);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter holds the shared list and calls back into this fragment for load-more,
        // delete and detail events.
        productAdapter = new ProductAdapter(getContext(), products, productPresenter, this, recyclerView, 15);
        recyclerView.setAdapter(productAdapter);

        if (getActivity() != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary);

        // Read once per view creation and reused by every fetch and delete below.
        enterpriseId = productPresenter.getUserFromSession().getEnterprise().getEnterpriseId();

        FloatingActionButton fabCreateProduct = view.findViewById(R.id.fabCreateProduct);
        fabCreateProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productAdapter.notifyDataSetChanged();
                startCreateProductActivity();
            }
        });

        FloatingActionButton fabCreateProductEmpty = view.findViewById(R.id.fabCreateProductEmpty);
        fabCreateProductEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCreateProductActivity();
            }
        });
        onQueryTextChangeHandler = new Handler();

        // First load: hide both content layouts, then request items 0 to 15 with the empty search
        // text.
        showProgress();
        productPresenter.getAllProductsByEnterpriseId(enterpriseId, searchValue, 0, 15);

        FirebaseAnalyticsUtils.logEvent(getContext(), "product_section_open", null);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is not inflated here, so the action_search item must already be in the host's
        // menu.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint(getResources().getString(R.string.hint_search));

        searchMenuItem.setVisible(true);
        searchView.setOnQueryTextListener(this);

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Both flags go up together; the "just open" one is cleared by whichever refresh
                // or query callback comes first.
                isSearchViewJustOpen = true;
                isSearchViewOpen = true;
                return true;
            }

            // Called when the action bar search is closed
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                // No fetch is made on collapse; the next request simply uses the empty search
                // text.
                isSearchViewJustOpen = false;
                isSearchViewOpen = false;
                searchValue = "";
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void showProgress() {
        // Both content layouts are hidden; hideProgress does not restore either, leaving that to
        // fillViewWithProducts or shouldShowEmptyLayout.
        productLayout.setVisibility(View.GONE);
        productEmptyLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBarLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showProgressDialog(int messageId) {
        // The spinner is tinted after show(), when the dialog's progress view can be found.
        if (!isRemoving()) {
            progressDialog.setMessage(getResources().getString(messageId));
            progressDialog.show();
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgressDialog() {
        // Also called from onDestroyView, so it only dismisses a dialog that is showing while the
        // fragment is still attached.
        if (progressDialog != null && progressDialog.isShowing() && getActivity() != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMsg(int messageId) {

        if (getActivity() == null) {
            return;
        }
        // Picks the list or empty layout from the adapter's count before showing the error, since
        // showProgress hid both.
        shouldShowEmptyLayout();

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(messageId));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    @Override
    public void fillViewWithProducts(Product[] products) {

        // Data arrived, so any pending network-error snackbar is dropped.
        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;

        // Load-more result: drop the null placeholder added by onLoadMore, then append the page.
        // Example: 15 products plus placeholder is 16 entries; removing it leaves 15 and notifies
        // removal at index 15, then the new page is appended after them.
        if (productAdapter.isLoadingMore()) {

            this.products.remove(this.products.size() - 1);
            int scrollPosition = this.products.size();
            productAdapter.notifyItemRemoved(scrollPosition);
            this.products.addAll(Arrays.asList(products));
            productAdapter.notifyDataSetChanged();
            productAdapter.setLoadingMore(false);

        } else if (products != null && products.length > 0) {

            // A fresh, non-empty result replaces the whole list.
            this.products.clear();
            this.products.addAll(Arrays.asList(products));
            productAdapter.notifyDataSetChanged();
            hideEmptyLayout();

        } else {

            // A null or empty fresh result clears the list and shows the empty layout.
            this.products.clear();
            productAdapter.notifyDataSetChanged();
            showEmptyLayout();
        }
    }

    @Override
    public void onDeleteProductLongClick(final int productId, final int productType) {

        if (getActivity() == null) {
            return;
        }

        // Confirmation dialog; only the positive button asks the presenter to delete, and success
        // comes back through onDeleteProductSuccess.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(getResources().getString(R.string.delete_product_alert_message));
        alertDialog.setTitle(R.string.delete_product_alert_title);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.delete_product_alert_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                productPresenter.deleteProduct(productId, productType, enterpriseId);
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    @Override
    public void onDeleteProductSuccess(Integer productId) {

        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;

        // Removes the first product whose id matches; Integer.equals compares values. If none
        // matches, the list is unchanged but the layouts are still refreshed.
        for (int i = 0; i < this.products.size(); i++) {

            if (products.get(i).getProductId().equals(productId)) {
                products.remove(i);
                break;
            }
        }
        productAdapter.notifyDataSetChanged();
        shouldShowEmptyLayout();
    }

    @Override
    public void onDetailProductClick(Product product) {

        Intent detailProductIntent = new Intent(getContext(), DetailProductActivity.class);
        // The detail screen answers with RESULT_OK and the updated product, or with result code 2
        // and the deleted id.
        detailProductIntent.putExtra("ProductId", product.getProductId());
        startActivityForResult(detailProductIntent, DETAIL_PRODUCT_REQ);
    }

    @Override
    public void onNetworkConnectionError() {

        // Layouts are set before the attach check, since showProgress may have hidden both.
        shouldShowEmptyLayout();

        if (getActivity() == null || !isAdded()) {
            return;
        }

        // Anchored to whichever layout is visible and indefinite, so it stays until data arrives
        // or retry is pressed; the field lets fillViewWithProducts dismiss it and
        // setUserVisibleHint show it again.
        snackBarNetworkError =
                Snackbar.make(productEmptyLayout.getVisibility() == View.VISIBLE ? productEmptyLayout : productLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.network_connect), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reloads everything currently listed, at least 15 items: with 42
                        // items it requests 0 to 42, with 10 it requests 0 to 15. The count is
                        // taken before cancelLoadingMore removes any placeholder.
                        int currentSize = mLayoutManager != null && mLayoutManager.getItemCount() > 15 ? mLayoutManager.getItemCount() : 15;

                        showProgress();

                        snackBarNetworkError.dismiss();

                        snackBarNetworkError = null;

                        cancelLoadingMore();

                        productPresenter.getAllProductsByEnterpriseId(enterpriseId, searchValue, 0, currentSize);
                    }
                });

        if(! isRemoving()) {
            snackBarNetworkError.show();
        }
    }

    @Override
    public void onRefresh() {

        // The first refresh after the search view expands is swallowed and only clears the flag.
        if (isSearchViewOpen) {

            if (isSearchViewJustOpen) {
                isSearchViewJustOpen = false;
                return;
            } else {

                productPresenter.getAllProductsByEnterpriseId(enterpriseId, searchValue, 0, 15);
            }
        }

        // Clearing load-more state makes the coming result take the replace branch of
        // fillViewWithProducts instead of the append branch.
        cancelLoadingMore();
        productPresenter.getAllProductsByEnterpriseIdRefresh(enterpriseId, searchValue, 15);
    }

    @Override
    public void onLoadMore() {

        // The adapter's count before adding the placeholder becomes the start offset. If it
        // reports 15, the placeholder goes at index 15 and items 15 to 30 are requested.
        int scrollPosition = productAdapter.getItemCount();
        products.add(null);
        productAdapter.notifyItemInserted(products.size() - 1);
        productPresenter.getAllProductsByEnterpriseId(enterpriseId, searchValue, scrollPosition, scrollPosition + 15);
    }

    private void startCreateProductActivity() {

        Intent intent = new Intent(getActivity(), CreateProductActivity.class);
        startActivityForResult(intent, CREATE_PRODUCT_REQ);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);

        // RESULT_OK merges a created or edited product; result code 2 removes a deleted one.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == CREATE_PRODUCT_REQ && dataIntent.getExtras() != null) {

                // The new product is added and then the list is re-sorted by description, so it
                // lands in alphabetical position; the list layout is forced visible because the
                // list was possibly empty.
                Product product = (Product) dataIntent.getExtras().getSerializable("PRODUCT_RESULT");

                if (product != null) {

                    products.add(product);
                    sortProducts();
                    productAdapter.notifyDataSetChanged();
                    productLayout.setVisibility(View.VISIBLE);
                    productEmptyLayout.setVisibility(View.GONE);
                }

            } else if (requestCode == DETAIL_PRODUCT_REQ && dataIntent.getExtras() != null) {

                Product product = (Product) dataIntent.getExtras().getSerializable("PRODUCT_RESULT");

                if (product != null) {

                    Integer productId = product.getProductId();

                    // Replaces the first entry with the same id; the adapter is given the id
                    // before it is refreshed.
                    for (int i = 0; i < products.size(); i++) {

                        if (products.get(i).getProductId().equals(productId)) {

                            products.set(i, product);
                            break;
                        }
                    }

                    sortProducts();
                    productAdapter.setProductUpdatedId(productId);
                    productAdapter.notifyDataSetChanged();
                }
            }

        } else if (resultCode == 2) {

            // The product was deleted from the detail screen
            if (requestCode == DETAIL_PRODUCT_REQ && dataIntent.getExtras() != null) {

                // This extra is read under "productId", a different key from the "ProductId" extra
                // sent to the detail screen.
                Integer productId = (Integer) dataIntent.getExtras().getSerializable("productId");

                if (productId != null) {

                    for (int i = 0; i < products.size(); i++) {

                        if (products.get(i).getProductId().equals(productId)) {
                            products.remove(i);
                            break;
                        }
                    }

                    productAdapter.notifyDataSetChanged();

                    // Switch to the empty layout when the last product was removed.
                    if (products.size() <= 0) {
                        productLayout.setVisibility(View.GONE);
                        productEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while detached; the presenter gets its Context
        // through this.
        return getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible again, a pending network-error snackbar is shown again.
        if (isVisibleToUser && getView() != null) {
            if (snackBarNetworkError != null && !isRemoving()) {
                snackBarNetworkError.show();
            }
        }
    }

    private void sortProducts() {

        Collections.sort(products, new Comparator<Product>() {

            @Override
            public int compare(Product o1, Product o2) {
                // Case-insensitive by lowercasing both descriptions, so "apple" sorts before
                // "Banana".
                return o1.getDescription().toLowerCase().compareTo(o2.getDescription().toLowerCase());
            }
        });
    }

    private void showEmptyLayout() {

        productLayout.setVisibility(View.GONE);
        productEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyLayout() {

        productLayout.setVisibility(View.VISIBLE);
        productEmptyLayout.setVisibility(View.GONE);
    }

    private void shouldShowEmptyLayout() {

        // Uses the adapter's count; the else branch shows the list but does not hide the empty
        // layout.
        if (productAdapter.getItemCount() <= 0) {
            showEmptyLayout();
        } else {
            productLayout.setVisibility(View.VISIBLE);
        }
    }

    private void cancelLoadingMore() {

        if (productAdapter.isLoadingMore()) {
            // The placeholder is removed only if it is really the last entry; the flag is cleared
            // either way.
            if (!products.isEmpty() && products.get(products.size() - 1) == null) {
                products.remove(products.size() - 1);
                productAdapter.notifyItemRemoved(products.size());
            }
            productAdapter.setLoadingMore(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses any open progress dialog when the view goes away.
        hideProgressDialog();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // The query is stored even when it is ignored, so later fetches use it.
        searchValue = query;

        // The first submit after expanding only clears the flag and does not fetch.
        if (isSearchViewJustOpen) {

            isSearchViewJustOpen = false;
            return false;
        }

        showProgress();
        cancelLoadingMore();

        productPresenter.getAllProductsByEnterpriseId(enterpriseId, searchValue, 0, 15);

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        searchValue = newText;

        // Each keystroke cancels the pending fetch and schedules a new one, so typing "ab" quickly
        // gives one fetch. The runnable reads searchValue when it runs, not when it was posted.
        onQueryTextChangeHandler.removeCallbacksAndMessages(null);
        onQueryTextChangeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Same one-time skip as onRefresh and onQueryTextSubmit; whichever callback comes
                // first after expanding clears it.
                if (isSearchViewJustOpen) {
                    isSearchViewJustOpen = false;
                    return;
                }

                showProgress();
                cancelLoadingMore();

                productPresenter.getAllProductsByEnterpriseId(enterpriseId, searchValue, 0, 15);
            }
        }, Constants.QUERY_TEXT_CHANGE_DELAY_MILLIS);

        return false;
    }
}
