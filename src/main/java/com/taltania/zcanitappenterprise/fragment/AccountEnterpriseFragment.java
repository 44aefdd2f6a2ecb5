/*
 * Shows an enterprise's account details as read-only text fields and an image, acting as the view
 * for a presenter created in onCreateView. onCreateView reads the session user, hides the edit
 * button for non-admin roles and asks the presenter to load the enterprise; the presenter is built
 * with this fragment, so its replies arrive through the AccountEnterpriseView methods, which
 * toggle a progress layout, show dialogs, fill the fields or raise a retry snackbar. The edit
 * button opens EditAccountEnterpriseActivity, and onActivityResult reloads the session, stores the
 * returned enterprise in a field and redraws through the string overload of
 * fillViewWithEnterprise. The network snackbar field is shared by onNetworkConnectionError,
 * setUserVisibleHint and both fill methods.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.activity.EditAccountEnterpriseActivity;
import com.taltania.zcanitappenterprise.model.Enterprise;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.AccountEnterprisePresenter;
import com.taltania.zcanitappenterprise.presenter.AccountEnterprisePresenterImpl;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.taltania.zcanitappenterprise.utils.ViewUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.io.File;
import java.io.IOException;

public class AccountEnterpriseFragment extends Fragment implements AccountEnterpriseView {

    /**
     * Bundle key under which newInstance stores the tab index that onCreate reads back into
     * tabPositionParam.
     */
    private static final String ARG_TAB_POSITION = "tabPositionParam";

    /**
     * Request code passed to startActivityForResult; onActivityResult only reacts to results
     * carrying this code.
     */
    public static final int REQ_EDIT_ENTERPRISE_CODE = 1;
    /**
     * Anchor view for the network error snackbar.
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * The content layout and the progress layout below are swapped by showProgress and
     * hideProgress, so only one is visible at a time.
     */
    private CoordinatorLayout accountEnterpriseLayout;
    private LinearLayout progressBarLayout;

    private TextInputEditText editTextProfileName;
    private TextInputEditText editTextRfc;
    private TextInputEditText editTextType;
    private TextInputEditText editTextEmail;
    private TextInputEditText editTextRegimen;
    private TextInputEditText editTextZipCode;
    private TextInputEditText editTextCountry;
    private TextInputEditText editTextState;
    private TextInputEditText editTextMun;
    private TextInputEditText editTextPhone;
    private TextInputEditText editTextNeighbor;
    private TextInputEditText editTextStreet;
    private TextInputEditText editTextNumIn;
    private TextInputEditText editTextNumOut;
    private TextInputEditText editTextSerialName;
    private TextInputEditText editTextCurrentInvoiceNumber;
    private TextInputEditText editTextCertFile;
    private TextInputEditText editTextKeyFile;

    // local variables
    private Enterprise enterprise;
    /**
     * Last user-enterprise shown or loaded; the edit button and the snackbar retry both read it,
     * and onActivityResult replaces it from the session.
     */
    private UserEnterprise userEnterprise;
    private ImageView imageViewEnterprise;
    /**
     * Pending network error snackbar, or null when none is pending; the fill methods dismiss and
     * clear it once data arrives.
     */
    private Snackbar snackBarNetworkError;
    /**
     * Used only to check whether this fragment's tab is the selected one before showing the
     * snackbar; null if newInstance was not used.
     */
    private TabLayout tabLayout;

    //presenter
    private AccountEnterprisePresenter accountEnterprisePresenter;

    /**
     * Index of this fragment's tab, compared with the selected tab position in
     * onNetworkConnectionError.
     */
    private Integer tabPositionParam;
    /**
     * Id of the enterprise whose image was last requested.
     */
    private Integer enterpriseId;


    public AccountEnterpriseFragment() {
    }

    /**
     * Only the tab position goes into the arguments bundle; the TabLayout is handed over through
     * setTabLayout and held only as a field reference.
     */
    public static AccountEnterpriseFragment newInstance(TabLayout tabLayout,Integer tabPosition) {
        AccountEnterpriseFragment fragment = new AccountEnterpriseFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_POSITION, tabPosition);

        fragment.setTabLayout(tabLayout);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, tabPositionParam stays null.
        if (getArguments() != null) {
            tabPositionParam = getArguments().getInt(ARG_TAB_POSITION);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account_enterprise, container, false);

        // The presenter is rebuilt on each view creation and given this fragment as its view.
        accountEnterprisePresenter = new AccountEnterprisePresenterImpl(this);

        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        // Tints the spinner with the primary color using MULTIPLY, so the drawable's shape and
        // alpha are kept while its color changes.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        imageViewEnterprise = view.findViewById(R.id.imageViewEnterprise);
        editTextRfc = view.findViewById(R.id.editTextRfc);
        editTextType = view.findViewById(R.id.editTextType);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        editTextRegimen = view.findViewById(R.id.editTextRegimen);
        editTextPhone = view.findViewById(R.id.editTextPhone);
        editTextZipCode = view.findViewById(R.id.editTextZipCode);
        editTextCountry = view.findViewById(R.id.editTextCountry);
        editTextState = view.findViewById(R.id.editTextState);
        editTextMun = view.findViewById(R.id.editTextMun);
        editTextNeighbor = view.findViewById(R.id.editTextNeighbor);
        editTextStreet = view.findViewById(R.id.editTextStreet);
        editTextNumIn = view.findViewById(R.id.editTextNumIn);
        editTextNumOut = view.findViewById(R.id.editTextNumOut);
        editTextSerialName = view.findViewById(R.id.editTextSerialName);
        editTextCurrentInvoiceNumber = view.findViewById(R.id.editTextCurrentInvoiceNumber);
        editTextProfileName = view.findViewById(R.id.editTextProfileName);
        editTextCertFile = view.findViewById(R.id.editTextCertFile);
        editTextKeyFile = view.findViewById(R.id.editTextKeyFile);

        progressBarLayout = view.findViewById(R.id.progressBarLayout);
        accountEnterpriseLayout = view.findViewById(R.id.accountEnterpriseLayout);

        // Every field on this screen is display-only; editing happens in
        // EditAccountEnterpriseActivity.
        ViewUtils.disableViewClickEvent(editTextRfc
                , editTextType
                , editTextEmail
                , editTextRegimen
                , editTextPhone
                , editTextZipCode
                , editTextCountry
                , editTextState
                , editTextMun
                , editTextNeighbor
                , editTextStreet
                , editTextNumIn
                , editTextNumOut
                , editTextCertFile
                , editTextSerialName
                , editTextCurrentInvoiceNumber
                , editTextKeyFile
                , editTextProfileName);

        // The session must hold a user with a role and an enterprise, since both are dereferenced
        // below.
        userEnterprise = accountEnterprisePresenter.getUserEnterpriseFromSession();

        FloatingActionButton fab = view.findViewById(R.id.fabEditEnterprise);
        // Only role 4 may edit the enterprise
        if (userEnterprise.getRole().getRoleId() != Constants.USER_ENTERPRISE_ADMIN) {
            // The button stays wired below even when hidden, so it simply cannot be reached by
            // non-admin users.
            fab.hide();
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startEditEnterpriseActivity(userEnterprise);
            }
        });

        // Starts the asynchronous load for the session user's enterprise; the layout stays in
        // whatever state the presenter's callbacks set.
        accountEnterprisePresenter.getUserEnterpriseAdminByEnterpriseId(userEnterprise.getEnterprise().getEnterpriseId());

        return view;
    }

    /**
     * Sends the user-enterprise to the edit screen as a serializable extra and waits for a result
     * under REQ_EDIT_ENTERPRISE_CODE.
     */
    private void startEditEnterpriseActivity(UserEnterprise userEnterprise) {
        Intent i = new Intent(getActivity(), EditAccountEnterpriseActivity.class);

        Bundle bundle = new Bundle();

        // Clears both image fields before serializing, so the extra carries no image data; this
        // changes the fragment's own userEnterprise object as well, since the same instance is
        // passed in.
        userEnterprise.getEnterprise().setImageEnterpriseBitmap(null);
        userEnterprise.getEnterprise().setImageEnterprise(null);

        bundle.putSerializable("UserEnterprise", userEnterprise);

        i.putExtras(bundle);
        startActivityForResult(i, REQ_EDIT_ENTERPRISE_CODE);
    }

    /**
     * Show progress bar, while updating info from web service.
     */
    @Override
    public void showProgress(int message) {
        // The message id is not shown; only the two layouts are swapped.
        accountEnterpriseLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hide progress bar.
     */
    @Override
    public void hideProgress() {
        accountEnterpriseLayout.setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Show Warning Message.
     *
     * @param message the message to showed.
     */
    @Override
    public void showErrorMsg(int message) {
        // Without an attached activity there is no context for the dialog builder, so the message
        // is dropped.
        if (getActivity() == null) {
            return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(message));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE
                , getResources().getString(R.string.dialog_accept_button)
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        // The dialog is built but not shown while the fragment is being removed.
        if (!this.isRemoving()) {
            alertDialog.show();
        }
    }

    /**
     * Show Success Message.
     *
     * @param message the message to showed.
     */
    @Override
    public void showSuccessMsg(int message) {
        if (getActivity() == null) {
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // The dialog can be closed only through its accept button, not by back or by touching
        // outside; the empty listener relies on the dialog closing itself after a button click.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));
        alertDialog.setMessage(getResources().getString(message));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE
                , getResources().getString(R.string.dialog_accept_button)
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Fill all view with enterprise model.
     *
     * @param userEnterprise account enterprise model.
     */
    @Override
    public void fillViewWithEnterprise(UserEnterprise userEnterprise) {
        // The field is updated even when the fragment is detached, so a later edit or retry uses
        // the newest data.
        this.userEnterprise = userEnterprise;
        final Enterprise enterprise = userEnterprise.getEnterprise();
        // Views may be gone once the fragment is detached, so nothing is drawn then.
        if (!isAdded()) {
            return;
        }
        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        this.snackBarNetworkError = null;
        accountEnterpriseLayout.setVisibility(View.VISIBLE);

        editTextProfileName.setText(enterprise.getName());
        editTextRfc.setText(userEnterprise.getEnterprise().getRfc());
        // Maps the type code to a label: "F" shows the physical-person string, "M" the
        // moral-person string; any other value, including null, leaves the field's previous text.
        if ("F".equals(enterprise.getType())) {
            editTextType.setText(getResources().getString(R.string.profile_type_physical));
        } else if ("M".equals(enterprise.getType())) {
            editTextType.setText(getResources().getString(R.string.profile_type_moral));
        }
        editTextEmail.setText(enterprise.getEmail());
        // Each nested object is optional; a missing one leaves its field unchanged rather than
        // cleared.
        if(userEnterprise.getEnterprise().getRegimenSAT() != null) {
            editTextRegimen.setText(enterprise.getRegimenSAT().getDescription());
        }
        editTextPhone.setText(userEnterprise.getEnterprise().getPhone());
        if(userEnterprise.getEnterprise().getCountry() != null) {
            editTextCountry.setText(enterprise.getCountry().getName());
        }

        if(userEnterprise.getEnterprise().getState() != null) {
            editTextState.setText(enterprise.getState().getName());
        }
        if(userEnterprise.getEnterprise().getMunicipality() != null) {
            editTextMun.setText(enterprise.getMunicipality().getName());
        }
        if(userEnterprise.getEnterprise().getNeighborhood() != null) {
            // Zip code and neighborhood both come from the neighborhood object, so they are set
            // together.
            editTextZipCode.setText(String.valueOf(enterprise.getNeighborhood().getZipCode()));
            editTextNeighbor.setText(enterprise.getNeighborhood().getName());
        }
        if(userEnterprise.getEnterprise().getStreet() != null) {
            editTextStreet.setText(enterprise.getStreet().getName());
        }

        editTextNumIn.setText(userEnterprise.getEnterprise().getNumIn());
        editTextNumOut.setText(enterprise.getNumOut());
        editTextSerialName.setText(userEnterprise.getSerialName());
        editTextCurrentInvoiceNumber.setText(String.valueOf(userEnterprise.getCurrentInvoiceNumber()));
        editTextCertFile.setText(userEnterprise.getEnterprise().getCertFileName());
        editTextKeyFile.setText(userEnterprise.getEnterprise().getKeyFileName());

        // Image requests use the logged-in session user's email and password for Picasso, not the
        // credentials of the enterprise being shown.
        UserEnterprise currentUserEnterprise = accountEnterprisePresenter.getUserEnterpriseFromSession();
        Picasso picasso = ImageUtils.getPicasso(currentUserEnterprise.getEmail(), currentUserEnterprise.getPassword(), getContext());

        enterpriseId = userEnterprise.getEnterprise().getEnterpriseId();
        // NO_CACHE skips Picasso's memory cache, so a replaced enterprise image is fetched again
        // instead of showing the old one; the placeholder appears until loading ends.
        picasso.load(ImageUtils.getEnterpriseImageUrl(enterpriseId))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.ic_profile)
                .into(imageViewEnterprise);
    }

    /**
     * This overload refreshes the screen after the edit screen returns. It reads the enterprise
     * field, not the session, and takes a local image file path. Like the contract method, it
     * skips the fields whose address, country or regimen object is missing.
     */
    public void fillViewWithEnterprise(String imageEnterprise) {
        // Serial name and invoice number still come from the session user; all other values come
        // from the enterprise field, which must be set first, as onActivityResult does just before
        // calling this.
        UserEnterprise userEnterprise = accountEnterprisePresenter.getUserEnterpriseFromSession();
        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        this.snackBarNetworkError = null;
        accountEnterpriseLayout.setVisibility(View.VISIBLE);

        editTextProfileName.setText(enterprise.getName());
        editTextRfc.setText(enterprise.getRfc());
        if ("F".equals(enterprise.getType())) {
            editTextType.setText(getResources().getString(R.string.profile_type_physical));
        } else if ("M".equals(enterprise.getType())) {
            editTextType.setText(getResources().getString(R.string.profile_type_moral));
        }
        editTextEmail.setText(enterprise.getEmail());
        if (enterprise.getRegimenSAT() != null) {
            editTextRegimen.setText(enterprise.getRegimenSAT().getDescription());
        }
        editTextPhone.setText(enterprise.getPhone());
        if (enterprise.getNeighborhood() != null) {
            editTextZipCode.setText(String.valueOf(enterprise.getNeighborhood().getZipCode()));
        }
        if (enterprise.getCountry() != null) {
            editTextCountry.setText(enterprise.getCountry().getName());
        }
        if (enterprise.getState() != null) {
            editTextState.setText(enterprise.getState().getName());
        }
        if (enterprise.getMunicipality() != null) {
            editTextMun.setText(enterprise.getMunicipality().getName());
        }
        if (enterprise.getNeighborhood() != null) {
            editTextNeighbor.setText(enterprise.getNeighborhood().getName());
        }
        if (enterprise.getStreet() != null) {
            editTextStreet.setText(enterprise.getStreet().getName());
        }
        editTextNumIn.setText(enterprise.getNumIn());
        editTextNumOut.setText(enterprise.getNumOut());
        editTextSerialName.setText(userEnterprise.getSerialName());
        editTextCurrentInvoiceNumber.setText(String.valueOf(userEnterprise.getCurrentInvoiceNumber()));
        editTextCertFile.setText(enterprise.getCertFileName());
        editTextKeyFile.setText(enterprise.getKeyFileName());

        // A deletion flag wins over any new image and shows the default account icon; with no flag
        // and a null path, the current image is kept.
        if (enterprise.getDeleteImageEnterprise()) {
            imageViewEnterprise.setImageDrawable(getResources().getDrawable(R.drawable.ic_account));
        } else {
            if (imageEnterprise != null) {
                File imgFile = new File(imageEnterprise);

                // decodeFile yields null if the file cannot be decoded.
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                try {
                    // Corrects orientation using the file at the same path; if that throws, the
                    // unrotated bitmap is still shown.
                    bitmap = ImageUtils.checkImageRotation(bitmap, imageEnterprise);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Keeping the bitmap on the enterprise lets the image view read it back from the
                // model.
                enterprise.setImageEnterpriseBitmap(bitmap);

                this.imageViewEnterprise.setImageBitmap(enterprise.getImageEnterpriseBitmap());
            }
        }
    }

    /**
     * Error en la conexión al Web Service.
     */
    @Override
    public void onNetworkConnectionError() {
        // Nothing is built while detached, since resources and the anchor view would be
        // unavailable.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        snackBarNetworkError = Snackbar.make(coordinatorLayout
                , getResources().getString(R.string.network_error)
                , Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.network_connect)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry clears the pending snackbar first so the fill methods and
                        // setUserVisibleHint do not show it again, then reloads by user id.
                        snackBarNetworkError.dismiss();
                        snackBarNetworkError = null;
                        accountEnterprisePresenter.getUserEnterpriseById(userEnterprise.getUserId());
                    }
                });
        // The snackbar is indefinite, so it is shown only when this fragment's tab is selected;
        // otherwise it stays in the field and setUserVisibleHint shows it when the tab becomes
        // visible.
        if (tabLayout != null
                && tabLayout.getSelectedTabPosition() == tabPositionParam
                && !isRemoving()) {
            snackBarNetworkError.show();
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Shows a snackbar that was held back by onNetworkConnectionError once this tab becomes
        // visible, provided the view exists and the fragment is not being removed.
        if (isVisibleToUser
                && getView() != null
                && snackBarNetworkError != null
                && !isRemoving()) {
            snackBarNetworkError.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For any result of the edit request, including cancel, the user is reloaded from the
        // session and the certificate and key file names are redrawn.
        if(requestCode == REQ_EDIT_ENTERPRISE_CODE) {
            userEnterprise = SessionUtils.getUserEnterpriseFromSession(getContext());

            enterprise = userEnterprise.getEnterprise();
            enterprise.setCertFileName(userEnterprise.getEnterprise().getCertFileName());
            enterprise.setKeyFileName(userEnterprise.getEnterprise().getKeyFileName());

            editTextCertFile.setText(enterprise.getCertFileName());
            editTextKeyFile.setText(enterprise.getKeyFileName());
        }

        // Only a successful edit with extras refreshes the rest of the screen.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_EDIT_ENTERPRISE_CODE
                && data.getExtras() != null) {
            // Local path of the chosen image, or null when none was returned.
            final String imageEnterprise
                    = (String) data.getExtras().getSerializable("IMAGE_RESULT");

            Enterprise resultEnterprise = (Enterprise) data.getExtras().getSerializable("ACCOUNT_ENTERPRISE_RESULT");
            // If no enterprise came back, only the certificate and key fields refreshed above
            // reflect the edit.
            if (resultEnterprise != null) {
                enterprise = resultEnterprise;
                fillViewWithEnterprise(imageEnterprise);
            }
        }

    }
}
