/*
 * Shows a paged list of invoices in a RecyclerView, where a null entry in the list stands for a
 * loading row that shows a progress bar instead of an invoice. The constructor attaches a scroll
 * listener that calls the listener's onLoadMore near the end of the list and sets loadingMore, so
 * no further request fires until the caller clears it through setLoadingMore. Binding fills each
 * row from its Invoice, loads the profile image through the Picasso instance from ImageUtils using
 * the session user's credentials, and caches the loaded bitmap on the invoice. Rows whose invoice
 * id is a key in the selection map are shaded, and clicks and long clicks are passed back to the
 * listener with the bound invoice.
 */
package com.taltania.zcanitappenterprise.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.AllInvoicePresenter;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.NumberUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllInvoiceAdapter extends RecyclerView.Adapter {
    /**
     * List supplied and filled by the caller; this adapter only reads it, and a null element marks
     * the progress row.
     */
    private List<Invoice> invoices;
    private Context context;
    private AllInvoicePresenter allInvoicePresenter;
    private AllInvoiceListener allInvoiceListener;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * Set when onLoadMore is requested and cleared only by the caller through setLoadingMore, so
     * while it is true scrolling starts no more requests.
     */
    private boolean loadingMore;

    /**
     * Keys are invoice ids; the whole map is replaced by setSelectedItems rather than edited here.
     */
    private Map<Integer, Invoice> selectedItems = new HashMap<>();
    private boolean loadImage = false;

    public AllInvoiceAdapter(Context context, List<Invoice> invoices, AllInvoicePresenter invoicePresenter,
                             final AllInvoiceListener invoiceListener,
                             RecyclerView recyclerView,
                             final int visibleThreshold) {
        this.invoices = invoices;
        this.context = context;
        this.allInvoicePresenter = invoicePresenter;
        this.allInvoiceListener = invoiceListener;

        // Only a LinearLayoutManager gets automatic paging; with any other layout manager
        // onLoadMore is never called from here.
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

                    // Example: with 20 rows and a threshold of 5, a last visible position of 15
                    // triggers (20 <= 20) but 14 does not (20 > 19); firstVisibleItem > 0 requires
                    // the first row to have scrolled away, so a list that fits on screen without
                    // scrolling never asks for more.
                    if (!loadingMore && (totalItemCount <= (lastVisibleItem + visibleThreshold))
                            && firstVisibleItem > 0) {
                        if (invoiceListener != null) {
                            // The flag is raised before the callback so further scroll events
                            // during the request are ignored.
                            loadingMore = true;
                            invoiceListener.onLoadMore();
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null element is rendered as the progress row.
        return invoices.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_all_list_row, parent, false);
            vh = new AllInvoiceViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_load_more, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AllInvoiceViewHolder) {
            final AllInvoiceViewHolder allInvoiceViewHolder = (AllInvoiceViewHolder) holder;
            final Invoice invoice = invoices.get(position);

            // Without a profile name the RFC moves to the name line and the second line is
            // blanked, which also clears text left by a recycled holder.
            if (invoice.getProfileName() != null && !invoice.getProfileName().isEmpty()) {
                allInvoiceViewHolder.textViewProfileName.setText(invoice.getProfileName());
                allInvoiceViewHolder.textViewProfileRfc.setText(invoice.getProfileRfc());
            } else {
                allInvoiceViewHolder.textViewProfileName.setText(invoice.getProfileRfc());
                allInvoiceViewHolder.textViewProfileRfc.setText("");
            }
            allInvoiceViewHolder.textViewEnterpriseName.setText(invoice.getEnterpriseName());
            allInvoiceViewHolder.textViewEnterpriseRfc.setText(invoice.getEnterpriseRfc());
            allInvoiceViewHolder.textViewInvoiceId.setText(String.valueOf(invoice.getInvoiceNumber()));
            // Dates show as day/month/year, for example 05/03/2021.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            allInvoiceViewHolder.textViewDate.setText(simpleDateFormat.format(invoice.getInvoiceDate()));

            // INVISIBLE rather than GONE keeps the space reserved so the row layout does not
            // shift.
            if (invoice.getSerialName() != null && !invoice.getSerialName().isEmpty()) {
                allInvoiceViewHolder.textViewInvoiceSerialNameTitle.setVisibility(View.VISIBLE);
                allInvoiceViewHolder.textViewInvoiceSerialName.setVisibility(View.VISIBLE);
                allInvoiceViewHolder.textViewInvoiceSerialName.setText(invoice.getSerialName());
            } else {
                allInvoiceViewHolder.textViewInvoiceSerialNameTitle.setVisibility(View.INVISIBLE);
                allInvoiceViewHolder.textViewInvoiceSerialName.setVisibility(View.INVISIBLE);
            }

            // An active invoice shows the active label; pending cancel shows the same active label
            // plus a grey pending-cancel label; any other value is shown as canceled in grey.
            if (invoice.getActive() == Constants.INVOICE_STATUS_ACTIVE) {
                allInvoiceViewHolder.textViewStatusPendingCancel.setVisibility(View.INVISIBLE);
                allInvoiceViewHolder.textViewStatus.setTextColor(ContextCompat.getColor(context, R.color.accent));
                allInvoiceViewHolder.textViewStatus.setText(context.getResources()
                        .getString(R.string.status_invoice_active));
            } else if (invoice.getActive() == Constants.INVOICE_STATUS_PENDING_CANCEL) { // Pending cancel
                allInvoiceViewHolder.textViewStatus.setTextColor(ContextCompat.getColor(context, R.color.accent));
                allInvoiceViewHolder.textViewStatus.setText(context.getResources()
                        .getString(R.string.status_invoice_active));
                allInvoiceViewHolder.textViewStatusPendingCancel.setVisibility(View.VISIBLE);
                allInvoiceViewHolder.textViewStatusPendingCancel.setTextColor(ContextCompat.getColor(context,R.color.grey_text));
                allInvoiceViewHolder.textViewStatusPendingCancel.setText(context.getResources()
                        .getString(R.string.status_invoice_pending_cancel));
            } else {
                allInvoiceViewHolder.textViewStatusPendingCancel.setVisibility(View.INVISIBLE);
                allInvoiceViewHolder.textViewStatus.setTextColor(ContextCompat.getColor(context, R.color.grey_text));
                allInvoiceViewHolder.textViewStatus.setText(context.getResources()
                        .getString(R.string.status_invoice_canceled));
            }

            // The subtotal is the value shown in the total field.
            String totalFormatted = NumberUtils.formatNumber(invoice.getSubtotal());

            UserEnterprise userEnterprise =
                    allInvoicePresenter.getUserEnterpriseFromSession();

            // When a bitmap is already cached on the invoice, any pending Picasso request on this
            // ImageView is cancelled so a late download started for a previously bound invoice
            // cannot overwrite it.
            if (invoice.getUserAppProfile() != null && invoice.getUserAppProfile().getImageProfileBitmap() != null) {
                if (userEnterprise != null) {
                    ImageUtils.getPicasso(userEnterprise.getEmail(),
                            userEnterprise.getPassword(), context)
                            .cancelRequest(allInvoiceViewHolder.imageViewProfile);
                }
                allInvoiceViewHolder.imageViewProfile.setImageBitmap(invoice.getUserAppProfile().getImageProfileBitmap());
            } else {
                // Otherwise the image is downloaded from the URL built from the profile id, with
                // the default profile icon shown until it arrives.
                ImageUtils.getPicasso(userEnterprise.getEmail(),
                        userEnterprise.getPassword(), context)
                        .load(ImageUtils.getImageProfileUrl(invoice.getProfileId()))
                        .placeholder(R.drawable.ic_profile)
                        .into(allInvoiceViewHolder.imageViewProfile, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The displayed bitmap is stored on the invoice so later binds
                                // take the cached branch instead of downloading again.
                                Profile profile = new Profile();
                                profile.setImageProfileBitmap(((BitmapDrawable) allInvoiceViewHolder.imageViewProfile.getDrawable()).getBitmap());
                                invoice.setUserAppProfile(profile);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }

            allInvoiceViewHolder.textViewTotal.setText(totalFormatted);

            // Both branches set the background because holders are recycled; unselected rows also
            // get the theme's selectable-item foreground for touch feedback.
            if (selectedItems.containsKey(invoice.getInvoiceId())) {
                allInvoiceViewHolder.parentLayout.setBackgroundColor(ContextCompat
                        .getColor(context, R.color.grey));
            } else {
                // Resolves the theme's selectableItemBackground drawable; the TypedArray is
                // recycled once the drawable has been read.
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = context.obtainStyledAttributes(attrs);
                Drawable backgroundDrawable = typedArray.getDrawable(0);
                typedArray.recycle();
                allInvoiceViewHolder.parentLayout.setForeground(backgroundDrawable);
                allInvoiceViewHolder.parentLayout.setBackgroundColor(context.getResources()
                        .getColor(R.color.white));
            }

            // Listeners are reattached on every bind so they capture the invoice now shown rather
            // than one from an earlier bind of this holder.
            allInvoiceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allInvoiceListener.onItemClickListener(invoice);
                }
            });

            allInvoiceViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    allInvoiceListener.onItemLongClickListener(invoice);
                    // Returning true consumes the long press so it does not also count as a click.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    /**
     * Looks up the row's views once when the holder is created so binding does not search the
     * layout again.
     */
    private class AllInvoiceViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout parentLayout;
        private TextView textViewProfileName;
        private TextView textViewProfileRfc;
        private TextView textViewEnterpriseName;
        private TextView textViewEnterpriseRfc;
        private TextView textViewInvoiceId;
        private TextView textViewDate;
        private TextView textViewStatus;
        private TextView textViewInvoiceSerialNameTitle;
        private TextView textViewInvoiceSerialName;
        private TextView textViewStatusPendingCancel;
        private TextView textViewTotal;
        private ImageView imageViewProfile;

        private AllInvoiceViewHolder(View view) {
            super(view);

            parentLayout = view.findViewById(R.id.parentLayout);
            textViewProfileName = view.findViewById(R.id.textViewProfileName);
            textViewProfileRfc = view.findViewById(R.id.textViewProfileRfc);
            textViewEnterpriseName = view.findViewById(R.id.textViewEnterpriseName);
            textViewEnterpriseRfc = view.findViewById(R.id.textViewEnterpriseRfc);
            textViewInvoiceId = view.findViewById(R.id.textViewInvoiceId);
            textViewDate = view.findViewById(R.id.textViewDate);
            textViewStatus = view.findViewById(R.id.textViewStatus);
            textViewInvoiceSerialNameTitle = view.findViewById(R.id.textViewInvoiceSerialNameTitle);
            textViewInvoiceSerialName = view.findViewById(R.id.textViewInvoiceSerialName);
            textViewStatusPendingCancel = view.findViewById(R.id.textViewStatusPendingCancel);
            textViewTotal = view.findViewById(R.id.textViewTotal);
            imageViewProfile = view.findViewById(R.id.imageViewProfile);
        }
    }

    /**
     * Holder for the loading row; the constructor tints the indeterminate spinner with the primary
     * color.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(AllInvoiceAdapter.this.context
                    .getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Every row is redrawn because any row's shading may differ under the new selection.
     */
    public void setSelectedItems(Map<Integer, Invoice> selectedItems) {
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    public void setLoadImage(boolean loadImage) {
        this.loadImage = loadImage;
    }

    /**
     * The id comes from the invoice's hashCode; RecyclerView consults it only when stable ids are
     * enabled.
     */
    @Override
    public long getItemId(int position) {
        return invoices.get(position).hashCode();
    }

    /**
     * The caller resets this to false after new invoices arrive so the next scroll near the end
     * can request another page.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public boolean isLoadingMore() {
        return this.loadingMore;
    }

    /**
     * Callbacks to the host screen for row taps, long presses and requests for the next page.
     */
    public interface AllInvoiceListener {
        void onItemClickListener(Invoice invoice);
        void onItemLongClickListener(Invoice invoice);
        void onLoadMore();
    }
}
