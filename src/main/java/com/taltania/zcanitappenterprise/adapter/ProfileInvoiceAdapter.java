/*
 * Lists invoice profiles in a paged RecyclerView, using a null entry in the list as a "load more"
 * progress row. A profile row shows the name with the RFC beneath, or the RFC alone in the name
 * slot when there is no name. The row's picture is loaded through a Picasso client built from the
 * session user's email and password, which the presenter supplies. The decoded bitmap is stored on
 * the Profile, so later binds reuse it without a network request. Tapping a row opens
 * InvoiceActivity for that profile's RFC, and scrolling near the end raises the loading flag and
 * calls onLoadMore.
 */
package com.taltania.zcanitappenterprise.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.taltania.zcanitappenterprise.activity.InvoiceActivity;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.ProfileInvoicePresenter;
import com.taltania.zcanitappenterprise.utils.ImageUtils;

import java.util.List;

public class ProfileInvoiceAdapter extends RecyclerView.Adapter {
    private List<Profile> profiles;
    private Context context;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private boolean loading;
    private ProfileInvoicePresenter profileInvoicePresenter;

    /**
     * The listener is not stored in a field; only the scroll callback below keeps a reference to
     * it.
     */
    public ProfileInvoiceAdapter(Context context, List<Profile> profiles, ProfileInvoicePresenter profileInvoicePresenter, ProfileInvoiceAdapterListener listener, RecyclerView recyclerView, final int visibleThreshold) {
        this.profiles = profiles;
        this.context = context;
        this.profileInvoicePresenter = profileInvoicePresenter;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                    // Same trigger as the other paging adapters: not already loading, the last
                    // visible row within visibleThreshold of the end, and the list scrolled past
                    // its first row. For example, 30 rows with threshold 5 trigger once row 25 is
                    // visible.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && firstVisibleItem > 0) {
                        // End has been reached
                        if (listener != null) {
                            // Set before onLoadMore so further scrolling does not fire duplicate
                            // requests; the owner calls setLoading(false) when the page arrives.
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
        return profiles.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_profile_list_row, parent, false);
            vh = new ProfileViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_load_more, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProfileViewHolder) {
            final ProfileViewHolder profileViewHolder = (ProfileViewHolder) holder;
            final Profile profile = profiles.get(position);
            // When the name is null or empty, the RFC takes the name slot and the RFC line is
            // blanked, so the row never shows an empty title.
            if (profile.getName() != null && !profile.getName().isEmpty()) {
                profileViewHolder.name.setText(profile.getName());
                profileViewHolder.rfc.setText(profile.getRfc());
            } else {
                profileViewHolder.name.setText(profile.getRfc());
                profileViewHolder.rfc.setText("");
            }

            // Cached bitmap path: any pending Picasso request still aimed at this recycled
            // ImageView is cancelled first, so a late download for a previous profile cannot
            // overwrite the picture set here.
            if (profile.getImageProfileBitmap() != null){
                UserEnterprise sessionUser = profileInvoicePresenter.getUserEnterpriseFromSession();
                if (sessionUser != null) {
                    ImageUtils.getPicasso(sessionUser.getEmail(), sessionUser.getPassword(), context).cancelRequest(profileViewHolder.imageViewProfile);
                }
                profileViewHolder.imageViewProfile.setImageBitmap(profile.getImageProfileBitmap());
            } else {
                // Without a session user no request is made, and the ImageView keeps whatever it
                // showed before.
                UserEnterprise userEnterprise = profileInvoicePresenter.getUserEnterpriseFromSession();
                if (userEnterprise != null) {
                    ImageUtils.getPicasso(userEnterprise.getEmail(), userEnterprise.getPassword(), context)
                            .load(ImageUtils.getImageProfileUrl(profile.getProfileId()))
                            .placeholder(R.drawable.ic_profile).into(profileViewHolder.imageViewProfile, new Callback() {
                        @Override
                        public void onSuccess() {
                            // After a successful load, the drawable Picasso placed is read back as
                            // a bitmap and kept on the Profile, so the next bind of this profile
                            // takes the cached branch above.
                            Bitmap bitmap = ((BitmapDrawable)profileViewHolder.imageViewProfile.getDrawable()).getBitmap();
                            profile.setImageProfileBitmap(bitmap);
                        }

                        @Override
                        public void onError() {
                            // On failure the placeholder stays and nothing is cached, so the next
                            // bind tries the download again.
                            return;
                        }
                    });
                }
            }

            // Re-set on each bind so the recycled holder opens the profile now at this position.
            profileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDetailProfileActivity(profile);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    private void startDetailProfileActivity(Profile profile)
    {
        Intent intent = new Intent(context, InvoiceActivity.class);
        // InvoiceActivity receives the profile only by its RFC, under the "RFC" key.
        intent.putExtra("RFC", profile.getRfc());
        context.startActivity(intent);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the Profile's own hashCode, so two profiles with equal hashes share an
        // id.
        return profiles.get(position).hashCode();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    private class ProfileViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView rfc;
        private  ImageView imageViewProfile;

        private ProfileViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textViewName);
            rfc = itemView.findViewById(R.id.textViewRfc);
            imageViewProfile = itemView.findViewById(R.id.imageViewProfile);
        }
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
            // Tints the spinner with the primary colour using MULTIPLY.
            progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    public interface ProfileInvoiceAdapterListener {
        void onLoadMore();
    }
}
