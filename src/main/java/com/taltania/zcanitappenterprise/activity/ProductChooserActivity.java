/*
 * Lets the user pick one product of the session's enterprise from a paged, searchable list, enter
 * its price and quantity, and returns both to the caller as the activity result. Requests go to a
 * presenter built with this activity as its ProductChooserView, and the view callbacks then switch
 * between the progress, list and empty layouts. The products list is shared with the adapter:
 * paging appends a null placeholder that the result and network-error callbacks remove again. A
 * click opens a price dialog, unless the caller's productList already holds the product, and then
 * a quantity dialog whose accept button ends the activity.
 */
package com.taltania.zcanitappenterprise.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.adapter.ProductChooserAdapter;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.presenter.ProductChooserPresenter;
import com.taltania.zcanitappenterprise.presenter.ProductChooserPresenterImpl;
import com.taltania.zcanitappenterprise.utils.NumberUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductChooserActivity extends AppCompatActivity implements ProductChooserView,
        SwipeRefreshLayout.OnRefreshListener, ProductChooserAdapter.ProductChooserAdapterListener, SearchView.OnQueryTextListener {

    private static final String TAG = ProductChooserActivity.class.getName();
    /**
     * Written into the price field when accept is tapped while the field is empty.
     */
    private static final String DEFAULT_PRICE = "0.00";
    /**
     * Starting text of the quantity dialog, also parsed into the starting value 1.0.
     */
    private static final String DEFAULT_QUANTITY = "1.00";

    private ProductChooserPresenter productChooserPresenter;

    private Snackbar snackBarNetworkError;
    private CoordinatorLayout productLayout;
    private CoordinatorLayout productEmptyLayout;
    private LinearLayout progressBarLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    private AlertDialog servicePriceDialog;
    private AlertDialog productPriceDialog;
    private AlertDialog qtyDialog;

    private SearchView searchView;

    /**
     * Products passed by the caller under the "productList" extra. A clicked product found here
     * reuses this entry's price and skips the price dialog. Null when the extra is absent.
     */
    private ArrayList<Product> productList = new ArrayList<>();
    /**
     * Backing list shared with the adapter, so every change here must be followed by a notify call
     * on the adapter. While a page is loading, its last element is a null placeholder.
     */
    private List<Product> products = new ArrayList<>();

    private LinearLayoutManager mLayoutManager;
    private ProductChooserAdapter productChooserAdapter;
    /**
     * Current search text, sent with every load, search, retry and page request.
     */
    private String searchValue = "";
    /**
     * Delays searches while the user is typing; see onQueryTextChange.
     */
    private Handler onQueryTextChangeHandler;
    private Integer enterpriseId;

    /**
     * Last text the price watcher wrote into the field, and the value parsed from it. The watcher
     * compares the field's text with this text to tell its own writes from user edits. Both price
     * dialogs share these two fields.
     */
    private String currentUnitPriceText = "";
    private double currentUnitPrice = 0.00;

    /**
     * Same pair as the price fields, for the quantity dialog.
     */
    private String currentQuantityText = "";
    private double currentQuantity = 0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooser_product);
        productChooserPresenter = new ProductChooserPresenterImpl(this);
        //initToolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        //End Init

        //Init View
        productLayout = findViewById(R.id.productLayout);
        productEmptyLayout = findViewById(R.id.productEmptyLayout);
        progressBarLayout = findViewById(R.id.progressBarLayout);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        //Optimizations
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        //End Optimizations
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        productChooserAdapter = new ProductChooserAdapter(this, products, productChooserPresenter, this, recyclerView, 15);
        recyclerView.setAdapter(productChooserAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        ProgressBar progressBarCurrency = findViewById(R.id.progressBar);
        Drawable drawable = progressBarCurrency.getIndeterminateDrawable();
        int color = getResources().getColor(R.color.primary);
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary);

        // Every request made in this activity is scoped to this enterprise id.
        enterpriseId = productChooserPresenter.getUserEnterpriseFromSession().getEnterprise().getEnterpriseId();

        onQueryTextChangeHandler = new Handler();
        // The layouts stay hidden behind the progress view until the first callback answers this
        // request for the first 15 products with no search text.
        showProgress();
        productChooserPresenter.getAllProductsByEnterpriseId(enterpriseId, searchValue, 0, 15);
        // Read after the first request has been sent. The click handler treats null and empty
        // alike, as "no prices given by the caller".
        productList = (ArrayList<Product>) getIntent().getSerializableExtra("productList");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_product, menu);
        // The search callbacks only start working after the menu has been created.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null){
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setOnQueryTextListener(this);
        // Set hint
        EditText editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        editText.setHint(getResources().getString(R.string.hint_search));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case android.R.id.home:
                // The up arrow behaves like back, so the activity closes without RESULT_OK.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showProgress() {
        // Hides both the list and the empty layout. hideProgress does not bring either back, so
        // each response path must choose which one to show.
        productLayout.setVisibility(View.GONE);
        productEmptyLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBarLayout.setVisibility(View.GONE);
        // Also stops the swipe spinner, so one call ends both ordinary loads and pull-to-refresh.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showErrorMsg(int errorMsg) {
        // Chooses the list or the empty layout first, because the progress view may have left both
        // hidden.
        shouldShowEmptyLayout();

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(errorMsg));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    } });
        // check if activity is finished or not.
        if (!isFinishing()){
            alertDialog.show();
        }
    }

    @Override
    public void fillViewWithProducts(Product[] products) {
        // A successful response dismisses and drops any earlier network-error snackbar.
        if (snackBarNetworkError != null){
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;
        // Paging branch: the null placeholder is removed and the page is appended. An empty page
        // adds nothing and leaves the layouts as they are.
        if (productChooserAdapter.isLoadingMore()){
            // Remove loading item
            this.products.remove(this.products.size() -1);
            productChooserAdapter.notifyItemRemoved(this.products.size());
            // Insert product data into the list
            this.products.addAll(Arrays.asList(products));
            productChooserAdapter.notifyDataSetChanged();
            productChooserAdapter.setLoadingMore(false);
        } else if(products != null && products.length > 0) {
            this.products.clear();
            this.products.addAll(Arrays.asList(products));
            productChooserAdapter.notifyDataSetChanged();
            hideEmptyLayout();
        }else {
            this.products.clear();
            productChooserAdapter.notifyDataSetChanged();
            showEmptyLayout();
        }
    }

    @Override
    public void onNetworkConnectionError() {
        // Drops the placeholder row so a failed page does not leave a loading item in the list.
        if (productChooserAdapter.isLoadingMore()){
            // Remove loading item
            this.products.remove(this.products.size() -1);
            productChooserAdapter.notifyItemRemoved(this.products.size());
            productChooserAdapter.setLoadingMore(false);
        }
        shouldShowEmptyLayout();
        // The snackbar stays until its action is tapped, and it is anchored to the visible layout.
        View snackBarAnchor = productEmptyLayout.getVisibility() == View.VISIBLE ? productEmptyLayout : productLayout;
        snackBarNetworkError = Snackbar.make(snackBarAnchor, getResources().getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.network_connect), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry reloads from the start. It asks for 15 items, or for the current item
                // count when that is larger: with 40 items shown it sends offset 0 and limit 40,
                // so the reload covers what was already scrolled in.
                int offset = 0;
                int limit = 15;
                if (mLayoutManager != null && mLayoutManager.getItemCount() > 15){
                    limit = mLayoutManager.getItemCount();
                }
                showProgress();
                // The field is cleared so that a later fillViewWithProducts does not dismiss this
                // snackbar a second time.
                snackBarNetworkError.dismiss();
                snackBarNetworkError = null;
                productChooserPresenter.getAllProductsByEnterpriseId(enterpriseId, searchValue, offset, limit);
            }
        });
        // check if activity is finished or not
        if (!isFinishing()){
            snackBarNetworkError.show();
        }
    }

    @Override
    public void onProductItemClick(final Product product) {
        // Matches by productId using equals. On a match, the caller's price is copied onto the
        // clicked product, the quantity dialog opens, and the method returns before any price
        // dialog.
        if (productList != null && !productList.isEmpty()){
            for (int i = 0; i < productList.size(); i++){
                if (product.getProductId().equals(productList.get(i).getProductId())){
                    product.setPrice(productList.get(i).getPrice());
                    showQuantityDialog(product);
                    return;
                }
            }
        }
        // Otherwise the SAT product type picks the dialog. The service and product price dialogs
        // differ only in their title.
        if (product.getProductSAT().getProductTypeSAT().getProductTypeId() == Constants.PRODUCT_SAT_TYPE_SERVICE) {
            showServicePriceDialog(product);
        } else {
            showProductPriceDialog(product);
        }
    }

    @Override
    public void onRefresh() {
        // A separate presenter call that reloads 15 items for the current search. The spinner
        // stops through hideProgress.
        productChooserPresenter.getAllProductsByEnterpriseIdRefresh(enterpriseId, searchValue, 15);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Context getContext() {
        // Callers get the application context, not this activity.
        return getApplicationContext();
    }

    /**
     * Sets the result extras "product" (carrying the price chosen in the dialogs) and "quantity"
     * (a double), then closes and returns to the caller.
     */
    private void onProductSelected(Product product, double quantity) {
        Intent intent = new Intent();
        intent.putExtra("product", product);
        intent.putExtra("quantity", quantity);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showServicePriceDialog(final Product product) {
        // The accept button is given a null listener here and a real one in onShow. The button
        // only exists once the dialog is shown, and replacing its listener means the dialog closes
        // only when the code calls dismiss.
        servicePriceDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.service_price_dialog_title)
                .setPositiveButton(R.string.dialog_accept_button, null)
                .setNegativeButton(R.string.dialog_cancel_button, null)
                .create();
        View servicePriceLayout = getLayoutInflater().inflate(R.layout.edit_text_decimal_number, null);
        servicePriceDialog.setView(servicePriceLayout);

        final TextInputEditText editTextPrice = servicePriceLayout.findViewById(R.id.editTextDecimal);
        editTextPrice.setHint(R.string.hint_price);

        // The field and the tracked value both start from the product's current price.
        currentUnitPrice = product.getPrice();
        currentUnitPriceText = NumberUtils.formatNumberEditable(product.getPrice());
        editTextPrice.setText(currentUnitPriceText);
        editTextPrice.setSelection(currentUnitPriceText.length());

        editTextPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Skips the watcher's own writes. Removing the listener around setText also stops
                // the watcher from firing again on the text it writes itself.
                if (!editable.toString().equals(currentUnitPriceText)) {
                    editTextPrice.removeTextChangedListener(this);

                    // Every non-digit is stripped and the digits are read as ten-thousandths, so
                    // digits "12345" give 1.2345. Typing adds a digit at the right and backspace
                    // drops the last one. When no digits are left, parseDouble throws and the
                    // value falls back to 0.
                    String formattedText = editable.toString().replaceAll("[^0-9]", "");
                    try {
                        currentUnitPrice = Double.parseDouble(formattedText) / 10000;
                    } catch (NumberFormatException ex) {
                        currentUnitPrice = 0.00;
                    }

                    // The value is reformatted and the cursor put at the end, so the next
                    // keystroke lands after the last digit.
                    currentUnitPriceText = NumberUtils.formatNumberEditable(currentUnitPrice);
                    editTextPrice.setText(currentUnitPriceText);
                    editTextPrice.setSelection(currentUnitPriceText.length());
                    editTextPrice.addTextChangedListener(this);
                }
            }
        });

        servicePriceDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button button = servicePriceDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editTextPrice.clearFocus();
                        button.requestFocus();
                        // The stored price comes from currentUnitPrice, which the watcher has
                        // already kept up to date.
                        if (editTextPrice.getText().toString().isEmpty()) {
                            editTextPrice.setText(DEFAULT_PRICE);
                        }
                        product.setPrice(currentUnitPrice);
                        servicePriceDialog.dismiss();
                        // The price dialog is closed first, then the quantity dialog opens for the
                        // same product.
                        showQuantityDialog(product);
                    }
                });
            }
        });
        // check if activity is finished or not
        if (!isFinishing()){
            servicePriceDialog.show();
        }
    }

    /**
     * Same flow and parsing as showServicePriceDialog, with a different title, so a change to one
     * normally belongs in both.
     */
    private void showProductPriceDialog(final Product product) {
        productPriceDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.product_price_dialog_title)
                .setPositiveButton(R.string.dialog_accept_button, null)
                .setNegativeButton(R.string.dialog_cancel_button, null)
                .create();
        View productPriceLayout = getLayoutInflater().inflate(R.layout.edit_text_decimal_number, null);
        productPriceDialog.setView(productPriceLayout);

        final TextInputEditText editTextPrice = productPriceLayout.findViewById(R.id.editTextDecimal);
        editTextPrice.setHint(R.string.hint_price);

        currentUnitPrice = product.getPrice();
        currentUnitPriceText = NumberUtils.formatNumberEditable(product.getPrice());

        editTextPrice.setText(currentUnitPriceText);
        editTextPrice.setSelection(currentUnitPriceText.length());

        editTextPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals(currentUnitPriceText)) {
                    editTextPrice.removeTextChangedListener(this);

                    String formattedText = editable.toString().replaceAll("[^0-9]", "");
                    try {
                        currentUnitPrice = Double.parseDouble(formattedText) / 10000;
                    } catch (NumberFormatException ex) {
                        currentUnitPrice = 0.00;
                    }

                    currentUnitPriceText = NumberUtils.formatNumberEditable(currentUnitPrice);
                    editTextPrice.setText(currentUnitPriceText);
                    editTextPrice.setSelection(currentUnitPriceText.length());
                    editTextPrice.addTextChangedListener(this);
                }
            }
        });

        productPriceDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button button = productPriceDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editTextPrice.clearFocus();
                        button.requestFocus();
                        if (editTextPrice.getText().toString().isEmpty()) {
                            editTextPrice.setText(DEFAULT_PRICE);
                        }
                        product.setPrice(currentUnitPrice);
                        productPriceDialog.dismiss();
                        showQuantityDialog(product);
                    }
                });
            }
        });
        // check if activity is finished or not
        if (!isFinishing()){
            productPriceDialog.show();
        }
    }

    private void showQuantityDialog(final Product product) {
        qtyDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.quantity_dialog_title)
                .setPositiveButton(R.string.dialog_accept_button, null)
                .setNegativeButton(R.string.dialog_cancel_button, null)
                .create();
        View quantityLayout = getLayoutInflater().inflate(R.layout.edit_text_decimal_number, null);
        qtyDialog.setView(quantityLayout);

        final TextInputEditText editTextQuantity = quantityLayout.findViewById(R.id.editTextDecimal);
        editTextQuantity.setHint(R.string.hint_quantity);

        // Every time the dialog opens, the quantity resets to 1.00, whatever was entered before.
        currentQuantity = Double.valueOf(DEFAULT_QUANTITY);
        currentQuantityText = DEFAULT_QUANTITY;
        editTextQuantity.setText(currentQuantityText);
        editTextQuantity.setSelection(currentQuantityText.length());
        editTextQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals(currentQuantityText)) {
                    editTextQuantity.removeTextChangedListener(this);

                    // The digits are read as hundredths. Typing 5 after "1.00" gives "1.005", then
                    // digits "1005", then 10.05, shown as "10.05". A backspace on "1.00" gives
                    // "1.0", then "10", then 0.10. An empty field gives 0.00.
                    String formattedText = editable.toString().replaceAll("[^0-9]", "");
                    try {
                        currentQuantity = Double.parseDouble(formattedText) / 100;
                    } catch (NumberFormatException ex) {
                        currentQuantity = 0.00;
                    }

                    // DecimalFormat follows the default locale, so the separator may be a comma.
                    // The round trip still works because all non-digits are stripped before
                    // parsing.
                    DecimalFormat df = new DecimalFormat("0.00");
                    currentQuantityText = df.format(currentQuantity);
                    editTextQuantity.setText(currentQuantityText);
                    editTextQuantity.setSelection(currentQuantityText.length());
                    editTextQuantity.addTextChangedListener(this);
                }
            }
        });

        qtyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = qtyDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        editTextQuantity.clearFocus();
                        button.requestFocus();
                        // The result is set and the activity finishes before the dialog is
                        // dismissed. If the field was emptied, the quantity returned is 0.00.
                        onProductSelected(product, currentQuantity);
                        qtyDialog.dismiss();
                    }
                });
            }
        });
        // check if activity is finished or not
        if (!isFinishing()){
            qtyDialog.show();
        }
    }

    @Override
    public void onLoadMore() {
        // The offset is the item count before the placeholder is added. With 15 items shown, the
        // request sends offset 15 and 30 as its last argument.
        int limit = productChooserAdapter.getItemCount();
        // Add loading item
        products.add(null);
        productChooserAdapter.notifyItemInserted(products.size() - 1);
        // Load API data
        productChooserPresenter.getAllProductsByEnterpriseId(enterpriseId, searchValue, limit, limit+15);
    }

    private void showEmptyLayout(){
        productLayout.setVisibility(View.GONE);
        productEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyLayout(){
        productLayout.setVisibility(View.VISIBLE);
        productEmptyLayout.setVisibility(View.GONE);
    }

    private void shouldShowEmptyLayout(){
        // With no items the empty layout is shown. Otherwise the list is made visible and the
        // empty layout's visibility is left unchanged.
        if (productChooserAdapter.getItemCount() <= 0){
            showEmptyLayout();
        } else {
            productLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submitted query starts a new search from offset 0 at once. Returning false keeps
        // SearchView's default submit handling.
        searchValue = query;
        showProgress();
        productChooserPresenter.getAllProductsByEnterpriseId(enterpriseId, searchValue, 0, 15);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchValue = newText;
        // Debounce: each change cancels any pending search on this handler and schedules a new
        // one. The load runs only after a pause of QUERY_TEXT_CHANGE_DELAY_MILLIS, and it reads
        // searchValue at that moment, so it uses the latest text.
        onQueryTextChangeHandler.removeCallbacksAndMessages( null );
        onQueryTextChangeHandler.postDelayed(new Runnable () {
            @Override
            public void run() {
                showProgress();
                productChooserPresenter.getAllProductsByEnterpriseId(enterpriseId, searchValue, 0, 15);
            }
        }, Constants.QUERY_TEXT_CHANGE_DELAY_MILLIS);
        return false;
    }
}
