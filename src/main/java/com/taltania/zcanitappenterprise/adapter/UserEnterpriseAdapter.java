package com.taltania.zcanitappenterprise.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.RequestCreator;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.UserEnterprisePresenter;
import com.taltania.zcanitappenterprise.utils.ImageUtils;

import java.util.List;

/**
 * Paged list of enterprise users: a null entry is shown as a loading row, and scrolling near the
 * end asks the listener for the next page.
 */
public class UserEnterpriseAdapter extends RecyclerView.Adapter {

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private List<UserEnterprise> userEnterprises;
    private boolean loadingMore;
    private Integer userEnterpriseUpdatedId;
    private Context context;
    private UserEnterprisePresenter userEnterprisePresenter;

    public UserEnterpriseAdapter(Context context, final List<UserEnterprise> userEnterprises, UserEnterprisePresenter userEnterprisePresenter, final UserEnterpriseAdapterAdapterListener listener, RecyclerView recyclerView, final int visibleThreshold) {
        this.userEnterprises = userEnterprises;
        this.context = context;
        this.userEnterprisePresenter = userEnterprisePresenter;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                    // The flag is raised before the callback, so the next page is asked for once
                    // until setLoadingMore(false).
                    if (!loadingMore && (totalItemCount <= (lastVisibleItemPosition + visibleThreshold) && firstVisibleItem > 0)) {
                        if (listener != null) {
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
        return userEnterprises.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_enterprise_list_row, parent, false);
            return new UserEnterpriseViewHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_load_more, parent, false);
        return new ProgressViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserEnterpriseViewHolder) {

            UserEnterpriseViewHolder userEnterpriseViewHolder = (UserEnterpriseViewHolder) holder;
            final UserEnterprise userEnterprise = userEnterprises.get(position);
            userEnterpriseViewHolder.name.setText(userEnterprise.getLastnameF() != null
                    ? userEnterprise.getName() + " " + userEnterprise.getLastnameF() : userEnterprise.getName());

            // The image is fetched with the session user's credentials; the row edited on the
            // detail screen skips the memory cache so a changed image shows.
            UserEnterprise userFromSession = userEnterprisePresenter.getUserFromSession();
            RequestCreator request = ImageUtils.getPicasso(userFromSession.getEmail(), userFromSession.getPassword(), context)
                    .load(ImageUtils.getUserEnterpriseImageUrl(userEnterprise.getUserId()))
                    .placeholder(R.drawable.ic_account);
            if (userEnterprise.getUserId() != null && userEnterprise.getUserId().equals(userEnterpriseUpdatedId)) {
                request.memoryPolicy(MemoryPolicy.NO_CACHE);
            }
            request.into(userEnterpriseViewHolder.imageViewUserEnterprise);

            userEnterpriseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userEnterprisePresenter.onDetailUserEnterpriseClick(userEnterprise);
                }
            });

            userEnterpriseViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    userEnterprisePresenter.onDeleteUserEnterpriseLongClicked(userEnterprise.getUserId());
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return userEnterprises.size();
    }

    private class UserEnterpriseViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView imageViewUserEnterprise;

        private UserEnterpriseViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.textViewName);
            this.imageViewUserEnterprise = itemView.findViewById(R.id.imageViewUserEnterprise);
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    context.getResources().getColor(R.color.primary),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setUserEnterpriseUpdatedId(Integer userEnterpriseUpdatedId) {
        this.userEnterpriseUpdatedId = userEnterpriseUpdatedId;
    }

    public interface UserEnterpriseAdapterAdapterListener {
        void onLoadMore();
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }
}
