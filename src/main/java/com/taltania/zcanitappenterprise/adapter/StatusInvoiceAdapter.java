/*
 * Shows a paged list of invoices in a RecyclerView with multi-selection highlighting; a null entry
 * in the list is rendered as a progress row. Each invoice row shows the profile name and RFC, the
 * enterprise name and RFC, the invoice number and date, an optional serial and a pending-cancel
 * label. It also shows the formatted subtotal and a profile picture. The picture is loaded by
 * Picasso with the userEnterprise credentials and cached onto the invoice. The caller owns
 * selection through setSelectedItems, receives taps and long presses through
 * StatusInvoiceListener, and must clear the loadingMore flag after each page so scrolling can
 * request the next one.
 */
package com.taltania.zcanitappenterprise.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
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
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.NumberUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusInvoiceAdapter extends RecyclerView.Adapter {
    private List<Invoice> invoices;
    private UserEnterprise userEnterprise;
    private Context context;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * True between firing onLoadMore and the caller calling setLoadingMore(false); while true,
     * scrolling requests nothing.
     */
    private boolean loadingMore;
    private StatusInvoiceListener statusInvoiceListener;
    /**
     * Selected invoices keyed by invoice id; bind checks getInvoiceId against these keys. It
     * starts empty, so no row is highlighted until setSelectedItems is called.
     */
    private Map<Integer, Invoice> selectedItems = new HashMap<>();

    public StatusInvoiceAdapter(Context context, List<Invoice> invoices, UserEnterprise userEnterprise, StatusInvoiceListener statusInvoiceListener, RecyclerView recyclerView, final int visibleThreshold) {
        this.invoices = invoices;
        this.userEnterprise = userEnterprise;
        this.context = context;
        this.statusInvoiceListener = statusInvoiceListener;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                    // Example: 40 rows, threshold 5, last visible row 35 gives 40 <= 40, so a load
                    // starts, provided the first visible row is past position 0.
                    if (!loadingMore && totalItemCount <= (lastVisibleItem + visibleThreshold) && firstVisibleItem > 0) {
                        // End has been reached
                        if (statusInvoiceListener != null) {
                            loadingMore = true;
                            statusInvoiceListener.onLoadMore();
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become progress rows; every other invoice uses the invoice layout.
        return invoices.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_status_list_row, parent, false);
            vh = new StatusInvoiceViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_load_more, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StatusInvoiceViewHolder) {
            final StatusInvoiceViewHolder statusInvoiceViewHolder = (StatusInvoiceViewHolder) holder;
            final Invoice invoice = invoices.get(position);
            // A missing or empty profile name is replaced by the RFC, and the RFC line is cleared
            // so it is not shown twice.
            if (invoice.getProfileName() != null && !invoice.getProfileName().isEmpty()) {
                statusInvoiceViewHolder.textViewProfileName.setText(invoice.getProfileName());
                statusInvoiceViewHolder.textViewProfileRfc.setText(invoice.getProfileRfc());
            } else {
                statusInvoiceViewHolder.textViewProfileName.setText(invoice.getProfileRfc());
                statusInvoiceViewHolder.textViewProfileRfc.setText("");
            }

            statusInvoiceViewHolder.textViewEnterpriseName.setText(invoice.getEnterpriseName());
            statusInvoiceViewHolder.textViewEnterpriseRfc.setText(invoice.getEnterpriseRfc());

            statusInvoiceViewHolder.textViewInvoiceId.setText(String.valueOf(invoice.getInvoiceNumber()));
            // A new formatter is built on each bind, using the device's default locale and time
            // zone.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            statusInvoiceViewHolder.textViewDate.setText(df.format(invoice.getInvoiceDate()));

            // INVISIBLE rather than GONE keeps the serial's space in the layout, so rows with and
            // without a serial stay the same height.
            if (invoice.getSerialName() != null && !invoice.getSerialName().isEmpty()) {
                statusInvoiceViewHolder.textViewInvoiceSerialNameTitle.setVisibility(View.VISIBLE);
                statusInvoiceViewHolder.textViewInvoiceSerialName.setVisibility(View.VISIBLE);
                statusInvoiceViewHolder.textViewInvoiceSerialName.setText(invoice.getSerialName());
            } else {
                statusInvoiceViewHolder.textViewInvoiceSerialNameTitle.setVisibility(View.INVISIBLE);
                statusInvoiceViewHolder.textViewInvoiceSerialName.setVisibility(View.INVISIBLE);
            }

            // Hidden first because the holder may be recycled from a pending-cancel row; only an
            // invoice whose active value equals INVOICE_STATUS_PENDING_CANCEL shows the grey
            // label.
            statusInvoiceViewHolder.textViewStatus.setVisibility(View.INVISIBLE);
            if (invoice.getActive() == Constants.INVOICE_STATUS_PENDING_CANCEL) {
                statusInvoiceViewHolder.textViewStatus.setVisibility(View.VISIBLE);
                statusInvoiceViewHolder.textViewStatus.setTextColor(ContextCompat.getColor(context, R.color.grey_text));
                statusInvoiceViewHolder.textViewStatus.setText(context.getResources().getString(R.string.status_invoice_pending_cancel));
            }

            // The total field displays the invoice subtotal as formatted by NumberUtils.
            String subtotalDouble = NumberUtils.formatNumber(invoice.getSubtotal());
            statusInvoiceViewHolder.textViewTotal.setText(subtotalDouble);
            // Cached path: the picture is taken from the invoice's attached profile. Any in-flight
            // Picasso request for this recycled ImageView is cancelled so it cannot overwrite the
            // cached picture.
            if (invoice.getUserAppProfile() != null && invoice.getUserAppProfile().getImageProfileBitmap() != null) {
                    if (userEnterprise != null) {
                        ImageUtils.getPicasso(userEnterprise.getEmail(), userEnterprise.getPassword(), context)
                                .cancelRequest(statusInvoiceViewHolder.imageViewProfile);
                    }
                    statusInvoiceViewHolder.imageViewProfile.setImageBitmap(invoice.getUserAppProfile().getImageProfileBitmap());
            } else {
                // No cached bitmap: the profile picture is fetched by profile id, with the
                // ic_profile placeholder shown meanwhile.
                ImageUtils.getPicasso(userEnterprise.getEmail(), userEnterprise.getPassword(), context)
                            .load(ImageUtils.getImageProfileUrl(invoice.getProfileId()))
                            .placeholder(R.drawable.ic_profile).into(statusInvoiceViewHolder.imageViewProfile, new Callback() {
                        @Override
                        public void onSuccess() {
                            // A fresh Profile holding only the downloaded bitmap replaces the
                            // invoice's app profile, so later binds of this invoice use the cached
                            // branch instead of downloading again.
                            Profile profile = new Profile();
                            Bitmap bitmap = ((BitmapDrawable) statusInvoiceViewHolder.imageViewProfile.getDrawable()).getBitmap();
                            profile.setImageProfileBitmap(bitmap);
                            invoice.setUserAppProfile(profile);
                        }

                        @Override
                        public void onError() {
                            // On failure the placeholder stays and nothing is cached, so the
                            // download is retried on the next bind.
                            return;
                        }
                    });
                }

            // Selected rows get a plain grey background. Unselected rows get a white background
            // with the theme's selectableItemBackground as foreground, so they show the usual
            // touch feedback.
            if (selectedItems.containsKey(invoice.getInvoiceId())) {
                statusInvoiceViewHolder.parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
            } else {
                // The theme attribute is resolved on every bind, and the TypedArray is recycled as
                // soon as its drawable has been read.
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = context.obtainStyledAttributes(attrs);
                Drawable backgroundDrawable = typedArray.getDrawable(0);
                typedArray.recycle();

                statusInvoiceViewHolder.parentLayout.setForeground(backgroundDrawable);

                statusInvoiceViewHolder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            statusInvoiceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps and long presses only forward the invoice; the listener decides what
                    // selection or navigation follows.
                    statusInvoiceListener.onItemClickListener(invoice);
                }
            });

            statusInvoiceViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    statusInvoiceListener.onItemLongClickListener(invoice);
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also fire for the same gesture.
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
     * The given map is kept as the live selection and every row is rebound. Later edits to that
     * map appear only when rows are bound again, for example after another call here.
     */
    public void setSelectedItems(Map<Integer, Invoice> selectedItems) {
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The item id is the invoice's hashCode, so ids stay unique only as long as those hashes
        // differ.
        return invoices.get(position).hashCode();
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    private class StatusInvoiceViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout parentLayout;
        private TextView textViewProfileName;
        private TextView textViewProfileRfc;
        private TextView textViewEnterpriseName;
        private TextView textViewEnterpriseRfc;
        private TextView textViewInvoiceId;
        private TextView textViewDate;
        private TextView textViewInvoiceSerialNameTitle;
        private TextView textViewInvoiceSerialName;
        private TextView textViewTotal;
        private TextView textViewStatus;
        private ImageView imageViewProfile;

        private StatusInvoiceViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            textViewProfileName = itemView.findViewById(R.id.textViewProfileName);
            textViewProfileRfc = itemView.findViewById(R.id.textViewProfileRfc);
            textViewEnterpriseName = itemView.findViewById(R.id.textViewEnterpriseName);
            textViewEnterpriseRfc = itemView.findViewById(R.id.textViewEnterpriseRfc);
            textViewInvoiceId = itemView.findViewById(R.id.textViewInvoiceId);
            textViewDate = itemView.findViewById(R.id.textViewDate);
            textViewInvoiceSerialNameTitle = itemView.findViewById(R.id.textViewInvoiceSerialNameTitle);
            textViewInvoiceSerialName = itemView.findViewById(R.id.textViewInvoiceSerialName);
            textViewTotal = itemView.findViewById(R.id.textViewTotal);
            textViewStatus = itemView.findViewById(R.id.textViewStatus);
            imageViewProfile = itemView.findViewById(R.id.imageViewProfile);
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        private ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
            // Colours the progress spinner with the primary colour through a MULTIPLY filter.
            progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    public interface StatusInvoiceListener {
        void onLoadMore();
        void onItemClickListener(Invoice invoice);
        void onItemLongClickListener(Invoice invoice);
    }
}
