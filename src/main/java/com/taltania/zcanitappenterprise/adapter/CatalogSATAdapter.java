/*
 * Shows a paged list of SAT catalog items, each row displaying only the item's description, with a
 * null list entry shown as a progress row. The constructor adds a scroll listener that calls
 * onLoadMore when the user nears the end, and the loading flag blocks further calls until the
 * caller resets it through setLoading. Tapping a row passes its item to onItemSelected.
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
import com.taltania.zcanitappenterprise.model.CatalogSATItem;

import java.util.List;

public class CatalogSATAdapter extends RecyclerView.Adapter {
    private List<CatalogSATItem> items;
    private Context context;
    private CatalogSATAdapterListener listener;
    /**
     * True from the moment onLoadMore is requested until the caller clears it through setLoading.
     */
    private boolean loading;

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    public CatalogSATAdapter(Context context, List<CatalogSATItem> items,
                             CatalogSATAdapterListener listener, RecyclerView recyclerView,
                             int visibleThreshold) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        // Paging only works with a LinearLayoutManager; other layout managers never trigger
        // onLoadMore.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                    // Example: 30 rows with a threshold of 3 trigger once the last visible
                    // position reaches 27; the first row must also have scrolled out of view.
                    if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))
                            && firstVisibleItem > 0) {
                        if (listener != null) {
                            // Raised before the callback so scroll events during the request do
                            // not start a second one.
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
        // A null element becomes the progress row.
        return items.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.catalog_sat_list_row, parent, false);
            vh = new ItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_load_more, parent, false);
            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final CatalogSATItem item = items.get(position);

            itemViewHolder.itemDisplayName.setText(item.getDescription());

            // Reattached on each bind so the listener captures the item now shown by this recycled
            // holder.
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

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView itemDisplayName;

        private ItemViewHolder(View view) {
            super(view);

            itemDisplayName = view.findViewById(R.id.itemDisplayName);
        }
    }

    /**
     * Holder for the loading row, tinting the spinner with the primary color.
     */
    class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(CatalogSATAdapter.this
                    .context.getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    public interface CatalogSATAdapterListener {
        void onItemSelected(CatalogSATItem item);
        void onLoadMore();
    }

    /**
     * The caller sets this back to false once the next page has been added.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return this.loading;
    }
}
