package com.taltania.zcanitappenterprise.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.adapter.ProfileInvoiceAdapter;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.presenter.ProfileInvoicePresenter;
import com.taltania.zcanitappenterprise.presenter.ProfileInvoicePresenterImpl;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows one tab's list of enterprise profiles. It loads 15 rows per page, debounces search input
 * by 500 ms, and defers error dialogs and network snackbars until its own tab is selected.
 */
public class ProfileInvoiceFragment extends Fragment implements ProfileInvoiceView, SearchView.OnQueryTextListener,
        SwipeRefreshLayout.OnRefreshListener, ProfileInvoiceAdapter.ProfileInvoiceAdapterListener {

    /**
     * Contans id for the tab position param.
     */
    private static final String ARG_TAB_POSITION = "tabPositionParam";

    /**
     * Contains layout for display elements in parent.
     */
    private CoordinatorLayout coordinatorLayout;

    /**
     * Contains layout that holds the profiles list.
     */
    private CoordinatorLayout profileInvoiceLayout;

    /**
     * Contains layout to show a empty list message.
     */
    private LinearLayout profileInvoiceEmptyLayout;

    /**
     * Contains layout to show a progress bar.
     */
    private LinearLayout progressBarLayout;

    /**
     * Contains layout to swipe to refresh.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Layout manager for recycler view.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * Adapter for profiles list.
     */
    private ProfileInvoiceAdapter profileInvoiceAdapter;

    /**
     * Layout to show snackbar network error.
     */
    private Snackbar snackBarNetworkError;

    /**
     * Contains profiles list for enterprise.
     */
    private List<Profile> profiles = new ArrayList<>();

    /**
     * Contains enterprise id.
     */
    private Integer enterpriseId = 1;

    /**
     * Contains profile invoice presenter.
     */
    private ProfileInvoicePresenter profileInvoicePresenter;

    /**
     * Contains handler instance for search view.
     */
    private Handler onQueryTextChangeHandler;

    /**
     * Contains current param tab position.
     */
    private Integer tabPositionParam;

    /**
     * Contains tab layout instance.
     */
    private TabLayout tabLayout;

    /**
     * Contains a value that shows if search view is open.
     */
    private boolean isSearchViewOpen;

    /**
     * Contains a value that shows if search view is just open.
     */
    private boolean isSearchViewJustOpen;

    /**
     * Contains a search value.
     */
    private String searchValue = "";

    /**
     * Contains a message error.
     */
    private Integer messageError;

    /**
     * Empty constructor for fragment.
     */
    public ProfileInvoiceFragment() {
        // Required empty public constructor
    }

    /**
     * Creates an instance with parameters.
     *
     * @return a fragment instance.
     */
    public static ProfileInvoiceFragment newInstance(TabLayout tabLayout, Integer tabPositionParam) {

        ProfileInvoiceFragment fragment = new ProfileInvoiceFragment();
        Bundle args = new Bundle();
        // The Integer is unboxed here, so tabPositionParam must not be null.
        args.putInt(ARG_TAB_POSITION, tabPositionParam);

        // The tab layout is held only as a field, not in the arguments. A fragment built through
        // the empty constructor has none, which is why later checks test it for null.
        fragment.setTabLayout(tabLayout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            tabPositionParam = getArguments().getInt(ARG_TAB_POSITION);
        }

        // Show menu options for fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invoice_profile, container, false);

        // Instantiate presenter.
        profileInvoicePresenter = new ProfileInvoicePresenterImpl(this);

        // Get list and coordinator layout.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        profileInvoiceLayout = view.findViewById(R.id.profileInvoiceLayout);
        profileInvoiceEmptyLayout = view.findViewById(R.id.profileInvoiceEmptyLayout);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        progressBarLayout = view.findViewById(R.id.progressBarLayout);

        // Configure recycler view sizing and caching.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Create a layout manager for recycler view.
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // Set default item animator.
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Create instance of adapter with data and set in recycler view.
        profileInvoiceAdapter = new ProfileInvoiceAdapter(getActivity(), profiles, profileInvoicePresenter, this, recyclerView, 15);
        recyclerView.setAdapter(profileInvoiceAdapter);

        // Add a divider between items.
        if (getActivity() != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        }

        // A listener must be set when swipe to refresh layout.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary);

        // Get a progress bar to set color.
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        // MULTIPLY tints the spinner drawable with the primary color and keeps its alpha.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);

        // Get enterprise id from session.
        enterpriseId = profileInvoicePresenter.getUserEnterpriseFromSession().getEnterprise().getEnterpriseId();

        // Load all profiles from enterprise.
        showProgress();
        // The first page is offset 0 with 15 rows, matching the page size given to the adapter.
        profileInvoicePresenter.getAllProfilesWithInvoiceByEnterpriseId(enterpriseId, searchValue, 0, 15);

        // Create instance for handler to get a query change.
        onQueryTextChangeHandler = new Handler();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        // Get a search view instance.
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint(getResources().getString(R.string.hint_search));

        // Set a default values to menu.
        searchMenuItem.setVisible(true);

        // Listeners for search view.
        searchView.setOnQueryTextListener(this);
        // Hiding the tabs while searching keeps the results tied to this fragment. Collapsing
        // restores them and clears the query, so refresh and paging go back to the full list.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            // When search view is open.
            @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        if (tabLayout != null) {
                            tabLayout.setVisibility(View.GONE);
                        }
                        isSearchViewJustOpen = true;
                        isSearchViewOpen = true;
                        return true;
                    }

            // When search view is closed.
            @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        if (tabLayout != null) {
                            tabLayout.setVisibility(View.VISIBLE);
                        }
                        isSearchViewJustOpen = false;
                        isSearchViewOpen = false;
                        searchValue = "";
                        return true;
                    }

                });

        // Call a super creation method.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void showProgress() {

        profileInvoiceLayout.setVisibility(View.GONE);
        profileInvoiceEmptyLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {

        progressBarLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showErrorMsg(final int messageError) {

        // Save a message error.
        this.messageError = messageError;

        // If a tab layout is initialized, a tab position must be the same that fragment tab position.
        //noinspection StatementWithEmptyBody
        if (tabLayout != null && tabLayout.getSelectedTabPosition() != tabPositionParam) {
        }
        // If the fragment is not attached to an activity, dialog will not show.
        else if (getActivity() == null) {
        }
        else {
            // On error the list stays visible if it has rows; otherwise the empty message is
            // shown.
            shouldShowEmptyLayout();

            // Instantiate builder for dialog.
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
            alertDialog.setMessage(getResources().getString(messageError));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            // Clearing the message only after it is acknowledged stops tabSelected
                            // from showing the same error again.
                            ProfileInvoiceFragment.this.messageError = null;
                        }
                    });

            // Shows dialog in interface if IsRemoving fragment property is false.
            if (!isRemoving()) {
                alertDialog.show();
            }
        }
    }

    @Override
    public void showSuccessMsg(final int messageSuccess) {

        // If the fragment is not attached to an activity, dialog will not show.
        if (getActivity() == null) {
        }
        else {
            // Instantiate builder for dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog alertDialog = builder.create();
            // The success dialog can only be closed with its button, not with back or an outside
            // touch. A dialog button dismisses the dialog even with an empty listener.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));
            alertDialog.setMessage(getResources().getString(messageSuccess));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    });

            // Shows dialog in interface if IsRemoving fragment property is false.
            if (!isRemoving()) {
                alertDialog.show();
            }
        }
    }

    @Override
    public void fillViewWithProfiles(Profile[] profilesDto) {

        // Clean alert error snack bar instance and message error.
        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;
        messageError = null;

        // A page is being appended. The last entry is the null placeholder added in onLoadMore,
        // and this branch expects profilesDto to be non-null.
        if (profileInvoiceAdapter.isLoading()) {

            // Notifying with the size after removal gives the old last index. For example, 16
            // entries become 15, and index 15 is reported removed.
            profiles.remove(profiles.size() - 1);
            profileInvoiceAdapter.notifyItemRemoved(profiles.size());

            profiles.addAll(Arrays.asList(profilesDto));
            profileInvoiceAdapter.notifyDataSetChanged();
            profileInvoiceAdapter.setLoading(false);
        }
        else if (profilesDto != null && profilesDto.length > 0) {

            profiles.clear();
            profiles.addAll(Arrays.asList(profilesDto));
            profileInvoiceAdapter.notifyDataSetChanged();

            hideEmptyLayout();
        }
        else {

            profiles.clear();
            profileInvoiceAdapter.notifyDataSetChanged();

            showEmptyLayout();
        }
    }

    @Override
    public void onNetworkConnectionError() {

        // A failed page load drops its placeholder, so a later first-page load replaces the rows.
        if (profileInvoiceAdapter.isLoading()) {
            profiles.remove(profiles.size() - 1);
            profileInvoiceAdapter.notifyItemRemoved(profiles.size());
            profileInvoiceAdapter.setLoading(false);
        }

        shouldShowEmptyLayout();

        // Shows message error if fragment is added to activity.
        if (getActivity() == null || !isAdded()) {
        }
        else {
            snackBarNetworkError = Snackbar.make(coordinatorLayout,
                    getResources().getString(R.string.network_error),
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(getResources().getString(R.string.network_connect), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Because a limit can be changes when set a new fill data, is necessary verify
                            // that a limit is higher.
                            int limit = 15;
                            // A retry reloads at least as many rows as are already shown, so
                            // loaded pages are not lost. With 40 items the limit becomes 40; below
                            // 16 items it stays 15.
                            if (mLayoutManager != null && mLayoutManager.getItemCount() > 15) {
                                limit = mLayoutManager.getItemCount();
                            }

                            // Load all profiles from enterprise.
                            showProgress();
                            // The snackbar is dropped so setUserVisibleHint will not show it again
                            // after the retry.
                            snackBarNetworkError.dismiss();
                            snackBarNetworkError = null;

                            profileInvoicePresenter.getAllProfilesWithInvoiceByEnterpriseId(enterpriseId, searchValue, 0, limit);
                        }
                    });

            // Snack bar network error is only shown in the fragment of the selected tab.
            if (tabLayout != null && tabLayout.getSelectedTabPosition() == tabPositionParam && !isRemoving()) {
                snackBarNetworkError.show();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Save a search value.
        searchValue = query;

        // The first callback after the search view expands only clears the flag, so opening search
        // does not run a query.
        if (!isSearchViewJustOpen) {
            showProgress();
            searchProfiles(query);
        }
        else {
            // Search view is not just open.
            isSearchViewJustOpen = false;
        }

        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {

        // Save a search value.
        searchValue = newText;

        if (!isSearchViewJustOpen) {
            // Handler for delay query text change.
            onQueryTextChangeHandler.removeCallbacksAndMessages(null);
            onQueryTextChangeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                    searchProfiles(newText);
                }
            }, Constants.QUERY_TEXT_CHANGE_DELAY_MILLIS);
        }
        else {
            // Search view is not just open.
            isSearchViewJustOpen = false;
        }

        return false;
    }

    @Override
    public void onRefresh() {

        // Reload profiles, using the search value while search view is open.
        if (isSearchViewOpen) {
            // Refresh while search has just opened only clears the flag, stops the refreshing
            // indicator and sends no request.
            if (isSearchViewJustOpen) {
                isSearchViewJustOpen = false;
                swipeRefreshLayout.setRefreshing(false);
            }
            else {
                searchProfiles(searchValue);
            }
        }
        else {
            // With search closed, searchValue was reset to empty on collapse, so this reloads the
            // first unfiltered page.
            profileInvoicePresenter.getAllProfilesWithInvoiceByEnterpriseId(enterpriseId, searchValue, 0, 15);
        }
    }

    public void setTabLayout(TabLayout tabLayout) {

        this.tabLayout = tabLayout;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Get a context in fragment.
     */
    @Override
    public Context getContext() {

        // Returns null while the fragment is detached.
        return getActivity();
    }

    /**
     * This method can be called when a fragment has been selected
     * or unselected in a tab.
     *
     * @param isVisibleToUser whether the fragment is visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // If fragment is visible, has a view and a network error is pending.
        if (isVisibleToUser && getView() != null && snackBarNetworkError != null && !isRemoving()) {
            snackBarNetworkError.show();
        }
    }

    /**
     * Shows empty layout message.
     */
    private void showEmptyLayout() {

        profileInvoiceLayout.setVisibility(View.GONE);
        profileInvoiceEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides empty layout message.
     */
    private void hideEmptyLayout() {

        profileInvoiceLayout.setVisibility(View.VISIBLE);
        profileInvoiceEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * Method that should be called when a tab has been selected.
     */
    public void tabSelected() {

        // Show a message error if exists.
        if (messageError != null) {
            showErrorMsg(messageError);
        }
    }

    @Override
    public void onLoadMore() {

        // Get a current item count as offset.
        int limit = profileInvoiceAdapter.getItemCount();

        // New loading should be added to list and update adapter.
        profiles.add(null);
        profileInvoiceAdapter.notifyItemInserted(profiles.size() - 1);

        // Load more profile items.
        profileInvoicePresenter.getAllProfilesWithInvoiceByEnterpriseId(enterpriseId, searchValue, limit,
                limit + 15);
    }

    private void shouldShowEmptyLayout() {

        // When rows exist the list is made visible, and the empty layout is left as it is.
        if (profileInvoiceAdapter.getItemCount() <= 0) {
            showEmptyLayout();
        }
        else {
            profileInvoiceLayout.setVisibility(View.VISIBLE);
        }
    }

    private void searchProfiles(String query) {

        profileInvoicePresenter.getAllProfilesWithInvoiceByEnterpriseId(enterpriseId, query, 0, 15);
    }
}
