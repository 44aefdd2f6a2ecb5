/*
 * Shows a paged list of ProductSAT entries in a RecyclerView, where a null entry in the list
 * stands for a "load more" progress row instead of a product. The constructor attaches a scroll
 * listener that raises the shared loading flag and calls onLoadMore once the user scrolls near the
 * end. The caller must clear that flag with setLoading(false) after adding data, or no further
 * load is requested. Product rows show the description, code and the type, division, group and
 * class descriptions, and a tap hands the product to onItemSelected.
 */
package com.taltania.zcanitappenterprise.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.ProductSAT;

import java.util.List;

public class ProductSATAdapter extends RecyclerView.Adapter {
    private List<ProductSAT> items;
    private Context context;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; anything
     * other than VIEW_ITEM gets the progress layout.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * True from the moment onLoadMore is fired until the caller resets it, so repeated scroll
     * events during a load do not request more pages.
     */
    private boolean loading;
    private ProductSATAdapterListener listener;

    public ProductSATAdapter(Context context, List<ProductSAT> items, ProductSATAdapterListener listener, RecyclerView recyclerView, final int visibleThreshold) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        // Paging is wired only for a LinearLayoutManager; with any other layout manager no scroll
        // listener is added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                    // Example: with 20 rows, visibleThreshold 5 and row 15 as the last visible, 20
                    // <= 15 + 5 holds and a load starts. The firstVisibleItem > 0 test means the
                    // list must have scrolled past its first row, so a short list that fits on
                    // screen does not trigger a load on its own.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && firstVisibleItem > 0) {
                        // End has been reached
                        if (listener != null) {
                            // The flag is set before the callback so that scroll events arriving
                            // while the listener works are ignored.
                            loading = true;
                            listener.onLoadMore();
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is how the caller inserts a progress row at a position.
        return items.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_sat_catalog_list_row, parent, false);
            vh = new ItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_load_more, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Progress rows need no binding, so only product holders are filled.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final ProductSAT item = items.get(position);
            itemViewHolder.itemTextViewProfileTitle.setText(item.getDescription());
            itemViewHolder.itemTextViewProductCode.setText(item.getCode());
            // Each non-null product is expected to carry its type, division, group and class
            // objects, since their descriptions are read directly.
            itemViewHolder.itemTextViewProductType.setText(item.getProductTypeSAT().getDescription());
            itemViewHolder.itemTextViewDivisionType.setText(item.getProductDivisionSAT().getDescription());
            itemViewHolder.itemTextViewGroupType.setText(item.getProductGroupSAT().getDescription());
            itemViewHolder.itemTextViewClassType.setText(item.getProductClassSAT().getDescription());

            // The click listener is set again on every bind because holders are recycled, which
            // ties the tap to the product currently at this position.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView itemTextViewProfileTitle;
        private TextView itemTextViewProductCode;
        private TextView itemTextViewProductType;
        private TextView itemTextViewDivisionType;
        private TextView itemTextViewGroupType;
        private TextView itemTextViewClassType;

        private ItemViewHolder(View itemView) {
            super(itemView);
            itemTextViewProfileTitle = itemView.findViewById(R.id.textViewProfileTitle);
            itemTextViewProductCode = itemView.findViewById(R.id.textViewProductCode);
            itemTextViewProductType = itemView.findViewById(R.id.textViewProductType);
            itemTextViewDivisionType = itemView.findViewById(R.id.textViewDivisionType);
            itemTextViewGroupType = itemView.findViewById(R.id.textViewGroupType);
            itemTextViewClassType = itemView.findViewById(R.id.textViewClassType);
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
            // Tints the indeterminate spinner with the app's primary colour by multiplying it into
            // the drawable.
            progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    public interface ProductSATAdapterListener {
        void onLoadMore();
        void onItemSelected(ProductSAT productSAT);
    }
}
