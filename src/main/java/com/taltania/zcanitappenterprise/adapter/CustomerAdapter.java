/*
 * Shows a paged list of customers in a RecyclerView, where a null entry in the list is drawn as a
 * tinted progress row. The constructor attaches a scroll listener that sets the loading flag and
 * calls the listener's onLoadMore when the user nears the end of the list. That flag stays set
 * until setLoading(false) is called. Binding a row picks the name, RFC and avatar from either the
 * customer or its app profile. Avatars come through a Picasso instance built from the session
 * user's credentials, and each downloaded bitmap is cached on the profile. Rows whose customer id
 * is in the selected-items map are shaded, and clicks and long clicks go to the listener.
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
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.CustomerPresenter;
import com.taltania.zcanitappenterprise.utils.Constants;
import com.taltania.zcanitappenterprise.utils.ImageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerAdapter extends RecyclerView.Adapter {

    /**
     * View type codes from getItemViewType: a non-null list entry is VIEW_ITEM and a null entry is
     * VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private List<Customer> customerProfiles;
    private Context context;
    private Integer customerUpdatedId;
    private CustomerPresenter customerProfilePresenter;
    private CustomerAdapterListener listener;
    /**
     * Keyed by customer id, and binding only calls containsKey on it, so the values are not read
     * here; setSelectedItems replaces the whole map.
     */
    private Map<Integer, Customer> selectedItems = new HashMap<>();
    /**
     * Stops the scroll listener from asking for another page while one is pending. It is set to
     * true only inside the listener and cleared only through setLoading.
     */
    private boolean loading;

    /**
     * visibleThreshold is how many rows before the last one the next page is requested. The list
     * is stored as the caller's own reference, not a copy.
     */
    public CustomerAdapter(Context context, List<Customer> customerProfiles, CustomerPresenter customerProfilePresenter,
    CustomerAdapterListener listener, RecyclerView recyclerView, final int visibleThreshold) {
        this.customerProfiles = customerProfiles;
        this.context = context;
        this.customerProfilePresenter = customerProfilePresenter;
        this.listener = listener;

        // Load more on scroll
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            // Only a LinearLayoutManager, or a subclass of it, gets the listener; with any other
            // layout manager onLoadMore never fires.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleLastPosition = linearLayoutManager.findLastVisibleItemPosition();
                    int firstVisibleLastPosition = linearLayoutManager.findFirstVisibleItemPosition();

                    // With 20 items and a threshold of 5, this fires once the last visible
                    // position reaches 15 (20 <= 15 + 5). The first-visible check needs the list
                    // to be scrolled past its first row, so a list that fits on one screen, or an
                    // empty one where the position is -1, never triggers.
                    if (!loading && totalItemCount <= (lastVisibleLastPosition + visibleThreshold)
                            && firstVisibleLastPosition > 0) {
                        // loading is only set when a listener exists, so with no listener the flag
                        // stays false.
                        if (listener != null) {
                            // End has been reached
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
        // A null entry is what makes a row render as the progress footer.
        return customerProfiles.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Any view type other than VIEW_ITEM gets the progress layout.
        if (viewType == VIEW_ITEM) {
            View contactView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.customer_list_row, parent, false);
            viewHolder = new CustomerViewHolder(contactView);
        } else {
            View contactView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_load_more, parent, false);
            viewHolder = new ProgressViewHolder(contactView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Progress rows need nothing beyond what their constructor sets up.
        if (holder instanceof CustomerViewHolder) {
            final CustomerViewHolder customerViewHolder = (CustomerViewHolder) holder;

            // Not null here, because only non-null entries map to VIEW_ITEM and so to a
            // CustomerViewHolder.
            final Customer customerProfile = customerProfiles.get(position);

            // A recycled holder may still show the previous customer's picture. The
            // temporary-profile branch below never sets an image, so it relies on this reset.
            customerViewHolder.imageViewCustomerProfile.
                    setImageResource(R.drawable.ic_profile);
            // A request still pending for the row's previous customer must not overwrite this one.
            UserEnterprise userEnterprise = customerProfilePresenter.getUserFromSession();
            ImageUtils.getPicasso(userEnterprise.getEmail(), userEnterprise.getPassword(), context)
                    .cancelRequest(customerViewHolder.imageViewCustomerProfile);

            // Customers whose profile id equals the temporary-profile constant show their own name
            // and RFC, keep the default icon, and start no image request.
            if (customerProfile.getUserAppProfile() != null && customerProfile.getUserAppProfile().getProfileId()
                    .equals(Constants.USER_APP_PROFILE_TEMPORARY_ID)) {
                // With a name, the name goes on top and the RFC below. Without one, the RFC moves
                // into the name slot and the RFC line is made INVISIBLE, which keeps its space
                // unlike GONE.
                if (customerProfile.getName() != null && !customerProfile.getName().isEmpty()) {
                    customerViewHolder.name.setText(customerProfile.getName());
                    customerViewHolder.rfc.setText(customerProfile.getRfc());
                    customerViewHolder.rfc.setVisibility(View.VISIBLE);
                } else {
                    customerViewHolder.name.setText(customerProfile.getRfc());
                    customerViewHolder.rfc.setVisibility(View.INVISIBLE);
                }
            } else {
                // Other customers take their text from the app profile. When there is no profile,
                // the customer's own RFC fills the name slot.
                if (customerProfile.getUserAppProfile() != null && customerProfile.getUserAppProfile().getName() != null &&
                        !customerProfile.getUserAppProfile().getName().isEmpty()) {
                    customerViewHolder.name
                            .setText(customerProfile.getUserAppProfile().getName());
                    customerViewHolder.rfc
                            .setText(customerProfile.getUserAppProfile().getRfc());
                    customerViewHolder.rfc.setVisibility(View.VISIBLE);
                }  else {
                    customerViewHolder.name.setText(customerProfile.getUserAppProfile() != null
                            ? customerProfile.getUserAppProfile().getRfc() : customerProfile.getRfc());
                    customerViewHolder.rfc.setVisibility(View.INVISIBLE);
                }


                // A bitmap cached by an earlier download is reused, so scrolling back to a row
                // makes no new request.
                if (customerProfile.getUserAppProfile() != null &&
                        customerProfile.getUserAppProfile().getImageProfileBitmap() != null) {
                    customerViewHolder.imageViewCustomerProfile.
                            setImageBitmap(customerProfile.getUserAppProfile().getImageProfileBitmap());
                } else {
                    // The placeholder shows while loading. On success the callback stores the
                    // bitmap on the profile, so later binds take the cached branch above.
                    ImageUtils.getPicasso(userEnterprise.getEmail(), userEnterprise.getPassword(), context)
                            .load(ImageUtils.getImageCustomerUrl(customerProfile.getCustomerId()))
                            .placeholder(R.drawable.ic_profile)
                            .into(customerViewHolder.imageViewCustomerProfile, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Drawable drawableImage = customerViewHolder.imageViewCustomerProfile.getDrawable();
                                    // Reads Picasso's drawable back as a BitmapDrawable to get the
                                    // bitmap to cache.
                                    Bitmap imageBitmap = ((BitmapDrawable) drawableImage).getBitmap();

                                    if (customerProfile.getUserAppProfile() != null) {
                                        customerProfile.getUserAppProfile()
                                                .setImageProfileBitmap(imageBitmap);
                                    } else {
                                        // Creates a profile just to hold the bitmap when the
                                        // customer had none.
                                        Profile profile = new Profile();
                                        profile.setImageProfileBitmap(imageBitmap);
                                        customerProfile.setUserAppProfile(profile);
                                    }
                                }

                                // A failed load keeps the placeholder and caches nothing, so the
                                // next bind tries again.
                                @Override
                                public void onError() {

                                }
                            });
                }
            }

            // Highlight selected items
            if (selectedItems.containsKey(customerProfile.getCustomerId())) {
                // Recycled holders keep whatever colours the last bind set, so each branch sets
                // the background colour explicitly: grey here, white below.
                customerViewHolder.parentLayout.setBackgroundColor(ContextCompat.
                        getColor(context, R.color.grey));
            } else {
                // Add selectable background
                int[] attrs = new int[] { android.R.attr.selectableItemBackground };
                // Resolves the theme's selectableItemBackground so unselected rows show touch
                // feedback. The TypedArray is recycled once the drawable has been read from it.
                TypedArray typedArray = context.obtainStyledAttributes(attrs);
                Drawable backgroundDrawable = typedArray.getDrawable(0);

                typedArray.recycle();

                customerViewHolder.parentLayout.setForeground(backgroundDrawable);

                customerViewHolder.parentLayout.setBackgroundColor(context.getResources()
                        .getColor(R.color.white));
            }

            // A new listener is made on every bind so it captures this row's customer, not the one
            // the holder showed before.
            customerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    listener.onItemClickListener(customerProfile);
                }
            });

            customerViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClickListener(customerProfile);

                    // Returning true consumes the long press, so a normal click does not also
                    // fire.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts any null progress entries too.
        return customerProfiles.size();
    }

    /**
     * Looks up the row's views by id once, so binding can reuse them.
     */
    private class CustomerViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout parentLayout;
        private TextView name;
        private TextView rfc;
        private ImageView imageViewCustomerProfile;

        private CustomerViewHolder(@NonNull View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            name = itemView.findViewById(R.id.textViewName);
            rfc = itemView.findViewById(R.id.textViewRfc);
            imageViewCustomerProfile = itemView.findViewById(R.id.imageViewCustomerProfile);
        }
    }

    /**
     * An inner, non-static class so it can read the adapter's context for the tint colour.
     */
    class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);

            // Set color to progress bar
            progressBar.getIndeterminateDrawable().setColorFilter(
                    context.getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setCustomerUpdatedId(Integer customerUpdatedId) {
        this.customerUpdatedId = customerUpdatedId;
    }

    /**
     * Replaces the map and rebinds every row, so the highlight state is redrawn everywhere.
     */
    public void setSelectedItems(Map<Integer, Customer> selectedItems) {
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    /**
     * Passing false re-arms the scroll trigger; until then no further onLoadMore calls are made.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Callbacks to the hosting screen for a row tap, a long press, and a request for the next
     * page.
     */
    public interface CustomerAdapterListener {

        void onItemClickListener(Customer customer);

        void onLoadMore();

        void onItemLongClickListener(Customer customer);
    }
}
