/*
 * Shows a pageable product list in a RecyclerView, where a null entry in the list stands for a
 * loading spinner row. When the RecyclerView uses a LinearLayoutManager, the constructor attaches
 * a scroll listener that sets loadingMore and calls the listener's onLoadMore near the end of the
 * list. The caller must clear the flag through setLoadingMore once the page arrives, or no further
 * page is requested. Binding fills each row from its Product, reuses a bitmap already stored on
 * the product or fetches one through Picasso and stores it on success, and routes taps and long
 * presses to ProductPresenter.
 */
package com.taltania.zcanitappenterprise.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.ProductPresenter;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.NumberUtils;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter{

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; any value
     * other than VIEW_ITEM inflates a progress row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private List<Product> products;
    /**
     * Blocks repeated onLoadMore calls; the scroll listener sets it to true and only
     * setLoadingMore clears it.
     */
    private boolean loadingMore;
    private Integer productUpdatedId;
    private Context context;
    private ProductPresenter productPresenter;

    public ProductAdapter(Context context, final List<Product> products, ProductPresenter productPresenter, final ProductAdapterListener listener, RecyclerView recyclerView, final int visibleThreshold) {
        this.products = products;
        this.context = context;
        this.productPresenter = productPresenter;
        // With any other layout manager no scroll listener is attached, so onLoadMore is never
        // called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                    // Triggers when the last visible position plus the threshold reaches the item
                    // count and the list is scrolled past its first row. For example, 20 items
                    // with last visible 15 and threshold 5 gives 20 <= 20 and fires, while last
                    // visible 14 gives 20 <= 19 and does not. When the whole list fits on screen
                    // the first visible position is 0, so nothing fires.
                    if (!loadingMore && (totalItemCount <= (lastVisibleItemPosition + visibleThreshold) && firstVisibleItem > 0)) {
                        if(listener != null) {
                            // Set before the call so later scroll events skip the request until
                            // the caller resets it.
                            loadingMore = true;
                            listener.onLoadMore();
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null element marks the spinner row shown while a page loads; every other element is a
        // product row.
        return products.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_row, parent, false);
            viewHolder = new ProductViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_load_more, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Progress rows need no data, so only product rows are bound.
        if (holder instanceof ProductViewHolder){

            ProductViewHolder productViewHolder = (ProductViewHolder)holder;
            final Product product = products.get(position);
            productViewHolder.description.setText(product.getDescription());

            // Tax type 1 maps to tax_16, 2 to tax_0 and 3 to tax_none; any other value sets no
            // text here.
            if(product.getTaxType() == 2){
                productViewHolder.tax.setText(R.string.tax_0);
            }
            else if(product.getTaxType() == 1){
                productViewHolder.tax.setText(R.string.tax_16);
            }
            else if(product.getTaxType() == 3) {
                productViewHolder.tax.setText(R.string.tax_none);
            }

            // The BigDecimal-style price is converted to double, passed to truncateDecimals with
            // 4, then formatted; a null price throws here.
            productViewHolder.unitPrice.setText(NumberUtils.formatNumber(NumberUtils.truncateDecimals(
                    product.getPrice().doubleValue(), 4)));

            // The session user is read on every bind because its email and password are passed to
            // ImageUtils.getPicasso for each image request.
            final UserEnterprise userEnterprise = productPresenter.getUserFromSession();

            if(product.getImageProductBitmap() != null){
                // Cancels any Picasso load still pending on this recycled ImageView, so an older
                // request cannot finish later and replace the stored bitmap set next.
                ImageUtils.getPicasso(userEnterprise.getEmail(), userEnterprise.getPassword(), context)
                        .cancelRequest(productViewHolder.imageViewProduct);
                productViewHolder.imageViewProduct.setImageBitmap(product.getImageProductBitmap());
            }

            else {
                // There is no stored bitmap yet, so the image is loaded by product id, with
                // ic_product shown until it arrives.
                ImageUtils.getPicasso(userEnterprise.getEmail(), userEnterprise.getPassword(), context)
                        .load(ImageUtils.getImageProductUrl(product.getProductId()))
                        .placeholder(R.drawable.ic_product)
                        .into(productViewHolder.imageViewProduct, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The cast expects the loaded image as a BitmapDrawable. Keeping
                                // its bitmap on the product captured at bind time lets later binds
                                // of that product skip the network load.
                                Bitmap imageBitmap = ((BitmapDrawable)productViewHolder.imageViewProduct.getDrawable()).getBitmap();
                                product.setImageProductBitmap(imageBitmap);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }

            productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both handlers pass the bound product itself, not the adapter position.
                    productPresenter.onDetailProductClick(product);
                }
            });


            productViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Walks getProductSAT().getProductTypeSAT() to pass the type id with the
                    // product id; both levels must be non-null or the long press throws.
                    productPresenter.onDeleteProductLongClicked(product.getProductId(), product.getProductSAT().getProductTypeSAT().getProductTypeId());
                    // Returning true consumes the long press so no tap is delivered after it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Includes spinner rows, since they are null elements of the same list.
        return products.size();
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView description, tax, unitPrice;
        private ImageView imageViewProduct;

        private ProductViewHolder(View itemView) {
            super(itemView);
            this.description = itemView.findViewById(R.id.textViewDescription);
            this.tax = itemView.findViewById(R.id.textViewTax);
            this.unitPrice = itemView.findViewById(R.id.textViewUnitPrice);
            this.imageViewProduct = itemView.findViewById(R.id.imageViewProduct);
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
            // Tints the indeterminate spinner with the primary color using MULTIPLY.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    context.getResources().getColor(R.color.primary),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setProductUpdatedId(Integer productUpdatedId) {
        this.productUpdatedId = productUpdatedId;
    }

    public interface ProductAdapterListener{
        void onLoadMore();
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Callers set this back to false after a requested page is added, so scrolling can ask for the
     * next one.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }
}
