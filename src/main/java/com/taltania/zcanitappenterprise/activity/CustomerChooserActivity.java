/*
 * Lets the user pick one customer of the session user's enterprise from a paged, name-sorted list
 * and hands that customer's profile back to the calling activity. onCreate sets up the list,
 * adapter and presenter, then asks the presenter for the first page. The presenter answers through
 * the CustomerChooserView callbacks: fillViewWithCustomerProfiles, onNetworkConnectionError,
 * showErrorMsg and onGetCustomerProfileSuccess. The customerProfiles list is given to the adapter
 * at construction and changed in place, with an adapter notify call after each change. While
 * another page loads, the list ends in a null placeholder row, which the data and error callbacks
 * remove first.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.adapter.CustomerChooserAdapter;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.Street;
import com.taltania.zcanitappenterprise.presenter.CustomerChooserPresenter;
import com.taltania.zcanitappenterprise.presenter.CustomerChooserPresenterImpl;
import com.taltania.zcanitappenterprise.utils.Constants;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerChooserActivity extends AppCompatActivity implements CustomerChooserView,
        SwipeRefreshLayout.OnRefreshListener, CustomerChooserAdapter.CustomerChooserAdapterListener{

    private CustomerChooserPresenter customerChooserPresenter;
    private CustomerChooserAdapter customerChooserAdapter;
    private CoordinatorLayout customerProfileLayout, customerProfileEmptyLayout;
    private LinearLayout progressBarLayout;
    /**
     * Read once in onCreate from the session user, then reused for the first load, retries,
     * refreshes and further pages.
     */
    private Integer enterpriseId;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * May end with a null placeholder while a page is loading, so code that walks the list must
     * allow null entries.
     */
    private List<Customer> customerProfiles = new ArrayList<>();
    /**
     * Non-null only while the indefinite network-error snackbar is up; it is dismissed and cleared
     * when data arrives or retry is tapped.
     */
    private Snackbar snackBarNetworkError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_chooser);

        // Built before the adapter because the adapter takes the presenter as an argument.
        customerChooserPresenter = new CustomerChooserPresenterImpl(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        customerProfileLayout = findViewById(R.id.customerProfileLayout);
        customerProfileEmptyLayout = findViewById(R.id.customerProfileEmptyLayout);
        progressBarLayout = findViewById(R.id.progressBarLayout);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The final 15 is the same number used as the first page's bound below.
        customerChooserAdapter = new CustomerChooserAdapter(getContext() , customerProfiles,
                customerChooserPresenter, this, recyclerView,
                15);

        recyclerView.setAdapter(customerChooserAdapter);

        if(getContext() != null){
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        // Tints the indeterminate spinner with the primary color by multiplying it.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY );
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary);

        // Get the enterprise of the session user
        enterpriseId = customerChooserPresenter.getUserFromSession().getEnterprise().getEnterpriseId();
        // Hides both the list and empty layouts until the first callback decides which one to
        // show.
        showProgress();
        // First page: position 0 with a bound of 15.
        customerChooserPresenter.getAllCustomerProfilesByEnterpriseId(enterpriseId, 0, 15);

        FirebaseAnalyticsUtils.logEvent(getContext(), "customer_section_open", null);
    }

    /**
     * Does not touch the swipe-refresh spinner; the results or error callbacks are what make a
     * layout visible again.
     */
    @Override
    public void showProgress() {
        customerProfileLayout.setVisibility(View.GONE);
        customerProfileEmptyLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Also stops the swipe-refresh spinner, so one call ends both a first load and a
     * pull-to-refresh.
     */
    @Override
    public void hideProgress() {
        progressBarLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The message is a string resource id. The empty-or-list layout is chosen first so the screen
     * is not left blank after showProgress hid both.
     */
    @Override
    public void showErrorMsg(int message) {
        if(getContext() == null){
            return;
        }
        shouldShowEmptyLayout();
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(message));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                alertDialog.dismiss(); }
        });
        // Skips the dialog when the activity is finishing, so no window is attached to an activity
        // that is going away.
        if(!isFinishing()){
            alertDialog.show();
        }
    }

    /**
     * The adapter's loading flag picks the mode. If it is set, the page is appended to the list.
     * If not, the list is replaced. Example: 15 rows plus a placeholder make 16; the row at index
     * 15 is removed, 15 new customers bring it to 30, and all 30 are re-sorted.
     */
    @Override
    public void fillViewWithCustomerProfiles(Customer[] customers) {
        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;
        if(customerChooserAdapter.isLoading()){
            // Remove the loading item
            customerProfiles.remove(customerProfiles.size()-1);
            // After removal the size equals the index the placeholder had.
            customerChooserAdapter.notifyItemRemoved(customerProfiles.size());

            // Add the returned items to the list
            customerProfiles.addAll(Arrays.asList(customers));

            // Sort the list
            sortCustomersList();

            // Tell the adapter that we have updated the data
            customerChooserAdapter.notifyDataSetChanged();
            // Cleared only after the new rows are in, so the adapter can ask for another page.
            customerChooserAdapter.setLoading(false);
        }else{
            // Both a null array and an empty array fall to the else branch, which clears the list
            // and shows the empty layout.
            if(customers != null && customers.length > 0){
                customerProfiles.clear();

                // Fill the data to the list
                customerProfiles.addAll(Arrays.asList(customers));

                // Sort the list
                sortCustomersList();

                // Tell the adapter that we have data
                customerChooserAdapter.notifyDataSetChanged();

                // Hide the empty layout to show the data
                hideEmptyLayout();
            }else{
                customerProfiles.clear();
                customerChooserAdapter.notifyDataSetChanged();
                showEmptyLayout();
            }
        }
    }

    @Override
    public void onItemClickListener(Customer customerProfile) {
        // Only the id is passed on; the full record comes back in onGetCustomerProfileSuccess.
        customerChooserPresenter.getCustomerProfileById(customerProfile.getCustomerId());
    }

    @Override
    public void onGetCustomerProfileSuccess(Customer customerProfile) {
        Intent intent = new Intent();

        // A temporary profile gets a Profile built from the customer's own fields. Any other
        // profile returns the linked app profile unchanged. Both go out under the "profile" extra.
        if(customerProfile.getUserAppProfile().getProfileId()
                .equals(Constants.USER_APP_PROFILE_TEMPORARY_ID)){
            Profile profile = new Profile();

            profile.setName(customerProfile.getName());
            profile.setRfc(customerProfile.getRfc());
            profile.setEmail(customerProfile.getEmail());
            profile.setPhone(customerProfile.getPhone());

            // Country, state and municipality come from the customer's neighborhood, not from the
            // street.
            profile.setCountry(customerProfile.getNeighborhood().getCountry());
            profile.setState(customerProfile.getNeighborhood().getState());
            profile.setMunicipality(customerProfile.getNeighborhood().getMunicipality());

            // A fresh Neighborhood copies only the name, id and zip code.
            Neighborhood neighborhood = new Neighborhood();
            neighborhood.setName(customerProfile.getNeighborhood().getName());
            neighborhood.setNeighborId(customerProfile.getNeighborhood().getNeighborId());
            neighborhood.setZipCode(customerProfile.getNeighborhood().getZipCode());

            profile.setNeighborhood(neighborhood);

            // The street reuses the profile's location fields, so the street and the profile agree
            // on place.
            Street street = new Street();
            street.setName(customerProfile.getStreet().getName());
            street.setCountry(profile.getCountry());
            street.setMunicipality(profile.getMunicipality());
            street.setState(profile.getState());
            street.setNeighborhood(profile.getNeighborhood());

            profile.setStreet(street);

            profile.setNumIn(customerProfile.getNumIn());
            profile.setNumOut(customerProfile.getNumOut());

            // putExtra with a custom type compiles only if Profile is Parcelable or Serializable.
            intent.putExtra("profile", profile);
        }else{
            intent.putExtra("profile", customerProfile.getUserAppProfile());
        }

        // The result reaches the caller's onActivityResult once finish() closes this screen.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onNetworkConnectionError() {
        // Drops a pending placeholder so a failed page load leaves no spinner row and allows a
        // later load.
        if(customerChooserAdapter.isLoading()){
            // Remove the loading item
            customerProfiles.remove(customerProfiles.size()-1);
            customerChooserAdapter.notifyItemRemoved(customerProfiles.size());
            customerChooserAdapter.setLoading(false);
        }
        shouldShowEmptyLayout();
        // The snackbar is attached to the layout that is visible: the list if any rows remain,
        // otherwise the empty view.
        snackBarNetworkError = Snackbar
                .make(customerChooserAdapter.getItemCount() > 0 ? customerProfileLayout : customerProfileEmptyLayout,
                        getResources().getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.network_connect), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Retry reloads from position 0 everything shown so far. For example, 45
                        // loaded rows give a bound of 45, while fewer than 15 still ask for 15.
                        int pageSize = (mLayoutManager != null && mLayoutManager.getItemCount() > 15) ? mLayoutManager.getItemCount() : 15;
                        showProgress();
                        snackBarNetworkError.dismiss();
                        snackBarNetworkError = null;
                        customerChooserPresenter.getAllCustomerProfilesByEnterpriseId(enterpriseId, 0, pageSize);
                    }
                });
        // Same finishing guard as the error dialog.
        if(!isFinishing())
            snackBarNetworkError.show();
    }

    @Override
    public void onRefresh() {
        // Uses the presenter's separate refresh call with a bound of 15; the spinner is stopped
        // through hideProgress.
        customerChooserPresenter.getAllCustomerProfilesByEnterpriseIdRefresh(enterpriseId, 15);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * The toolbar's up arrow behaves like back. Every item reports itself as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                backAction();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        backAction();
    }

    /**
     * Cancels without data, so the caller gets no profile.
     */
    private void backAction(){
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The row count before the placeholder is added becomes the start. For example, 15 rows lead
     * to a request for 15 through 30.
     */
    @Override
    public void onLoadMore() {
        int current_page = customerChooserAdapter.getItemCount();

        // Add the loading item
        customerProfiles.add(null);
        customerChooserAdapter.notifyItemInserted(customerProfiles.size() - 1);

        // Load the data
        customerChooserPresenter.getAllCustomerProfilesByEnterpriseId(enterpriseId, current_page, current_page+15);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void showEmptyLayout(){
        customerProfileLayout.setVisibility(View.GONE);
        customerProfileEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyLayout(){
        customerProfileLayout.setVisibility(View.VISIBLE);
        customerProfileEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * Only shows the empty layout when there are no rows; otherwise it shows the list and leaves
     * the empty layout's visibility as it is.
     */
    private void shouldShowEmptyLayout(){
        if(customerChooserAdapter.getItemCount() <= 0){
            showEmptyLayout();
        }else{
            customerProfileLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts without regard to case by display name. A temporary profile uses the customer's name,
     * then its RFC. Other profiles use the app profile's name, then its RFC. Blank values fall
     * through, so null or nameless entries compare as "" and sort first. For example, "beta", null
     * and "Alpha" sort as null, "Alpha", "beta".
     */
    private void sortCustomersList(){
        Collections.sort(customerProfiles, new Comparator<Customer>() {
            @Override
            public int compare(Customer customer1, Customer customer2) {
                String customerName1 = "";
                String customerName2 = "";
                if(customer1 != null){
                    if(Constants.USER_APP_PROFILE_TEMPORARY_ID.equals(customer1.getUserAppProfile().getProfileId())){
                        if(customer1.getName() != null && !customer1.getName().trim().isEmpty()){
                            customerName1 = customer1.getName();
                        }else if(customer1.getRfc() != null && !customer1.getRfc().trim().isEmpty()){
                            customerName1 = customer1.getRfc();
                        }
                    }else{
                        if(customer1.getUserAppProfile().getName() != null && !customer1.getUserAppProfile().getName().trim().isEmpty()){
                            customerName1 = customer1.getUserAppProfile().getName();
                        }else if(customer1.getUserAppProfile().getRfc() != null && !customer1.getUserAppProfile().getRfc().trim().isEmpty()){
                            customerName1 = customer1.getUserAppProfile().getRfc();
                        }
                    }
                }
                if(customer2 != null){
                    if(Constants.USER_APP_PROFILE_TEMPORARY_ID.equals(customer2.getUserAppProfile().getProfileId())){
                        if(customer2.getName() != null && !customer2.getName().trim().isEmpty()){
                            customerName2 = customer2.getName();
                        }else if(customer2.getRfc() != null && !customer2.getRfc().trim().isEmpty()){
                            customerName2 = customer2.getRfc();
                        }
                    }else{
                        if(customer2.getUserAppProfile().getName() != null && !customer2.getUserAppProfile().getName().trim().isEmpty()){
                            customerName2 = customer2.getUserAppProfile().getName();
                        }else if(customer2.getUserAppProfile().getRfc() != null && !customer2.getUserAppProfile().getRfc().trim().isEmpty()){
                            customerName2 = customer2.getUserAppProfile().getRfc();
                        }
                    }
                }

                // toLowerCase uses the device's default locale, so the order can vary with locale.
                return customerName1.toLowerCase().compareTo(customerName2.toLowerCase());
            }
        });
    }

    /**
     * Returns this activity, which lets the CustomerChooserView interface supply a Context.
     */
    public Context getContext(){
        return CustomerChooserActivity.this;
    }
}
