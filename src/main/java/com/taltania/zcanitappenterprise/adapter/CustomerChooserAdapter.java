/*
 * Lists customers to pick from in a RecyclerView, with a null list entry drawn as a progress row
 * and more data requested while scrolling. The constructor's scroll listener sets the loading flag
 * and calls onLoadMore near the end of the list, and setLoading(false) lets it fire again. Binding
 * fills the name and RFC from the customer or its app profile and loads the avatar through a
 * Picasso instance built from the session user's credentials. Each downloaded bitmap is cached on
 * the profile so later binds skip the download. Tapping a row hands its customer to the listener;
 * there is no selection state or long press here.
 */
package com.taltania.zcanitappenterprise.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.CustomerChooserPresenter;
import com.taltania.zcanitappenterprise.utils.Constants;
import com.taltania.zcanitappenterprise.utils.ImageUtils;

import java.util.List;

public class CustomerChooserAdapter extends RecyclerView.Adapter {

    /**
     * View type codes: a non-null list entry is VIEW_ITEM and a null entry is VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private List<Customer> customerProfiles;
    private Context context;
    private CustomerChooserPresenter customerChooserPresenter;
    private CustomerChooserAdapterListener listener;
    /**
     * Blocks repeated page requests; it is set inside the scroll listener and cleared only through
     * setLoading.
     */
    private boolean loading;

    /**
     * visibleThreshold is how many rows before the end the next page is requested. The caller's
     * list is kept as the same reference.
     */
    public CustomerChooserAdapter(Context context, List<Customer> customerProfiles,
      CustomerChooserPresenter customerChooserPresenter, CustomerChooserAdapterListener listener,
       RecyclerView recyclerView, final int visibleThreshold) {
        this.customerProfiles = customerProfiles;
        this.context = context;
        this.customerChooserPresenter = customerChooserPresenter;
        this.listener = listener;

        // Load more on scroll
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            // Only a LinearLayoutManager or a subclass of it gets load-more behaviour; any other
            // layout manager never triggers onLoadMore.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleLastPosition = linearLayoutManager.findLastVisibleItemPosition();
                    int firstVisibleLastPosition = linearLayoutManager.findFirstVisibleItemPosition();

                    // With 30 items and a threshold of 3, this fires when the last visible
                    // position reaches 27. The first-visible check needs the list to be scrolled
                    // past row 0, so a list that fits on screen, or an empty one where the
                    // position is -1, never triggers.
                    if (!loading && totalItemCount <= (lastVisibleLastPosition + visibleThreshold) &&
                            firstVisibleLastPosition > 0) {
                        // loading only becomes true when a listener is present.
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
        // A null entry is what selects the progress layout for a position.
        return customerProfiles.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Any view type other than VIEW_ITEM inflates the progress layout.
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
        // Progress rows need no binding beyond their constructor.
        if (holder instanceof CustomerViewHolder) {
            final CustomerViewHolder customerViewHolder = (CustomerViewHolder) holder;

            // Not null here, because only non-null entries are given a CustomerViewHolder.
            final Customer customerProfile = customerProfiles.get(position);

            // A recycled holder may still show another customer's image; the temporary-profile
            // branch sets no image and relies on this reset.
            customerViewHolder.imageViewCustomerProfile.
                    setImageResource(R.drawable.ic_profile);

            // The profile id is read without a null check, so every non-null customer here must
            // carry an app profile. Temporary profiles show the customer's own name and RFC and
            // make no image request.
            if (customerProfile.getUserAppProfile().getProfileId()
                    .equals(Constants.USER_APP_PROFILE_TEMPORARY_ID)) {
                // Without a name, the RFC moves into the name slot and the RFC line is made
                // INVISIBLE, which keeps its space.
                if (customerProfile.getName() != null && !customerProfile.getName().isEmpty()) {
                    customerViewHolder.name.setText(customerProfile.getName());
                    customerViewHolder.rfc.setText(customerProfile.getRfc());
                    customerViewHolder.rfc.setVisibility(View.VISIBLE);
                } else {
                    customerViewHolder.name.setText(customerProfile.getRfc());
                    customerViewHolder.rfc.setVisibility(View.INVISIBLE);
                }
            } else {
                // Other customers are labelled from their app profile; without a profile name, its
                // RFC takes the name slot.
                if (customerProfile.getUserAppProfile().getName() != null &&
                        !customerProfile.getUserAppProfile().getName().isEmpty()) {
                    customerViewHolder.name
                            .setText(customerProfile.getUserAppProfile().getName());
                    customerViewHolder.rfc
                            .setText(customerProfile.getUserAppProfile().getRfc());
                    customerViewHolder.rfc.setVisibility(View.VISIBLE);
                }  else {
                    customerViewHolder.name.setText(customerProfile.getUserAppProfile().getRfc());
                    customerViewHolder.rfc.setVisibility(View.INVISIBLE);
                }
                // The session user's email and password are passed to ImageUtils.getPicasso for
                // the avatar request.
                UserEnterprise userEnterprise = customerChooserPresenter.getUserFromSession();

                // A bitmap cached by an earlier successful download is shown directly, with no new
                // request.
                if (customerProfile.getUserAppProfile() != null &&
                        customerProfile.getUserAppProfile().getImageProfileBitmap() != null) {
                    customerViewHolder.imageViewCustomerProfile.
                            setImageBitmap(customerProfile.getUserAppProfile().getImageProfileBitmap());
                } else {
                    // The placeholder shows while loading. On success the bitmap is stored on the
                    // profile, so the next bind of this customer takes the cached branch.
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

            // A new listener is made on each bind so it captures this row's customer, not the one
            // the recycled holder showed before.
            customerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    listener.onItemClickListener(customerProfile);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts any null progress entries too.
        return customerProfiles.size();
    }

    private class CustomerViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView rfc;
        private ImageView imageViewCustomerProfile;

        private CustomerViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textViewName);
            rfc = itemView.findViewById(R.id.textViewRfc);
            imageViewCustomerProfile = itemView.findViewById(R.id.imageViewCustomerProfile);
        }
    }

    /**
     * An inner class so it can use the adapter's context to tint the progress bar.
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

    /**
     * Passing false re-arms the scroll trigger for the next page.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Callbacks to the hosting screen: a customer was tapped, or the next page is needed.
     */
    public interface CustomerChooserAdapterListener {

        void onItemClickListener(Customer customer);

        void onLoadMore();
    }
}
