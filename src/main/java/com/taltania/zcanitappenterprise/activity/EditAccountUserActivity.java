/*
 * Lets the session user edit their name fields and account picture and change their password,
 * handing the saving to a presenter and receiving outcomes through the EditAccountUserView
 * callbacks. The record to edit arrives as a Serializable intent extra and is filled into the
 * form, while the presenter's session record supplies the current password, the enterprise and the
 * image credentials. Picking an image goes through a chooser of gallery apps, camera apps and a
 * remove option, with a runtime permission check where needed, and the result arrives in
 * onActivityResult. A dirty flag, set by text edits and image changes, decides whether leaving
 * asks for confirmation. The success dialog's accept button returns the edited record and image
 * path to the caller.
 */
package com.taltania.zcanitappenterprise.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Enterprise;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.EditAccountUserPresenter;
import com.taltania.zcanitappenterprise.presenter.EditAccountUserPresenterImpl;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.TextFormatUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the TextWatcher of the three name fields, so every edit in any of them goes
 * through onTextChanged and marks the form dirty.
 */
public class EditAccountUserActivity extends AppCompatActivity implements EditAccountUserView, TextWatcher {

    /**
     * Permission request codes, passed to requestPermissions and matched in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST_CODE = 100;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 101;

    /**
     * Extra keys of the result intent, which closeActivity fills only on RESULT_OK.
     */
    public static final String IMAGE_RESULT_KEY = "IMAGE_RESULT";
    public static final String ACCOUNT_USER_ENTERPRISE_RESULT_KEY = "ACCOUNT_USER_ENTERPRISE_RESULT";
    /**
     * These are request codes for startActivityForResult, not result codes; onActivityResult
     * branches on them after checking for RESULT_OK.
     */
    public static final int RESULT_GALLERY=1;
    public static final int RESULT_CAMERA=2;
    public static final int RESULT_REMOVE_IMAGE=3;

    /**
     * Read by onBackPressed; set by user text edits and by any image pick, capture or removal, and
     * never reset.
     */
    private boolean dataChanged = false;
    /**
     * Keeps the chooser's selected intent so onRequestPermissionsResult can launch it once a
     * permission is granted.
     */
    private Intent dialogImageIntent;

    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog progressDialog;
    /**
     * Kept in a field so closeChangePasswordDialog can dismiss it from the presenter side.
     */
    private AlertDialog changePasswordDialog;

    private EditAccountUserPresenter editAccountUserPresenter;

    private TextInputEditText editTextName;
    private TextInputEditText editTextLastNameF;
    private TextInputEditText editTextLastNameM;
    private TextInputEditText editTextCurrentPassword;
    private TextInputEditText editTextNewPassword;
    private TextInputEditText editTextConfirmPassword;

    private UserEnterprise userEnterprise;
    /**
     * Session copy from the presenter; its password is compared in the change-password dialog, and
     * its email, password and user id load the picture.
     */
    private UserEnterprise userEnterpriseFromSession;

    /**
     * Path of the picked or captured image, returned under IMAGE_RESULT_KEY; null after removal.
     */
    private String imageAccountPath;
    private Bitmap imageAccountBitmap;
    private ImageView imageViewAccount;
    /**
     * Set by the remove option and cleared by a new pick or capture, so the last image action
     * decides what buildUserEnterprise sends.
     */
    private boolean deleteImageUserEnterprise = false;
    /**
     * True only while fillViewWithUserEnterprise sets the fields, so programmatic setText does not
     * count as a user edit.
     */
    private boolean ignoreNextTextChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_user_edit);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // The presenter must exist before the session lookup, and both records must be loaded
        // before fillViewWithUserEnterprise runs at the end of onCreate.
        editAccountUserPresenter = new EditAccountUserPresenterImpl(this);
        userEnterpriseFromSession = editAccountUserPresenter.getUserEnterpriseFromSession();
        userEnterprise = (UserEnterprise)getIntent().getSerializableExtra("userEnterprise");

        // Not cancelable by back or an outside touch, so it stays up until hideProgress dismisses
        // it.
        progressDialog = new ProgressDialog(EditAccountUserActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        editTextName = findViewById(R.id.editTextName);
        // Listeners are attached before the fields are filled; the ignoreNextTextChange flag keeps
        // that first fill from setting dataChanged.
        editTextName.addTextChangedListener(this);
        editTextLastNameF = findViewById(R.id.editTextLastNameF);
        editTextLastNameF.addTextChangedListener(this);
        editTextLastNameM = findViewById(R.id.editTextLastNameM);
        editTextLastNameM.addTextChangedListener(this);
        imageViewAccount = findViewById(R.id.imageViewAccount);

        FloatingActionButton fabImageAccount = findViewById(R.id.fabImageAccount);
        fabImageAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadImage();
            }
        });

        fillViewWithUserEnterprise(userEnterprise);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_account_user_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The Up arrow goes through onBackPressed so the unsaved-changes prompt applies to it too.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_change_password) {
            // Buttons are built with null listeners; the accept handler is swapped in from onShow,
            // where getButton no longer returns null, so a validation error leaves the dialog
            // open.
            changePasswordDialog = new AlertDialog.Builder(EditAccountUserActivity.this)
                    .setTitle(R.string.change_password_title)
                    .setPositiveButton(R.string.dialog_accept_button, null)
                    .setNegativeButton(R.string.dialog_cancel_button, null)
                    .create();
            View linearLayout = getLayoutInflater().inflate(R.layout.change_password, null);
            changePasswordDialog.setView(linearLayout);
            editTextCurrentPassword = linearLayout.findViewById(R.id.currentPassword);
            editTextNewPassword = linearLayout.findViewById(R.id.newPassword);
            editTextConfirmPassword = linearLayout.findViewById(R.id.confirmNewPassword);
            // Disables the long-press menu on the confirmation field.
            editTextConfirmPassword.setLongClickable(false);

            changePasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button b = changePasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String current = editTextCurrentPassword.getText().toString();
                            String newPassword = editTextNewPassword.getText().toString();
                            String confirm = editTextConfirmPassword.getText().toString();

                            // Checks run in order and stop at the first failure: current must
                            // equal the session password, new must differ from current, be at
                            // least 8 characters, then match the confirmation; e.g. new "abc123"
                            // (6 chars) shows the length error.
                            if (!userEnterpriseFromSession.getPassword().equals(current)) {
                                showErrorMsg(R.string.change_password_current_error);
                                return;
                            } else if (current.equals(newPassword)) {
                                showErrorMsg(R.string.same_password_error);
                                return;
                            } else if (newPassword.length() < 8) {
                                showErrorMsg(R.string.invalid_password_length);
                                return;
                            }
                            if (!isValidPassword(newPassword, confirm)) {
                                return;
                            }

                            // The dialog is not dismissed here; it stays open until
                            // closeChangePasswordDialog is called.
                            editAccountUserPresenter.updateUserEnterprisePassword(newPassword);
                        }
                    });
                }
            });

            if(!isFinishing()) {
                changePasswordDialog.show();
            }

            return true;
        } else if(id == R.id.action_save) {

            // Hides the soft keyboard only when a focused view with a window token exists.
            InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm2 != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            if(!validateFieldsToSave()) {
                // A failed validation returns false and sends nothing to the presenter.
                return false;
            }

            // Rebuilds the same intent-supplied object in place, so the field now holds the edited
            // values that closeActivity later returns.
            userEnterprise = buildUserEnterprise();

            showProgress(R.string.edit_account_user_save);
            editAccountUserPresenter.updateUserEnterprise(userEnterprise);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the form values, the session enterprise, the current bitmap and the delete flag into
     * userEnterprise; the bitmap is null when no new image was picked or the image was removed.
     */
    private UserEnterprise buildUserEnterprise() {
        Enterprise enterprise = userEnterpriseFromSession.getEnterprise();
        userEnterprise.setEnterprise(enterprise);
        userEnterprise.setName(editTextName.getText().toString());
        userEnterprise.setLastnameF(editTextLastNameF.getText().toString());
        userEnterprise.setLastnameM(editTextLastNameM.getText().toString());
        userEnterprise.setImageUserEnterpriseBitmap(imageAccountBitmap);

        userEnterprise.setDeleteImageUserEnterprise(deleteImageUserEnterprise);

        return userEnterprise;
    }

    public void loadImage() {
        openImageDialog();
    }

    /**
     * Builds the chooser in gallery, camera, remove order, appending to intents and resolveInfos
     * together so each adapter position matches the intent at the same index.
     */
    public void openImageDialog() {
        try {
            final List<Intent> intents = new ArrayList<Intent>();
            List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();


            PackageManager packageManager = getPackageManager();
            // May be null when there is no external cache directory, and then the camera intent
            // carries a null output extra.
            Uri output = getCaptureImageOutputUri();
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, output);

            //Select gallery intent
            Intent selectIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            //Remove image intent
            Intent removeImageIntent = new Intent(this, RemoveImageActivity.class);

            // Each matching app gets its own copy of the intent, pinned to that component so the
            // choice launches that app directly.
            List<ResolveInfo> listGalleryIntent = packageManager.queryIntentActivities(selectIntent, 0);

            for (ResolveInfo res : listGalleryIntent) {
                final Intent intent = new Intent(selectIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intents.add(intent);
                resolveInfos.add(res);
            }

            List<ResolveInfo> listCameraApps = packageManager.queryIntentActivities(intentCamera, 0);

            for (ResolveInfo res : listCameraApps) {
                final Intent intent = new Intent(intentCamera);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intents.add(intent);
                resolveInfos.add(res);
            }

            // The app's own RemoveImageActivity is resolved the same way, so it shows in the list
            // with its icon and label like the other apps.
            List<ResolveInfo> listRemoveImageApps = packageManager.queryIntentActivities(removeImageIntent, 0);
            for (ResolveInfo res : listRemoveImageApps) {
                final Intent intent = new Intent(removeImageIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intents.add(intent);
                resolveInfos.add(res);
            }

            openDialog(intents, resolveInfos);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openDialog(final List<Intent> intents, List<ResolveInfo> resolveInfoArrayList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(R.string.select_image_title);


        final ArrayAdapter<ResolveInfo> adapter = buildAdapter(this, resolveInfoArrayList);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The tapped position indexes the intents list, which lines up with the adapter's
                // ResolveInfo order.
                dialogImageIntent = intents.get(item);

                // The remove intent has no action, so it is recognised by its target class name
                // and checked before the action checks.
                if(dialogImageIntent.getComponent() != null && dialogImageIntent.getComponent().getClassName().equals(RemoveImageActivity.class.getName())) {
                    startActivityForResult(dialogImageIntent, RESULT_REMOVE_IMAGE);
                } else if(Intent.ACTION_PICK.equals(dialogImageIntent.getAction())) {
                    checkReadExternalStoragePermission();
                } else if(MediaStore.ACTION_IMAGE_CAPTURE.equals(dialogImageIntent.getAction())) {
                    checkCameraPermission();
                }
            }
        });

        AlertDialog alertDialog = builder.create();

        // The only button, labelled cancel, just closes the chooser.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if(!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Adapter over the ResolveInfo list whose rows use dialog_list_row; each row shows the app's
     * icon and label loaded through the PackageManager.
     */
    private static ArrayAdapter<ResolveInfo> buildAdapter(final Context context, final List<ResolveInfo> activitiesInfo) {
        ArrayAdapter<ResolveInfo> arrayAdapter =
                new ArrayAdapter<ResolveInfo>(context, R.layout.dialog_list_row, R.id.title, activitiesInfo) {
                    @Override
                    @NonNull
                    public View getView(final int position,
                                        final View convertView, @NonNull final ViewGroup parent) {
                        // Returns a view containing the image icon and the
                        // application's name for the ListView dialog.
                        View view = super.getView(position, convertView, parent);
                        // Reads the entry from the captured list, the same list passed to the
                        // ArrayAdapter constructor.
                        ResolveInfo resolveInfo = activitiesInfo.get(position);

                        ((ImageView) view.findViewById(R.id.icon))
                                .setImageDrawable(resolveInfo.loadIcon(context.getPackageManager()));

                        ((TextView) view.findViewById(R.id.title)).setText(resolveInfo.loadLabel(
                                context.getPackageManager()).toString());
                        return view;
                    }
                };

        return arrayAdapter;
    }

    private void checkCameraPermission() {
        // Camera launch needs both camera and write storage granted; otherwise both are requested
        // and the launch resumes in onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)) {
            startActivityForResult(dialogImageIntent, RESULT_CAMERA);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE);
        }
    }

    /**
     * With read storage already granted the gallery opens at once; otherwise the request's result
     * decides in onRequestPermissionsResult.
     */
    private void checkReadExternalStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            startActivityForResult(dialogImageIntent, RESULT_GALLERY);
        }
    }

    /**
     * The authority is the package name plus ".provider", so it must match the app's FileProvider
     * declaration; returns null without an external cache directory.
     */
    private Uri getCaptureImageOutputUri() {
        File cameraImage = getCapturedImageFile();

        if(cameraImage != null) {
            return FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", cameraImage);
        }

        return null;
    }

    /**
     * Results other than RESULT_OK, such as a cancelled picker, change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_GALLERY) {
                try {
                    if(data != null && data.getData() != null) {
                        Uri selectedImage = data.getData();

                        // The content URI is resolved to a file path; the image is used only if
                        // that file exists.
                        imageAccountPath = getPathFromUri(selectedImage);
                        File imageFile = new File(getPathFromUri(selectedImage));
                        if(imageFile.exists()) {
                            imageAccountBitmap = ImageUtils.decodeSampledBitmap(imageFile);
                            imageAccountBitmap = ImageUtils.checkImageRotation(imageAccountBitmap, imageFile.getPath());
                            imageViewAccount.setImageBitmap(imageAccountBitmap);
                            deleteImageUserEnterprise = false;
                            dataChanged = true;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if(requestCode == RESULT_CAMERA) {
                try {
                    // The camera wrote into the fixed cache file passed as EXTRA_OUTPUT, so that
                    // file is read back here.
                    if(getCapturedImageFile() != null) {
                        imageAccountPath = getCapturedImageFile().getPath();
                        imageAccountBitmap = ImageUtils.decodeSampledBitmap(new File(imageAccountPath));
                        imageAccountBitmap = ImageUtils.checkImageRotation(imageAccountBitmap, imageAccountPath);
                        imageViewAccount.setImageBitmap(imageAccountBitmap);
                        deleteImageUserEnterprise = false;
                        dataChanged = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }  else if(requestCode == RESULT_REMOVE_IMAGE) {
                // Removal clears both the bitmap and path, shows the default account icon and sets
                // the delete flag.
                imageAccountBitmap = null;
                imageAccountPath = null;

                imageViewAccount.setImageDrawable(getResources().getDrawable(R.drawable.ic_account));

                deleteImageUserEnterprise = true;
                dataChanged = true;
            }
        }
    }

    /**
     * Relaunches the stored dialogImageIntent only when the first grant result is granted; a
     * denial does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(grantResults.length > 0) {
            if(requestCode == CAMERA_REQUEST_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(dialogImageIntent, RESULT_CAMERA);
            } else if(requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(dialogImageIntent, RESULT_GALLERY);
            }
        }
    }

    /**
     * Only checks that the new password and its confirmation match, showing an error dialog when
     * they differ.
     */
    private boolean isValidPassword(String password, String confirm) {
        if (!password.equals(confirm)) {
            showErrorMsg(R.string.different_password_error);
            return false;
        }
        return true;
    }

    /**
     * Checks the name, then the first last name, with TextFormatUtils.isValidName, stopping at the
     * first failure and showing its message.
     */
    private boolean validateFieldsToSave() {

        InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm2 != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if(!TextFormatUtils.isValidName(editTextName.getText().toString())) {
            showErrorMsg(R.string.invalid_name);
            return false;
        }

        if(!TextFormatUtils.isValidName(editTextLastNameF.getText().toString())) {
            showErrorMsg(R.string.invalid_last_f_name);
            return false;
        }

        return true;
    }

    /**
     * Skipped while finishing, since showing a dialog on a finishing activity can fail.
     */
    public void showProgress(int progressMsgId) {
        if(!isFinishing()) {
            progressDialog.setMessage(getResources().getString(progressMsgId));
            progressDialog.show();
            // The progress bar is looked up after show(), once the dialog has built its views, and
            // its spinner is tinted with the primary colour.
            ProgressBar v = progressDialog.findViewById(android.R.id.progress);
            v.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress() {
        // Null and showing checks let this run from onDestroy and from the presenter repeatedly
        // without error.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMsg(int errorMsgId) {
        // Each call builds a new dialog; the accept button only dismisses it.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(errorMsgId));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if(!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void showSuccessMsg(int successMsgId) {
        // Not cancelable, so accept is the only way out, and it ends the activity with RESULT_OK
        // and the edited data.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));
        alertDialog.setMessage(getResources().getString(successMsgId));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                closeActivity(RESULT_OK);
            }
        });

        if(!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Fills the three name fields with the flag raised, then loads the picture from the session
     * user's image URL with the account icon as placeholder.
     */
    public void fillViewWithUserEnterprise(UserEnterprise userEnterprise) {
        ignoreNextTextChange = true;
        editTextName.setText(userEnterprise.getName());
        editTextLastNameF.setText(userEnterprise.getLastnameF());
        editTextLastNameM.setText(userEnterprise.getLastnameM());

        // The Picasso instance is built from the session email and password and the application
        // context.
        Picasso picasso = ImageUtils.getPicasso(userEnterpriseFromSession.getEmail(), userEnterpriseFromSession.getPassword(), getContext());
        picasso
                .load(ImageUtils.getUserEnterpriseImageUrl(userEnterpriseFromSession.getUserId()))
                .placeholder(R.drawable.ic_account)
                .into(imageViewAccount);
        ignoreNextTextChange = false;
    }

    @Override
    public void onUpdatePasswordSuccess(int successMsgId) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));
        alertDialog.setMessage(getResources().getString(successMsgId));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if(!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onNetworkConnectionError() {
        // Long snackbar anchored to the coordinator layout.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_LONG);

        if(!isFinishing()) {
            snackbar.show();
        }
    }

    /**
     * A fixed file name in the external cache, so each capture overwrites it and the camera result
     * reads the same file the capture intent targeted.
     */
    private File getCapturedImageFile() {
        if(getExternalCacheDir() != null) {
            return new File(getExternalCacheDir().getPath(), "taltania_account_user_account" + ".png");
        }

        return null;
    }

    /**
     * On RESULT_OK the bitmap and image fields are cleared before the record goes into the intent,
     * so the image comes back only as the path under IMAGE_RESULT_KEY.
     */
    public void closeActivity(int resultCode) {
        Intent returnIntent = new Intent();

        if(resultCode == RESULT_OK) {
            returnIntent.putExtra(IMAGE_RESULT_KEY, imageAccountPath);
            userEnterprise.setImageUserEnterpriseBitmap(null);
            userEnterprise.setImageUserEnterprise(null);
            returnIntent.putExtra(ACCOUNT_USER_ENTERPRISE_RESULT_KEY, userEnterprise);
        }
        setResult(resultCode, returnIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing progress dialog so it does not outlive the activity's window.
        hideProgress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Edits made by fillViewWithUserEnterprise are ignored; any other change marks the form
        // dirty.
        if(ignoreNextTextChange) return;

        dataChanged = true;
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity, as used for the Picasso
        // instance.
        return getApplicationContext();
    }

    @Override
    public void closeChangePasswordDialog() {
        if(changePasswordDialog != null) {
            changePasswordDialog.dismiss();
        }
    }

    /**
     * Looks up the MediaStore DATA column for the URI; with no cursor, no such column or no rows
     * it falls back to the URI's own path, and null input gives null.
     */
    public String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index < 0 || !cursor.moveToFirst()) {
                    return uri.getPath();
                }
                return cursor.getString(column_index);
            } finally {
                // Runs on every return path inside the try, so the cursor is always closed.
                cursor.close();
            }
        } else {
            return uri.getPath();
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes a confirmation dialog opens: the cancel-labelled button stays on
        // the screen, the other leaves with RESULT_CANCELED; without changes back works normally.
        if(dataChanged) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.return_alert_message));
            alertDialog.setTitle(R.string.return_alert_title);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.return_alert_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeActivity(RESULT_CANCELED);
                        }
                    });

            if(!isFinishing()) {
                alertDialog.show();
            }
        } else {
            super.onBackPressed();
        }
    }
}
