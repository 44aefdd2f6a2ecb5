/*
 * Shows the logged-in enterprise user's profile on one tab. On view creation it takes the session
 * user from the presenter and requests the full user record by id. The presenter calls back
 * through AccountUserView to switch loading, report errors, or fill in the fields and photo.
 * Editing happens in a separate activity opened from the floating button; its result replaces the
 * held user and repaints the fields, optionally with a compressed local image file. A network
 * failure creates an indefinite snackbar with a retry action, shown only while this fragment's tab
 * is selected or when the tab later becomes visible.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.activity.EditAccountUserActivity;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.AccountUserPresenter;
import com.taltania.zcanitappenterprise.presenter.AccountUserPresenterImpl;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.ViewUtils;

import java.io.File;
import java.io.IOException;

public class AccountUserFragment extends Fragment implements AccountUserView {

    private static final String ARG_TAB_POSITION = "tabPositionParam";
    /**
     * Passed to startActivityForResult when the edit activity is opened.
     */
    public final static int REQ_EDIT_USER_CODE = 1;

    private Integer tabPositionParam;
    private TabLayout tabLayout;
    /**
     * Session user: it supplies the id for loading and the credentials for the image loader, and
     * it is separate from the record fetched into userEnterprise.
     */
    private UserEnterprise userEnterpriseFromSession;
    /**
     * The fetched or edited record; it stays null until the first successful load, so until then
     * the edit button does nothing.
     */
    private UserEnterprise userEnterprise;
    private AccountUserPresenter accountUserPresenter;
    private CoordinatorLayout coordinatorLayout;
    private CoordinatorLayout accountUserLayout;
    private LinearLayout progressBarLayout;
    private ImageView imageViewAccount;
    private Snackbar snackBarNetworkError;

    private TextInputEditText editTextName;
    private TextInputEditText editTextLastNameF;
    private TextInputEditText editTextLastNameM;
    private TextInputEditText editTextEmail;
    private TextInputEditText editTextEnterprise;
    private TextInputEditText editTextCurrentInvoiceNumber;
    private TextInputEditText editTextSerialName;

    public static AccountUserFragment newInstance(TabLayout tabLayout, Integer tabPositionParam) {
        AccountUserFragment fragment = new AccountUserFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_TAB_POSITION, tabPositionParam);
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
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter and session user come first because the request at the end of this method
        // needs the user id.
        accountUserPresenter = new AccountUserPresenterImpl(this);
        userEnterpriseFromSession = accountUserPresenter.getUserEnterpriseFromSession();

        View view = inflater.inflate(R.layout.fragment_account_user, container, false);

        imageViewAccount = view.findViewById(R.id.imageViewAccount);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        editTextName = view.findViewById(R.id.editTextName);
        editTextLastNameF = view.findViewById(R.id.editTextLastNameF);
        editTextLastNameM = view.findViewById(R.id.editTextLastNameM);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        editTextEnterprise = view.findViewById(R.id.editTextEnterprise);
        editTextSerialName = view.findViewById(R.id.editTextSerialName);
        editTextCurrentInvoiceNumber = view.findViewById(R.id.editTextCurrentInvoiceNumber);
        progressBarLayout = view.findViewById(R.id.progressBarLayout);
        accountUserLayout = view.findViewById(R.id.accountUserLayout);

        ViewUtils.disableViewClickEvent(editTextName, editTextLastNameF, editTextLastNameM, editTextEmail, editTextEnterprise, editTextCurrentInvoiceNumber, editTextSerialName);

        FloatingActionButton fab = view.findViewById(R.id.fabEditAccount);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps made before any record has loaded.
                if (userEnterprise != null) {
                    startEditAccountActivity(userEnterprise);
                }
            }
        });

        // Started after the views and listener are set, since the callbacks write into those
        // views.
        accountUserPresenter.getUserEnterprise(userEnterpriseFromSession.getUserId());

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void startEditAccountActivity(UserEnterprise userEnterprise) {
        Intent intent = new Intent(getActivity(), EditAccountUserActivity.class);
        Bundle extras = new Bundle();

        // Clears the image fields on the same object the fragment holds, so the in-memory bitmap
        // is lost here too, though the ImageView keeps what it shows.
        userEnterprise.setImageUserEnterpriseBitmap(null);
        userEnterprise.setImageUserEnterprise(null);

        intent.putExtra("userEnterprise", userEnterprise);
        intent.putExtras(extras);

        startActivityForResult(intent, REQ_EDIT_USER_CODE);
    }

    @Override
    public void showProgress(int message) {
        accountUserLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        accountUserLayout.setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void showUserErrorMsg(int messageError) {
        // With no activity attached, no dialog can be built.
        if (getActivity() == null) {
            return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(messageError));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                alertDialog.dismiss();
            }
        });

        if (!isRemoving()) {
            alertDialog.show();
        }
    }

    @Override
    public void fillViewWithUserEnterprise(UserEnterprise userEnterprise) {
        // A successful load drops any pending network snackbar, so setUserVisibleHint won't show
        // it again.
        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;
        accountUserLayout.setVisibility(View.VISIBLE);

        this.userEnterprise = userEnterprise;

        // The photo is fetched through ImageUtils.getPicasso, using the session email and
        // password, from a URL built from the user id, with the account icon as placeholder.
        ImageUtils.getPicasso(accountUserPresenter.getUserEnterpriseFromSession().getEmail(),
                userEnterpriseFromSession.getPassword(), getActivity())
                .load(ImageUtils.getUserEnterpriseImageUrl(userEnterprise.getUserId()))
                .placeholder(R.drawable.ic_account)
                .into(imageViewAccount);

        editTextName.setText(userEnterprise.getName());
        editTextLastNameM.setText(userEnterprise.getLastnameM());
        editTextLastNameF.setText(userEnterprise.getLastnameF());
        editTextEmail.setText(userEnterprise.getEmail());
        editTextEnterprise.setText(userEnterprise.getEnterprise().getName());

        // The serial name is written only when it is non-empty; otherwise the field keeps its
        // earlier text.
        if (userEnterprise.getSerialName() != null) {
            if (!userEnterprise.getSerialName().isEmpty()) {
                editTextSerialName.setText(userEnterprise.getSerialName());
            }
        }

        // Likewise left untouched when the user has no current invoice number.
        if (userEnterprise.getCurrentInvoiceNumber() != null) {
            editTextCurrentInvoiceNumber.setText(userEnterprise.getCurrentInvoiceNumber().toString());
        }
    }

    /**
     * Overload outside the view interface, used after an edit. It reads the userEnterprise field,
     * which must already hold the edited record.
     */
    public void fillViewWithUserEnterprise(String pathImageCompress) {
        if (snackBarNetworkError != null) {
            snackBarNetworkError.dismiss();
        }
        snackBarNetworkError = null;
        accountUserLayout.setVisibility(View.VISIBLE);

        editTextName.setText(userEnterprise.getName());
        editTextLastNameM.setText(userEnterprise.getLastnameM());
        editTextLastNameF.setText(userEnterprise.getLastnameF());
        editTextEmail.setText(userEnterprise.getEmail());
        editTextEnterprise.setText(userEnterprise.getEnterprise().getName());

        if (userEnterprise.getSerialName() != null) {
            if (!userEnterprise.getSerialName().isEmpty()) {
                editTextSerialName.setText(userEnterprise.getSerialName());
            }
        }

        if (userEnterprise.getCurrentInvoiceNumber() != null) {
            editTextCurrentInvoiceNumber.setText(userEnterprise.getCurrentInvoiceNumber().toString());
        }

        // A null path means no new image, so the current photo stays.
        if (pathImageCompress != null) {
            File imageCompressFile = new File(pathImageCompress);
            Bitmap imageUserEnterpriseBitmap = BitmapFactory.decodeFile(imageCompressFile.getAbsolutePath());

            try {
                // If reading the file's rotation throws IOException, the bitmap is kept as
                // decoded, unrotated.
                imageUserEnterpriseBitmap = ImageUtils.checkImageRotation(imageUserEnterpriseBitmap, pathImageCompress);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The bitmap is stored on the user and shown from there.
            userEnterprise.setImageUserEnterpriseBitmap(imageUserEnterpriseBitmap);
            imageViewAccount.setImageBitmap(userEnterprise.getImageUserEnterpriseBitmap());
        }
    }

    @Override
    public void onNetworkConnectionError() {
        // Resources and the snackbar need an attached fragment.
        if (getActivity() != null && isAdded()) {
            snackBarNetworkError = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getResources().getString(R.string.network_connect), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry action drops the snackbar before asking again, so a new
                            // failure creates a fresh one.
                            snackBarNetworkError.dismiss();
                            snackBarNetworkError = null;
                            accountUserPresenter.getUserEnterprise(userEnterpriseFromSession.getUserId());
                        }
                    });

            // If this tab isn't selected, the snackbar is kept unshown for setUserVisibleHint.
            if (tabLayout != null && tabLayout.getSelectedTabPosition() == tabPositionParam && !isRemoving()) {
                snackBarNetworkError.show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked: any OK result that has extras is handled as an edit.
        if (resultCode == Activity.RESULT_OK) {
            if (data.getExtras() != null) {
                String pathImageCompress = (String) data.getExtras().getSerializable("IMAGE_RESULT");
                UserEnterprise userEnterpriseResult = (UserEnterprise) data.getExtras().getSerializable("ACCOUNT_USER_ENTERPRISE_RESULT");

                // Nothing is repainted unless an edited user came back; an image path alone is
                // ignored.
                if (userEnterpriseResult != null) {
                    userEnterprise = userEnterpriseResult;
                    fillViewWithUserEnterprise(pathImageCompress);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Shows a network error that was deferred because this tab wasn't selected when the
        // failure arrived.
        if (isVisibleToUser && getView() != null && snackBarNetworkError != null && !isRemoving()) {
            snackBarNetworkError.show();
        }
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

}
