/*
 * Shows a pageable list of products to pick from, where a null entry in the list is drawn as a
 * loading spinner row. A scroll listener, attached only for a LinearLayoutManager, sets
 * loadingMore and calls onLoadMore near the end of the list. The caller clears the flag with
 * setLoadingMore after adding the page. Each product row shows description, tax label, price and
 * an image, taken from the bitmap stored on the product or fetched through Picasso and stored on
 * success. A tap hands the product to ProductChooserPresenter.onProductItemClick.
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
import com.taltania.zcanitappenterprise.presenter.ProductChooserPresenter;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.NumberUtils;

import java.util.List;

public class ProductChooserAdapter extends RecyclerView.Adapter {

    /**
     * Row kinds chosen from whether the list element is null; onCreateViewHolder treats anything
     * but VIEW_ITEM as a progress row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private List<Product> products;
    /**
     * True from the moment a page is requested until setLoadingMore(false); while true, scrolling
     * requests nothing.
     */
    private boolean loadingMore;
    private Context context;
    private ProductChooserPresenter productChooserPresenter;

    public ProductChooserAdapter(Context context, final List<Product> products, ProductChooserPresenter productChooserPresenter, final ProductChooserAdapterListener listener, RecyclerView recyclerView, final int visibleThreshold) {
        this.products = products;
        this.context = context;
        this.productChooserPresenter = productChooserPresenter;
        // No listener is attached for other layout managers, so paging then never starts.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                    // Fires once the last visible index plus the threshold covers the item count
                    // and the first row has scrolled off. For example, 30 items, last visible 27
                    // and threshold 3 gives 30 <= 30 and loads; a list still showing position 0
                    // never loads.
                    if (!loadingMore && (totalItemCount <= (lastVisibleItemPosition + visibleThreshold) && firstVisibleItem > 0)) {
                        if(listener != null) {
                            // Raised before calling out so further scroll events are ignored while
                            // the page is fetched.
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
        // A null placeholder at a position becomes the spinner row.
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
        // Spinner rows carry no data, so only product rows are bound.
        if (holder instanceof ProductViewHolder){

            ProductViewHolder productViewHolder = (ProductViewHolder)holder;
            final Product product = products.get(position);
            productViewHolder.description.setText(product.getDescription());

            // Type 2 shows tax_0, 1 shows tax_16 and 3 shows tax_none; other values set no text.
            if(product.getTaxType() == 2){
                productViewHolder.tax.setText(R.string.tax_0);
            }
            else if(product.getTaxType() == 1){
                productViewHolder.tax.setText(R.string.tax_16);
            }
            else if(product.getTaxType() == 3) {
                productViewHolder.tax.setText(R.string.tax_none);
            }

            // The price becomes a double, is truncated with 4 through truncateDecimals and is then
            // formatted; a null price throws.
            productViewHolder.unitPrice.setText(NumberUtils.formatNumber(NumberUtils.truncateDecimals(
                    product.getPrice().doubleValue(), 4)));

            // The session user's email and password are needed by ImageUtils.getPicasso for the
            // image request below.
            final UserEnterprise userEnterprise = productChooserPresenter.getUserEnterpriseFromSession();

            // A bitmap stored by an earlier successful load is shown directly, without a request.
            if(product.getImageProductBitmap() != null){
                productViewHolder.imageViewProduct.setImageBitmap(product.getImageProductBitmap());
            }

            else {
                // Requests the image by product id into this row's ImageView, with ic_product as
                // the placeholder.
                ImageUtils.getPicasso(userEnterprise.getEmail(), userEnterprise.getPassword(), context)
                        .load(ImageUtils.getImageProductUrl(product.getProductId()))
                        .placeholder(R.drawable.ic_product)
                        .into(productViewHolder.imageViewProduct, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The drawable is cast to BitmapDrawable and its bitmap is kept on
                                // the product captured at bind time, so later binds use the stored
                                // bitmap.
                                Bitmap imageBitmap = ((BitmapDrawable)productViewHolder.imageViewProduct.getDrawable()).getBitmap();
                                product.setImageProductBitmap(imageBitmap);
                            }

                            // On failure nothing is stored, so the next bind of this product
                            // requests the image again.
                            @Override
                            public void onError() {

                            }
                        });
            }

            productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the bound product object rather than its position.
                    productChooserPresenter.onProductItemClick(product);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Spinner rows are counted, as they are null elements of the same list.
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
            // Colors the indeterminate spinner with the primary color using MULTIPLY.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    context.getResources().getColor(R.color.primary),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Must be called with false after each page is appended, or no later page is requested.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public interface ProductChooserAdapterListener {
        void onLoadMore();
    }
}
