/*
 * Shows a pageable list of ProductGroupSAT entries by description, drawing null entries as spinner
 * rows. A scroll listener, attached only for a LinearLayoutManager, calls
 * onLoadMoreProductGroupsSAT near the end of the list while loading is false. The listener never
 * changes loading itself, so the caller sets it with setLoading(true) when a request starts and
 * false when it ends; otherwise each scroll event near the end calls again. A tap on a row passes
 * its entry to onItemSelected.
 */
package com.taltania.zcanitappenterprise.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.ProductGroupSAT;

import java.util.List;

public class ProductGroupSATAdapter extends RecyclerView.Adapter{

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private Context context;
    private List<ProductGroupSAT> items;
    /**
     * Kept for the tap handler, which calls through this field without a null check, so taps need
     * a listener even though the scroll path tolerates null.
     */
    private ProductGroupSATAdapterListener listener;
    /**
     * Only setLoading changes this; it is read by the scroll listener to suppress further page
     * requests.
     */
    private boolean loading;

    public ProductGroupSATAdapter(Context context, List<ProductGroupSAT> items, final ProductGroupSATAdapterListener listener, RecyclerView recyclerView, final int visibleThreshold) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // With any other layout manager no paging listener is added.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                    // Calls when the last visible index plus the threshold reaches the item count
                    // and the first row is off screen. For example, 12 items, last visible 9 and
                    // threshold 3 gives 12 <= 12 and calls; with last visible 8 it gives 12 <= 11
                    // and does not.
                    if (!loading && (totalItemCount <= (lastVisibleItemPosition + visibleThreshold) && firstVisibleItem > 0)) {
                        if (listener != null) {
                            listener.onLoadMoreProductGroupsSAT();
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null element is the spinner row appended while a page loads.
        return items.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        if (viewType == VIEW_ITEM) {
            // Entry rows use catalog_sat_list_row; every other view type gets the shared
            // progressbar_load_more layout.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_sat_list_row, parent, false);
            viewHolder = new ItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_load_more, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Spinner rows have nothing to bind.
        if (holder instanceof ItemViewHolder) {

            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final ProductGroupSAT item = items.get(position);

            // Only the description is shown; the whole entry is what the tap handler passes on.
            itemHolder.itemDisplayName.setText(item.getDescription());

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductGroupSATAdapter.this.listener.onItemSelected(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Includes spinner rows, since they sit in the same list as null elements.
        return items.size();
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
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

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView itemDisplayName;

        private ItemViewHolder(View itemView) {
            super(itemView);

            this.itemDisplayName = itemView.findViewById(R.id.itemDisplayName);
        }
    }

    /**
     * The caller sets true when it starts fetching a page and false when the page is in, so the
     * scroll listener requests only one page at a time.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public interface ProductGroupSATAdapterListener {
        void onItemSelected(ProductGroupSAT item);
        void onLoadMoreProductGroupsSAT();
    }

    public boolean isLoading() {
        return loading;
    }
}
