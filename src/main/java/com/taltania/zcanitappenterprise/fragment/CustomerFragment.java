/*
 * Shows an enterprise's customers in a paged, sorted list, and lets the user create, open, edit,
 * delete or invoice them. The fragment is the view for a CustomerPresenterImpl. It asks the
 * presenter for pages and deletions. It receives data and failures through
 * fillViewWithCustomerProfiles, onNetworkConnectionError, showErrorMsg and the progress methods.
 * The customerProfiles list is handed to CustomerAdapter, and changes to it here are followed by a
 * notify call, most after a re-sort. A long press opens an action mode over a one-customer
 * selection, and results from the create, detail and edit screens return through onActivityResult
 * to patch the list in place.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.activity.DetailCustomerActivity;
import com.taltania.zcanitappenterprise.activity.EditCustomerActivity;
import com.taltania.zcanitappenterprise.activity.MainActivity;
import com.taltania.zcanitappenterprise.activity.ManualCreateCustomerActivity;
import com.taltania.zcanitappenterprise.activity.ProductCartActivity;
import com.taltania.zcanitappenterprise.activity.ScannerCreateCustomerActivity;
import com.taltania.zcanitappenterprise.adapter.CustomerAdapter;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.Street;
import com.taltania.zcanitappenterprise.presenter.CustomerPresenter;
import com.taltania.zcanitappenterprise.presenter.CustomerPresenterImpl;
import com.taltania.zcanitappenterprise.utils.Constants;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the presenter's CustomerView, the pull-to-refresh listener, and the adapter's listener
 * for taps, long presses, load-more and delete requests. The host activity must be a MainActivity,
 * because onCreateView casts it to one so the action mode can start.
 */
public class CustomerFragment extends Fragment implements CustomerView,
        SwipeRefreshLayout.OnRefreshListener,
        CustomerAdapter.CustomerAdapterListener {

    /**
     * Intent extra keys for the detail and edit screens; CUSTOMER_PROFILE_ID_PARAM also reads a
     * deleted id back from the detail screen's result.
     */
    public static final String CUSTOMER_PARAM = "customer";
    public static final String CUSTOMER_PROFILE_ID_PARAM = "customerProfileId";

    /**
     * Request codes that let onActivityResult tell which screen is returning; CAMERA_REQUEST_CODE
     * instead ties the permission prompt to onRequestPermissionsResult.
     */
    private static final int CREATE_CUSTOMER_PROFILE_REQ = 1;
    private static final int DETAIL_CUSTOMER_PROFILE_REQ = 2;
    private static final int EDIT_CUSTOMER_REQ = 3;
    private static final int CAMERA_REQUEST_CODE = 100;

    /**
     * Modal dialog for blocking operations, separate from progressBarLayout, the inline spinner
     * shown while the list loads.
     */
    private ProgressDialog progressDialog;
    private CoordinatorLayout customerProfileLayout;
    private CoordinatorLayout customerProfileEmptyLayout;
    private LinearLayout progressBarLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept so the network retry action can read how many rows are already loaded.
     */
    private LinearLayoutManager mLayoutManager;

    private CustomerPresenter customerProfilePresenter;
    private CustomerAdapter customerProfileAdapter;
    /**
     * Backing list for the adapter. During a page load its last element is a null placeholder row
     * added by onLoadMore, removed again when the page or a network error arrives.
     */
    private List<Customer> customerProfiles = new ArrayList<>();

    /**
     * Non-null only while a network error is pending; each successful load or deletion dismisses
     * and clears it.
     */
    private Snackbar snackBarNetworkError;
    private Integer enterpriseId;

    private Customer customer;

    /**
     * actionMode is null whenever no selection bar is open, multiSelect sends taps to selection
     * instead of detail, and selectedItems maps customer id to customer, holding at most one entry
     * because multiSelect replaces it on each new pick.
     */
    private ActionMode actionMode;
    private ActionMode.Callback actionModeCallBack;
    private boolean multiSelect = false;
    private Map<Integer, Customer> selectedItems = new HashMap<>();
    /**
     * Captured in onCreateActionMode so multiSelect can show or hide it according to the selected
     * customer.
     */
    private MenuItem editCustomerItem;

    private AppCompatActivity parentActivity;
    /**
     * Both are fixed in onCreateView and passed as extras to ProductCartActivity; viewType also
     * picks the branch in startProductCartActivity.
     */
    private int processType;
    private int viewType;

    /**
     * Creates the fragment with no arguments; all setup happens in onCreateView.
     */
    public static CustomerFragment newInstance() {
        CustomerFragment fragment = new CustomerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View viewProd = inflater.inflate(R.layout.fragment_customer, container, false);
        // The presenter must exist before the session lookup and the first load further down,
        // since both go through it.
        customerProfilePresenter =
                new CustomerPresenterImpl(this);

        processType = 2;
        viewType = 0;


        // Neither back nor an outside touch cancels it, so it stays until hideProgressDialog
        // dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        RecyclerView mRecyclerView = viewProd.findViewById(R.id.recyclerView);
        customerProfileLayout = viewProd.findViewById(R.id.customerProfileLayout);
        customerProfileEmptyLayout = viewProd.findViewById(R.id.customerProfileEmptyLayout);
        progressBarLayout = viewProd.findViewById(R.id.progressBarLayout);
        swipeRefreshLayout = viewProd.findViewById(R.id.swipeRefreshLayout);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the same list instance this fragment fills, the presenter, this
        // fragment as listener, the recycler view, and 15, the same page size the loads here
        // request.
        customerProfileAdapter = new CustomerAdapter(getContext(), customerProfiles,
                customerProfilePresenter, this, mRecyclerView, 15);
        mRecyclerView.setAdapter(customerProfileAdapter);
        if (getActivity() != null) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }

        swipeRefreshLayout = viewProd.findViewById(R.id.swipeRefreshLayout);
        ProgressBar progressBar = viewProd.findViewById(R.id.progressBar);
        // Tints the inline spinner with the app's primary color.
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.primary),
                PorterDuff.Mode.MULTIPLY);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary);

        // The session user and its enterprise must both be present; a null either way throws here,
        // before any load starts.
        enterpriseId = customerProfilePresenter.getUserFromSession().getEnterprise().getEnterpriseId();

        FloatingActionButton fabScan = viewProd.findViewById(R.id.fabScanCustomerProfile);
        // The scan button over the list and the one on the empty layout share one path. The
        // scanner opens at once only if the camera is already granted. Otherwise
        // checkCameraPermission asks, and onRequestPermissionsResult opens the scanner after a
        // grant.
        fabScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (checkCameraPermission()) {
                    startScannerCreateCustomerProfileActivity();
                }
            }
        });
        FloatingActionButton fabScanEmpty = viewProd.findViewById(R.id.fabScanCustomerProfileEmpty);
        fabScanEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (checkCameraPermission()) {
                    startScannerCreateCustomerProfileActivity();
                }
            }
        });

        // The manual-create buttons need no permission and open the form straight away.
        FloatingActionButton fabManual = viewProd.findViewById(R.id.fabManualCustomerProfile);
        fabManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startManualCreateCustomerProfileActivity();
            }
        });
        FloatingActionButton fabManualEmpty = viewProd.findViewById(R.id.fabManualCustomerProfileEmpty);
        fabManualEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startManualCreateCustomerProfileActivity();
            }
        });

        // Callback for the selection bar opened by a long press; each loop below runs at most
        // once, since selectedItems never holds more than one customer.
        actionModeCallBack =new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_customer_list_action_mode, menu);
                editCustomerItem = menu.findItem(R.id.action_edit_customer);
                return true;
            }

            // Returning false tells the framework nothing was changed here; the edit item's
            // visibility is set from multiSelect instead.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean
            onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId())
                {
                    // Stores the customer in the field and opens the edit screen. The bar stays
                    // open until the edit result arrives and onActivityResult closes it.
                    case R.id.action_edit_customer:
                        for (Map.Entry<Integer, Customer> entry : selectedItems.entrySet())
                        {
                            customer = entry.getValue();
                            startEditCustomerActivity(customer);
                        }
                        break;
                    // Only shows the confirmation dialog; the list changes later, in
                    // onDeleteCustomerProfileSuccess.
                    case R.id.action_delete_customer:
                        for (Map.Entry<Integer, Customer> entry : selectedItems.entrySet())
                        {
                            onDeleteCustomerProfileLongClick(entry.getValue().getCustomerId());
                        }
                        break;
                    // Invoicing needs a Profile. If the linked profile carries the temporary id, a
                    // new Profile is built from the customer's own fields; otherwise the linked
                    // profile is passed as is.
                    case R.id.action_create_invoice:
                        for (Map.Entry<Integer, Customer> entry : selectedItems.entrySet())
                        {
                            Customer customerToInvoice = entry.getValue();
                            Profile profile = entry.getValue().getUserAppProfile();

                            if (Constants.USER_APP_PROFILE_TEMPORARY_ID.equals(profile.getProfileId()))
                            {
                                Profile profileTemp = new Profile();

                                profileTemp.setName(customerToInvoice.getName());
                                profileTemp.setRfc(customerToInvoice.getRfc());
                                profileTemp.setEmail(customerToInvoice.getEmail());
                                profileTemp.setPhone(customerToInvoice.getPhone());

                                // The address is copied only when the neighborhood exists and has
                                // a non-empty zip code. With no neighborhood or a null or empty
                                // zip, the built profile carries just name, RFC, email and phone.
                                if (customerToInvoice.getNeighborhood() != null &&
                                        customerToInvoice.getNeighborhood().getZipCode() != null &&
                                        !customerToInvoice.getNeighborhood().getZipCode().isEmpty())
                                {
                                    profileTemp.setCountry(customerToInvoice.getNeighborhood().getCountry());
                                    profileTemp.setState(customerToInvoice.getNeighborhood().getState());
                                    profileTemp.setMunicipality(customerToInvoice.getNeighborhood().getMunicipality());

                                    // A fresh Neighborhood that carries only name, id and zip, not
                                    // the customer's own object.
                                    Neighborhood neighborhood = new Neighborhood();

                                    neighborhood.setName(customerToInvoice.getNeighborhood().getName());
                                    neighborhood.setNeighborId(customerToInvoice.getNeighborhood().getNeighborId());
                                    neighborhood.setZipCode(customerToInvoice.getNeighborhood().getZipCode());

                                    profileTemp.setNeighborhood(neighborhood);

                                    // The street takes its name from the customer, and its
                                    // country, state, municipality and neighborhood from the
                                    // profile just filled. Once the zip check passes, getStreet()
                                    // must be non-null.
                                    Street street = new Street();
                                    street.setName(customerToInvoice.getStreet().getName());
                                    street.setCountry(profileTemp.getCountry());
                                    street.setMunicipality(profileTemp.getMunicipality());
                                    street.setState(profileTemp.getState());
                                    street.setNeighborhood(profileTemp.getNeighborhood());

                                    profileTemp.setStreet(street);
                                    profileTemp.setNumIn(customerToInvoice.getNumIn());
                                    profileTemp.setNumOut(customerToInvoice.getNumOut());
                                }

                                // The built profile is used even when its address part was left
                                // empty.
                                startProductCartActivity(profileTemp);
                            }
                            else
                            {
                                startProductCartActivity(profile);
                            }
                        }
                        break;
                }

                return false;
            }
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                clearActionModeValues();
            }
        };


        // The cast throws for any other host; the reference is used to start the support action
        // mode.
        parentActivity = (MainActivity)getActivity();
        // Loads the first page with arguments 0 and 15. The inline spinner hides both layouts
        // until fillViewWithCustomerProfiles or an error callback makes one visible again.
        showProgress();
        customerProfilePresenter.getAllCustomerProfilesByEnterpriseId(enterpriseId,
                0, 15);

        // Records that the customer section was opened, with no event parameters.
        FirebaseAnalyticsUtils.logEvent(getContext(), "customer_section_open", null);

        return viewProd;
    }

    @Override
    public void showProgress() {
        customerProfileLayout.setVisibility(View.GONE);
        customerProfileEmptyLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBarLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showProgressDialog(int messageResId) {
        if (!isRemoving()) {
            progressDialog.setMessage(getResources().getString(messageResId));
            progressDialog.show();
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.primary),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && getActivity() != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMsg(int errorMsgId) {
        if (getActivity() == null)
        {
            return;
        }

        shouldShowEmptyLayout();

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(errorMsgId));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    /**
     * Returns true only when the camera is already granted. If it is not, the method starts the
     * permission request and returns false, and the scanner opens later from
     * onRequestPermissionsResult. With no activity it returns false and asks nothing.
     */
    private boolean checkCameraPermission()
    {
        /*Check if we've permission for this information*/
        if (getActivity() == null)
        {
            return false;
        }

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            String[] permissions = {Manifest.permission.CAMERA};
            requestPermissions(permissions, CAMERA_REQUEST_CODE);
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0)
        {
            switch (requestCode)
            {
                case CAMERA_REQUEST_CODE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        startScannerCreateCustomerProfileActivity();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void fillViewWithCustomerProfiles(List<Customer> customerProfiles) {
        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;

        if (customerProfileAdapter.isLoading())
        {
            // Remove null from list and add new elements to the list and notify data set changed
            this.customerProfiles.remove(this.customerProfiles.size() - 1);
            // After the removal the size equals the placeholder's old index. With 30 rows plus the
            // placeholder, the size goes from 31 to 30, and row 30 is reported removed.
            customerProfileAdapter.notifyItemRemoved(this.customerProfiles.size());
            this.customerProfiles.addAll(customerProfiles);
            // Old and new rows are sorted together, so appended rows can land anywhere; that is
            // why a full notifyDataSetChanged follows rather than an insert range.
            sortCustomersList();
            customerProfileAdapter.notifyDataSetChanged();
            // Clearing the flag ends the append path; the next result takes the replace branch
            // unless loading is set again.
            customerProfileAdapter.setLoading(false);
        }
        else if (customerProfiles != null && customerProfiles.size() > 0)
        {
            this.customerProfiles.clear();
            this.customerProfiles.addAll(customerProfiles);
            sortCustomersList();
            customerProfileAdapter.notifyDataSetChanged();
            hideEmptyLayout();
        }
        else
        {
            this.customerProfiles.clear();
            customerProfileAdapter.notifyDataSetChanged();
            showEmptyLayout();
        }
    }

    @Override
    public void onDeleteCustomerProfileLongClick(final int customerProfileId) {
        if (getActivity() == null)
        {
            return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(getResources().getString(R.string.delete_customer_profile_alert_message));
        alertDialog.setTitle(R.string.delete_customer_profile_alert_title);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.delete_customer_profile_alert_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerProfilePresenter.deleteCustomerProfile(customerProfileId);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    @Override
    public void onDeleteCustomerProfileSuccess(Integer customerProfileId) {
        closeActionMode();
        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;

        for (int i = 0; i < customerProfiles.size(); i++)
        {
            if (customerProfiles.get(i).getCustomerId().equals(customerProfileId))
            {
                customerProfiles.remove(i);
                break;
            }
        }

        customerProfileAdapter.notifyDataSetChanged();

        if (customerProfiles.size() <= 0)
        {
            showEmptyLayout();
        }
    }

    @Override
    public void onDetailCustomerProfileClick(Customer customer) {
        Intent detailIntent = new Intent(getContext(), DetailCustomerActivity.class);
        detailIntent.putExtra(CUSTOMER_PARAM, customer);
        detailIntent.putExtra(CUSTOMER_PROFILE_ID_PARAM, customer.getCustomerId());
        startActivityForResult(detailIntent, DETAIL_CUSTOMER_PROFILE_REQ);
    }

    @Override
    public void onItemClickListener(Customer customer) {
        if (multiSelect)
        {
            multiSelect(customer);
        }
        else
        {
            onDetailCustomerProfileClick(customer);
        }
    }

    @Override
    public void onItemLongClickListener(Customer customer) {
        if (!multiSelect)
        {
            selectedItems.clear();
            multiSelect = true;

            if (actionMode == null) {
                actionMode = parentActivity.startSupportActionMode(actionModeCallBack);
            }
        }

        multiSelect(customer);
    }

    @Override
    public void onNetworkConnectionError() {
        // A failed page request drops its loading row, so a later reload replaces the list.
        if (customerProfileAdapter.isLoading())
        {
            customerProfiles.remove(customerProfiles.size() - 1);
            customerProfileAdapter.notifyItemRemoved(customerProfiles.size());
            customerProfileAdapter.setLoading(false);
        }

        // Shows the empty layout if no rows remain, otherwise reveals the list, undoing the hidden
        // state left by showProgress.
        shouldShowEmptyLayout();

        if (getActivity() == null || !isAdded())
        {
            return;
        }

        // The snackbar is anchored to the visible layout and stays until the user retries. The
        // reference is kept so it can be shown again when the page becomes visible.
        snackBarNetworkError =  Snackbar.make(customerProfileEmptyLayout.getVisibility() == View.VISIBLE ? customerProfileEmptyLayout : customerProfileLayout,
                getResources().getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.network_connect), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry reloads from the start with a limit of 15, or of the number of
                        // rows already shown if that is larger. With 40 rows loaded it asks for 0
                        // and 40, so the list keeps its length after reloading.
                        int maxLimit = 15;

                        if (mLayoutManager != null && mLayoutManager.getItemCount() > maxLimit)
                        {
                            maxLimit = mLayoutManager.getItemCount();
                        }

                        // The reference is cleared before the request, so a new failure can create
                        // its own snackbar.
                        showProgress();
                        snackBarNetworkError.dismiss();
                        snackBarNetworkError = null;
                        customerProfilePresenter.getAllCustomerProfilesByEnterpriseId(enterpriseId,
                                0, maxLimit);
                    }
                });

        if (!isRemoving()) {
            snackBarNetworkError.show();
        }
    }

    @Override
    public void onRefresh() {
        customerProfilePresenter.getAllCustomerProfilesByEnterpriseIdRefresh(enterpriseId, 15);
    }

    private void startScannerCreateCustomerProfileActivity()
    {
        Intent createProfileIntent = new Intent(getActivity(), ScannerCreateCustomerActivity.class);
        startActivityForResult(createProfileIntent, CREATE_CUSTOMER_PROFILE_REQ);
    }

    private void startManualCreateCustomerProfileActivity()
    {
        Intent createProfileIntent = new Intent(getActivity(), ManualCreateCustomerActivity.class);
        startActivityForResult(createProfileIntent, CREATE_CUSTOMER_PROFILE_REQ);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK)
        {
            // The created customer is appended, the list re-sorted, and the list layout shown in
            // place of the empty one.
            if (requestCode == CREATE_CUSTOMER_PROFILE_REQ && data.getExtras() != null)
            {
                Customer customer =
                        (Customer) data.getExtras().getSerializable("CUSTOMER_RESULT");

                if (customer != null) {
                    customerProfiles.add(customer);
                    sortCustomersList();
                    customerProfileAdapter.notifyDataSetChanged();
                    customerProfileLayout.setVisibility(View.VISIBLE);
                    customerProfileEmptyLayout.setVisibility(View.GONE);
                }
            }
            else if (requestCode == DETAIL_CUSTOMER_PROFILE_REQ && data.getExtras() != null)
            {
                Customer customerUpd =
                        (Customer) data.getExtras().getSerializable("CUSTOMER_RESULT");

                if (customerUpd != null) {
                    // The first row with the same id is replaced. A missing id leaves the rows
                    // unchanged, though the list is still re-sorted and the adapter is still told
                    // which id was updated.
                    Integer customerId = customerUpd.getCustomerId();

                    for (int i = 0; i < customerProfiles.size(); i++)
                    {
                        if (customerProfiles.get(i).getCustomerId().equals(customerId))
                        {
                            customerProfiles.set(i, customerUpd);
                            break;
                        }
                    }

                    sortCustomersList();
                    customerProfileAdapter.setCustomerUpdatedId(customerId);
                    customerProfileAdapter.notifyDataSetChanged();
                }
            }
            else if (requestCode == EDIT_CUSTOMER_REQ && data.getExtras() != null)
            {
                // Same replacement as the detail branch, but it also stores the result in the
                // customer field and closes the selection bar that started the edit.
                customer = (Customer) data.getExtras().getSerializable("CUSTOMER_RESULT");

                if (customer != null) {
                    Integer customerId = customer.getCustomerId();

                    for (int i = 0; i < customerProfiles.size(); i++)
                    {
                        if (customerProfiles.get(i).getCustomerId().equals(customerId))
                        {
                            customerProfiles.set(i, customer);
                            break;
                        }
                    }

                    sortCustomersList();
                    customerProfileAdapter.setCustomerUpdatedId(customerId);
                    customerProfileAdapter.notifyDataSetChanged();

                    closeActionMode();
                }
            }
        }
        else if (resultCode == 1)
        {
            // The detail screen reports a deleted customer with result code 1
            if (requestCode == DETAIL_CUSTOMER_PROFILE_REQ && data.getExtras() != null)
            {
                // The deleted id arrives as a Serializable Integer. The first matching row is
                // removed, and an emptied list switches to the empty layout.
                Integer customerProfileId =
                        (Integer) data.getExtras().getSerializable(CUSTOMER_PROFILE_ID_PARAM);
                if (customerProfileId != null)
                {
                    for (int i = 0; i < customerProfiles.size(); i++)
                    {
                        if (customerProfiles.get(i).getCustomerId().equals(customerProfileId))
                        {
                            customerProfiles.remove(i);
                            break;
                        }
                    }

                    customerProfileAdapter.notifyDataSetChanged();

                    if (customerProfiles.size() <= 0)
                    {
                        customerProfileLayout.setVisibility(View.GONE);
                        customerProfileEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (getView() != null && snackBarNetworkError != null && !isRemoving()) {
                snackBarNetworkError.show();
            }
        }
    }

    @Override
    public void onLoadMore() {
        int allCurrentLoad = customerProfileAdapter.getItemCount();
        customerProfiles.add(null);
        customerProfileAdapter.notifyItemInserted(customerProfiles.size() - 1);
        customerProfilePresenter.getAllCustomerProfilesByEnterpriseId(enterpriseId,
                allCurrentLoad, allCurrentLoad + 15);
    }

    private void multiSelect(Customer customer)
    {
        if (customer != null)
        {
            if (editCustomerItem != null) {
                if (customer.getUserAppProfile().getProfileId().
                        equals(Constants.USER_APP_PROFILE_TEMPORARY_ID)) {
                    editCustomerItem.setVisible(true);
                } else {
                    editCustomerItem.setVisible(false);
                }
            }

            if (actionMode != null)
            {
                if (!selectedItems.containsKey(customer.getCustomerId()))
                {
                    selectedItems.clear();
                    selectedItems.put(customer.getCustomerId(), customer);
                }

                customerProfileAdapter.setSelectedItems(selectedItems);
            }
        }
    }

    private void startEditCustomerActivity(Customer customer)
    {
        // The customer is sent as a Serializable under CUSTOMER_PARAM, and the result returns
        // under EDIT_CUSTOMER_REQ.
        Intent editIntent = new Intent(getContext(), EditCustomerActivity.class);
        Bundle extra = new Bundle();
        extra.putSerializable(CUSTOMER_PARAM, customer);
        editIntent.putExtras(extra);
        startActivityForResult(editIntent, EDIT_CUSTOMER_REQ);
    }

    private void closeActionMode()
    {
        if (actionMode != null) {
            actionMode.finish();
        }

        clearActionModeValues();
    }

    private void clearActionModeValues()
    {
        actionMode = null;
        multiSelect = false;
        selectedItems.clear();
        customerProfileAdapter.setSelectedItems(selectedItems);
    }

    private void startProductCartActivity(Profile profile) {
        // With viewType 0, the profile opens the product cart together with processType and
        // viewType. Any other value hands the profile back to the host activity as its RESULT_OK
        // data without finishing it.
        if (viewType == 0) {
            Intent invoiceIntent = new Intent(getContext(), ProductCartActivity.class);
            invoiceIntent.putExtra("processType", processType);
            invoiceIntent.putExtra("viewType", viewType);
            invoiceIntent.putExtra("profile", profile);
            startActivity(invoiceIntent);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("profile", profile);

            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
            }
        }
    }

    private void showEmptyLayout()
    {
        customerProfileLayout.setVisibility(View.GONE);
        customerProfileEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyLayout()
    {
        customerProfileLayout.setVisibility(View.VISIBLE);
        customerProfileEmptyLayout.setVisibility(View.GONE);
    }

    private void shouldShowEmptyLayout()
    {
        if (customerProfileAdapter.getItemCount() <= 0)
        {
            showEmptyLayout();
        }
        else
        {
            customerProfileLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideProgressDialog();
    }

    private void sortCustomersList()
    {
        Collections.sort(customerProfiles, new Comparator<Customer>() {
            @Override
            public int compare(final Customer object1, final Customer object2) {
                String name1 = "";
                String name2 = "";

                if (object1 != null)
                {
                    if (Constants.USER_APP_PROFILE_TEMPORARY_ID.equals(object1.getUserAppProfile().
                            getProfileId()))
                    {
                        if (object1.getName() != null && !object1.getName().trim().isEmpty())
                        {
                            name1 = object1.getName();
                        }
                        else if (object1.getRfc() != null && !object1.getRfc().trim().isEmpty())
                        {
                            name1 = object1.getRfc();
                        }
                    }
                    else
                    {
                        if (object1.getUserAppProfile().getName() != null &&
                                !object1.getUserAppProfile().getName().trim().isEmpty())
                        {
                            name1 = object1.getUserAppProfile().getName();
                        }
                        else if (object1.getUserAppProfile().getRfc() != null &&
                                !object1.getUserAppProfile().getRfc().trim().isEmpty())
                        {
                            name1 = object1.getUserAppProfile().getRfc();
                        }
                    }
                }

                if (object2 != null)
                {
                    if (Constants.USER_APP_PROFILE_TEMPORARY_ID.equals(object2.getUserAppProfile().
                            getProfileId()))
                    {
                        if (object2.getName() != null && !object2.getName().trim().isEmpty())
                        {
                            name2 = object2.getName();
                        }
                        else if (object2.getRfc() != null && !object2.getRfc().trim().isEmpty())
                        {
                            name2 = object2.getRfc();
                        }
                    }
                    else
                    {
                        if (object2.getUserAppProfile().getName() != null &&
                                !object2.getUserAppProfile().getName().trim().isEmpty())
                        {
                            name2 = object2.getUserAppProfile().getName();
                        }
                        else if (object2.getUserAppProfile().getRfc() != null &&
                                !object2.getUserAppProfile().getRfc().trim().isEmpty())
                        {
                            name2 = object2.getUserAppProfile().getRfc();
                        }
                    }
                }

                return name1.toLowerCase().compareTo(name2.toLowerCase());
            }
        });
    }
}
