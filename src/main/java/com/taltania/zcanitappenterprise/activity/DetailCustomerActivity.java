/*
 * Shows one customer's details in read-only fields and lets the user start an invoice, edit the
 * customer or delete it. onCreate reads the "customer" and "customerProfileId" extras, wires the
 * views and asks the presenter to load the profile by id. The presenter answers through the
 * DetailCustomerView callbacks, which fill the fields, show dialogs or report a network error. The
 * shared customerProfile field decides the data source: for the temporary profile id the
 * customer's own fields are used, otherwise the linked app profile with a photo and a QR code.
 * Edits come back through onActivityResult and set customerUpdated, which decides what result a
 * back press reports.
 */
package com.taltania.zcanitappenterprise.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.Street;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.DetailCustomerPresenter;
import com.taltania.zcanitappenterprise.presenter.DetailCustomerPresenterImpl;
import com.taltania.zcanitappenterprise.utils.Constants;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.ViewUtils;

public class DetailCustomerActivity extends AppCompatActivity implements DetailCustomerView{

    /**
     * Result code passed to closeActivity after a deletion; 1 differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0), so the caller can tell a deletion apart.
     */
    public static final int RESULT_DELETE = 1;
    /**
     * Request code for the edit screen, matched in onActivityResult.
     */
    public static final int EDIT_CUSTOMER_REQ = 2;
    /**
     * Extra key used both to read the edited customer from the edit screen and to hand the updated
     * customer back on a back press.
     */
    public static final String CUSTOMER_RESULT_KEY = "CUSTOMER_RESULT";
    private DetailCustomerPresenter detailCustomerProfilePresenter;
    /**
     * Starts as the intent's "customer" extra and is replaced by the presenter's result and by an
     * edit result. The fab, the menu, delete and back all read it.
     */
    private Customer customerProfile;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Fixed at 2 in onCreate and only forwarded to ProductCartActivity.
     */
    private int processType;
    /**
     * Fixed at 0 in onCreate, so startProductCartActivity always takes its launch branch.
     */
    private int viewType;

    //customer profile data
    private Integer customerProfileId;
    private TextView textViewCustomerProfileName;
    private TextInputEditText editTextRfc, editTextEmail,  editTextPhone;
    private TextInputEditText  editTextZipCode, editTextCountry, editTextState,
                               editTextMun, editTextNeighbor, editTextStreet,
                               editTextNumIn, editTextNumOut;
    private ImageView imageViewCustomerProfile;
    /**
     * Kept in a field so the snackbar's own action can dismiss it.
     */
    private Snackbar snackBarNetworkError;
    private ProgressDialog progressDialog;
    /**
     * Becomes true once the edit screen returns RESULT_OK with extras; back press then returns
     * RESULT_OK with the current customer.
     */
    private boolean customerUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        detailCustomerProfilePresenter = new DetailCustomerPresenterImpl(this);
        // The menu and the fab dereference this before the presenter answers, with no null check,
        // so the extra must be present.
        customerProfile = (Customer) this.getIntent().getSerializableExtra("customer");

        processType = 2;
        viewType = 0;


        // Not cancelable by back or an outside touch, so only hideProgress closes it.
        progressDialog = new ProgressDialog(DetailCustomerActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        imageViewCustomerProfile = findViewById(R.id.imageViewCustomerProfile);

        editTextRfc  = findViewById(R.id.editTextRfc);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPhone = findViewById(R.id.editTextPhone);
        editTextZipCode  = findViewById(R.id.editTextZipCode);
        editTextCountry = findViewById(R.id.editTextCountry);
        editTextState = findViewById(R.id.editTextState);
        editTextMun = findViewById(R.id.editTextMun);
        editTextNeighbor = findViewById(R.id.editTextNeighbor);
        editTextStreet = findViewById(R.id.editTextStreet);
        editTextNumIn = findViewById(R.id.editTextNumIn);
        editTextNumOut = findViewById(R.id.editTextNumOut);
        textViewCustomerProfileName = findViewById(R.id.textViewCustomerProfileName);

        //initially disabled
        ViewUtils.disableViewClickEvent(editTextRfc, editTextEmail, editTextPhone,
                editTextZipCode, editTextCountry, editTextState, editTextMun,
                editTextNeighbor, editTextStreet, editTextNumIn, editTextNumOut);

        FloatingActionButton fab = findViewById(R.id.fabCreateInvoice);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //click event
                FirebaseAnalyticsUtils.logEvent(DetailCustomerActivity.this.getContext(), "customer_create_invoice", null);
                // The temporary profile id marks a customer with no linked app profile. In that
                // case a Profile is built from the customer's own fields; otherwise the linked
                // profile is passed on as it is.
                if (Constants.USER_APP_PROFILE_TEMPORARY_ID.equals(customerProfile.getUserAppProfile().getProfileId())){
                    Profile profile = new Profile();
                    profile.setName(customerProfile.getName());
                    profile.setRfc(customerProfile.getRfc());
                    profile.setEmail(customerProfile.getEmail());
                    profile.setPhone(customerProfile.getPhone());
                    // The address is copied only when the neighborhood has a non-empty zip code.
                    // Without one, the profile carries just name, RFC, email and phone.
                    if (customerProfile.getNeighborhood() != null && customerProfile.getNeighborhood().getZipCode() != null
                            && !customerProfile.getNeighborhood().getZipCode().isEmpty()){
                        profile.setCountry(customerProfile.getCountry());
                        profile.setState(customerProfile.getState());
                        profile.setMunicipality(customerProfile.getMunicipality());

                        Neighborhood neighborhood = new Neighborhood();
                        neighborhood.setName(customerProfile.getNeighborhood().getName());
                        neighborhood.setNeighborId(customerProfile.getNeighborhood().getNeighborId());
                        neighborhood.setZipCode(customerProfile.getNeighborhood().getZipCode());
                        profile.setNeighborhood(neighborhood);

                        // Country, state, municipality and neighborhood are read back from the
                        // profile, so the profile setters above must run first.
                        Street street = new Street();
                        street.setName(customerProfile.getStreet().getName());
                        street.setCountry(profile.getCountry());
                        street.setMunicipality(profile.getMunicipality());
                        street.setState(profile.getState());
                        street.setNeighborhood(profile.getNeighborhood());
                        profile.setStreet(street);

                        profile.setNumIn(customerProfile.getNumIn());
                        profile.setNumOut(customerProfile.getNumOut());
                    }

                    startProductCartActivity(profile);
                }else{
                    startProductCartActivity(customerProfile.getUserAppProfile());
                }
            }
        });

        // Kept in a field so the network-error retry reloads the same id.
        customerProfileId = (Integer) this.getIntent().getSerializableExtra("customerProfileId");
        detailCustomerProfilePresenter.getCustomerProfileById(customerProfileId);
        FirebaseAnalyticsUtils.logEvent(DetailCustomerActivity.this.getContext(), "detail_customer_section_open", null);
    }

    /**
     * Encodes str as a 500x500 QR code, mapping each set module to black and each unset one to
     * white in an ARGB_8888 bitmap. Any exception is printed and null is returned instead.
     */
    private Bitmap encodeAsBitmap(String str) throws WriterException {
        try {
            BitMatrix result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, 500, 500, null);
            int w = result.getWidth();
            int h = result.getHeight();
            int[] pixels = new int[w * h];
            // Row-major fill: offset is y*w, so with w=500 the module at x=3, y=2 lands at index
            // 2*500+3 = 1003.
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 500, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_customer_detail, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Edit is shown only for temporary-profile customers, whose data belongs to this customer
        // record. Linked profiles stay read-only here.
        MenuItem item = menu.findItem(R.id.action_edit);
        if (customerProfile.getUserAppProfile().getProfileId().equals(Constants.USER_APP_PROFILE_TEMPORARY_ID)){
            item.setVisible(true);
        }else{
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed so the result logic below still runs.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_edit:
                startEditCustomerActivity(customerProfile);
                return true;
            case R.id.action_delete:
                onClickDelete();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // setResult must come before super.onBackPressed, which finishes the activity. An
        // unchanged customer yields RESULT_CANCELED with an empty intent.
        if(this.customerUpdated) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(CUSTOMER_RESULT_KEY, this.customerProfile);
            setResult(RESULT_OK, returnIntent);
        }else{
            setResult(RESULT_CANCELED, new Intent());
        }
        super.onBackPressed();
    }

    /**
     * Asks for confirmation before deleting. The positive button asks the presenter to delete by
     * customer id, and its success comes back through onDeleteCustomerProfileSuccess. The dialog
     * is not shown while the activity is finishing.
     */
    public void onClickDelete(){
        final AlertDialog alertDialog = new AlertDialog.Builder(DetailCustomerActivity.this).create();
        alertDialog.setMessage(getResources().getString(R.string.delete_customer_profile_alert_message));
        alertDialog.setTitle(R.string.delete_customer_profile_alert_title);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().
                        getString(R.string.delete_customer_profile_alert_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        detailCustomerProfilePresenter.deleteCustomerProfile(customerProfile.getCustomerId());
                    }
                });
        alertDialog.setButton (AlertDialog.BUTTON_NEGATIVE, getResources().
                        getString(R.string.dialog_cancel_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        if (!this.isFinishing()){
            alertDialog.show();
        }
    }

    /**
     * Opens the edit screen for a result; its reply is handled in onActivityResult under
     * EDIT_CUSTOMER_REQ.
     */
    private void startEditCustomerActivity(Customer customer){
        // Starting Edit Customer Activity
        Intent intent = new Intent(this, EditCustomerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", customer);
        intent.putExtras(bundle);
        startActivityForResult(intent, EDIT_CUSTOMER_REQ);
    }

    /**
     * With viewType 0 it launches the cart with processType, viewType and the profile. Otherwise
     * it returns the profile as RESULT_OK. Both branches finish this screen, so it leaves the back
     * stack.
     */
    private void startProductCartActivity(Profile profile){
        if(viewType == 0){
            Intent intent = new Intent(this, ProductCartActivity.class);
            intent.putExtra("processType", processType);
            intent.putExtra("viewType", viewType);
            intent.putExtra("profile", profile);

            startActivity(intent);
        }else{
            Intent returnIntent = new Intent();
            returnIntent.putExtra("profile", profile);
            setResult(RESULT_OK,returnIntent);
        }
        finish();
    }

    /**
     * The spinner is looked up after show(), because the dialog builds its views when first shown.
     * Its indeterminate drawable is tinted with the primary color.
     */
    @Override
    public void showProgress(int obtainMessageResId) {
        if (!this.isFinishing()) {
            progressDialog.setMessage(getResources().getString(obtainMessageResId));
            progressDialog.show();
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress(){
        // Checks for null and showing so onDestroy can call it whether or not a dialog is up.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMsg(int messageResId){
        // Error dialog with a single accept button that dismisses it.
        final AlertDialog alertDialog = new AlertDialog.Builder(DetailCustomerActivity.this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(messageResId));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        if (!this.isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void showSuccessMsg(int messageResId) {
        // Cannot be cancelled by back or an outside touch. The accept button's empty listener
        // still closes it, because AlertDialog buttons dismiss on click.
        AlertDialog alertDialog = new AlertDialog.Builder(DetailCustomerActivity.this).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));
        alertDialog.setMessage(getResources().getString(messageResId));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        if (!this.isFinishing()) {
            alertDialog.show();
        }

    }

    /**
     * Presenter callback that replaces customerProfile, so later actions use the loaded data. For
     * a temporary profile it fills the customer's fields, sets the address only when a zip code
     * exists and hides the QR block. Otherwise it fills the linked profile's fields without a zip
     * check, loads the photo and draws the QR code.
     */
    @Override
    public void fillViewWithCustomerProfile(Customer customerProfile){
        this.customerProfile = customerProfile;

        Profile profile = customerProfile.getUserAppProfile();

        if (profile.getProfileId().equals(Constants.USER_APP_PROFILE_TEMPORARY_ID)){
            //user customer profile data
            textViewCustomerProfileName.setText(customerProfile.getName());
            editTextRfc.setText(customerProfile.getRfc());
            editTextEmail.setText(customerProfile.getEmail());
            editTextPhone.setText(customerProfile.getPhone());
            if (customerProfile.getNeighborhood() != null && customerProfile.getNeighborhood().getZipCode() != null
                    && !customerProfile.getNeighborhood().getZipCode().isEmpty()){
                editTextZipCode.setText(String.valueOf(customerProfile.getNeighborhood().getZipCode()));
                editTextCountry.setText(customerProfile.getCountry().getName());
                editTextState.setText(customerProfile.getState().getName());
                editTextMun.setText(customerProfile.getMunicipality().getName());
                editTextNeighbor.setText(customerProfile.getNeighborhood().getName());
                editTextStreet.setText(customerProfile.getStreet().getName());
                editTextNumIn.setText(customerProfile.getNumIn());
                editTextNumOut.setText(customerProfile.getNumOut());
            }

            LinearLayout layoutQrCode = findViewById(R.id.layoutQrCode);
            layoutQrCode.setVisibility(View.GONE);
        }else{
            textViewCustomerProfileName.setText(profile.getName());
            editTextRfc.setText(profile.getRfc());
            editTextEmail.setText(profile.getEmail());
            editTextPhone.setText(profile.getPhone());
            editTextZipCode.setText(String.valueOf(profile.getNeighborhood().getZipCode()));
            editTextCountry.setText(profile.getCountry().getName());
            editTextState.setText(profile.getState().getName());
            editTextMun.setText(profile.getMunicipality().getName());
            editTextNeighbor.setText(profile.getNeighborhood().getName());
            editTextStreet.setText(profile.getStreet().getName());
            editTextNumIn.setText(profile.getNumIn());
            editTextNumOut.setText(profile.getNumOut());

            // get User from session
            UserEnterprise userEnterprise = detailCustomerProfilePresenter.getUserFromSession();
            ImageUtils.getPicasso(userEnterprise.getEmail(), userEnterprise.getPassword(), this.getContext())
                    .load(ImageUtils.getImageCustomerUrl(customerProfile.getCustomerId())).
                    placeholder(R.drawable.ic_account).into(imageViewCustomerProfile);

            //create the QR code
            try{
                // The QR encodes the linked profile id as text. If encodeAsBitmap returns null,
                // setImageBitmap(null) leaves the view empty.
                Bitmap bmp = encodeAsBitmap(String.valueOf(customerProfile.getUserAppProfile().getProfileId()));
                ImageView imageView = findViewById(R.id.imageViewQrCode);
                imageView.setImageBitmap(bmp);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Used after an edit, which is only offered for temporary profiles, so it always reads the
     * customer's own fields. When the zip code is missing, the address fields are cleared so a
     * removed address does not stay on screen. The photo is not reloaded.
     */
    public void fillViewWithCustomerProfileAfterEdit(Customer customerProfile){

            //user customer profile data
            textViewCustomerProfileName.setText(customerProfile.getName());
            editTextRfc.setText(customerProfile.getRfc());
            editTextEmail.setText(customerProfile.getEmail());
            editTextPhone.setText(customerProfile.getPhone());
            if (customerProfile.getNeighborhood() != null && customerProfile.getNeighborhood().getZipCode() != null
                    && !customerProfile.getNeighborhood().getZipCode().isEmpty()){
                editTextZipCode.setText(String.valueOf(customerProfile.getNeighborhood().getZipCode()));
                editTextCountry.setText(customerProfile.getCountry().getName());
                editTextState.setText(customerProfile.getState().getName());
                editTextMun.setText(customerProfile.getMunicipality().getName());
                editTextNeighbor.setText(customerProfile.getNeighborhood().getName());
                editTextStreet.setText(customerProfile.getStreet().getName());
                editTextNumIn.setText(customerProfile.getNumIn());
                editTextNumOut.setText(customerProfile.getNumOut());
            }else{
                editTextZipCode.setText(null);
                editTextCountry.setText(null);
                editTextState.setText(null);
                editTextMun.setText(null);
                editTextNeighbor.setText(null);
                editTextStreet.setText(null);
                editTextNumIn.setText(null);
                editTextNumOut.setText(null);
            }

        LinearLayout layoutQrCode = findViewById(R.id.layoutQrCode);
        layoutQrCode.setVisibility(View.GONE);

    }

    /**
     * Closes with RESULT_DELETE and puts the deleted id under "customerProfileId" for the caller.
     */
    @Override
    public void onDeleteCustomerProfileSuccess(Integer customerProfileId){
        closeActivity(RESULT_DELETE, customerProfileId);
    }

    @Override
    public void onNetworkConnectionError(){
        // LENGTH_INDEFINITE keeps the message up until the user taps the action. The action
        // dismisses it and requests the same profile id again.
        snackBarNetworkError = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.network_connect), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackBarNetworkError.dismiss();
                        detailCustomerProfilePresenter.getCustomerProfileById(customerProfileId);
                    }
                });
        if (!this.isFinishing()){
            snackBarNetworkError.show();
        }
    }

    @Override
    public Context getContext(){
        // Returns the application context, which analytics and Picasso use. Dialogs are built with
        // the activity itself.
        return getApplicationContext();
    }

    /**
     * Puts the id under "customerProfileId", sets the given result code and finishes.
     */
    public void closeActivity(int result, Integer customerProfileId){
        Intent resultIntent = new Intent();
        resultIntent.putExtra("customerProfileId", customerProfileId);
        setResult(result, resultIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open progress dialog as the activity goes away, so the dialog's window is
        // not left attached.
        hideProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled edit leaves the view and customerUpdated
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EDIT_CUSTOMER_REQ:
                   // get updated customer information from the edit activity
                    if (data.getExtras() != null){
                        Customer customer = (Customer) data.getExtras().getSerializable(CUSTOMER_RESULT_KEY);
                        if (customer != null){
                            //update the view with the new customer data
                            this.customerProfile = customer;
                            fillViewWithCustomerProfileAfterEdit(this.customerProfile);
                        }
                        // Set whenever extras arrive, even if they hold no customer, so back press
                        // will then report RESULT_OK.
                        this.customerUpdated = true;
                    }
                    break;
                default:
                    break;
            }

        }
    }

}
