/*
 * Collects a new enterprise user's details, validates them, and hands a filled UserEnterprise to
 * the presenter. The presenter reports back through the CreateUserEnterpriseView callbacks
 * implemented here: progress, success, error and network failure. An optional profile image comes
 * from a chooser listing gallery, camera and remove-image activities. Gallery and camera go
 * through a permission check, then a 1:1 crop, and the decoded bitmap is kept until save copies it
 * into the model. The dataChanged flag is shared across text edits, crop results and back
 * navigation, so leaving after an edit asks for confirmation first.
 */
package com.taltania.zcanitappenterprise.activity;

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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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
import com.yalantis.ucrop.UCrop;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Enterprise;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.CreateUserEnterprisePresenter;
import com.taltania.zcanitappenterprise.presenter.CreateUserEnterprisePresenterImpl;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.TextFormatUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own TextWatcher for every form field, so any edit sets dataChanged.
 */
public class CreateUserEnterpriseActivity extends AppCompatActivity implements CreateUserEnterpriseView, TextWatcher {

    // View's
    private TextInputEditText editTextEmail;
    private TextInputEditText editTextName, editTextSerialName, editTextCurrentInvoiceNumber, editTextPassword, editTextConfirmPassword, editTextLastNameF, editTextLastNameM;
    private CoordinatorLayout coordinatorLayout;
    private ImageView imageViewUserEnterprise;
    /**
     * Keeps the intent chosen in the image chooser, so it can still be launched after an
     * asynchronous permission request returns.
     */
    private Intent dialogImageIntent;

    // Models
    private UserEnterprise userEnterprise = new UserEnterprise();
    /**
     * Permission request codes, passed only to requestPermissions and matched in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST_CODE = 100;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 101;
    /**
     * Despite the RESULT_ prefix, these three are request codes for startActivityForResult and are
     * matched against requestCode in onActivityResult, not against resultCode.
     */
    public final static int RESULT_GALLERY = 1;
    public final static int RESULT_CAMERA = 2;
    public final static int RESULT_REMOVE_IMAGE = 3;
    public final static String USER_ENTERPRISE_RESULT_KEY = "USER_ENTERPRISE_RESULT";

    private ProgressDialog progressDialog;
    private CreateUserEnterprisePresenter createUserEnterprisePresenter;
    /**
     * Becomes true on any keystroke or on a successful crop, and is never reset; while true, back
     * navigation asks before discarding.
     */
    private boolean dataChanged = false;

    /**
     * Stays null until a crop succeeds and goes back to null when the image is removed;
     * buildUserEnterprise copies whatever it holds, null included.
     */
    private Bitmap imageUserEnterpriseBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_enterprise_create);
        // The presenter gets this activity as its view, so its results come back through the
        // overridden callbacks below.
        createUserEnterprisePresenter = new CreateUserEnterprisePresenterImpl(this);

        progressDialog = new ProgressDialog(this);
        // The progress dialog cannot be dismissed by the user, so it stays up until hideProgress
        // runs.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        editTextName = findViewById(R.id.editTextProfileName);
        // Every field registered below shares this activity as listener, so onTextChanged cannot
        // tell which field changed.
        editTextName.addTextChangedListener(this);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextEmail.addTextChangedListener(this);
        editTextLastNameF = findViewById(R.id.editTextLastNameF);
        editTextLastNameF.addTextChangedListener(this);
        editTextLastNameM = findViewById(R.id.editTextLastNameM);
        editTextLastNameM.addTextChangedListener(this);
        editTextSerialName = findViewById(R.id.editTextSerialName);
        editTextSerialName.addTextChangedListener(this);
        editTextCurrentInvoiceNumber = findViewById(R.id.editTextCurrentInvoiceNumber);
        editTextCurrentInvoiceNumber.addTextChangedListener(this);
        editTextPassword = findViewById(R.id.editTextPassword);
        editTextPassword.addTextChangedListener(this);
        editTextConfirmPassword = findViewById(R.id.editTextConfirmPassword);
        editTextConfirmPassword.addTextChangedListener(this);

        imageViewUserEnterprise = findViewById(R.id.imageViewUserEnterprise);

        FloatingActionButton fab = this.findViewById(R.id.fabImageUserEnterprise);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadImage();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_user_enterprise, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Without edits the default back behavior runs; with edits a confirmation dialog decides.
        if (dataChanged) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.return_alert_message));
            alertDialog.setTitle(R.string.return_alert_title);
            // The positive button carries the cancel label and only closes the dialog, keeping the
            // user on the form.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });

            // The negative button abandons the form and returns RESULT_CANCELED to the caller.
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.return_alert_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    closeActivity(RESULT_CANCELED);
                }
            });

            // A dialog is only shown while the activity is not finishing, so none is opened for a
            // window that is going away.
            if (!isFinishing())
                alertDialog.show();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar up arrow reuses onBackPressed, so it gets the same unsaved-changes
                // prompt.
                onBackPressed();
                return true;
            case R.id.action_save:
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Each link is checked because no view may have focus and the focused view may
                // lack a window token.
                if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Validation stops at the first failing field, which has already shown its own
                // error dialog.
                if (!validateFieldsToSave())
                    return false;
                // Order matters: the model is filled from the fields before the progress dialog
                // opens and the presenter receives it.
                buildUserEnterprise();
                showProgress(R.string.user_enterprise_create_start);
                createUserEnterprisePresenter.createUserEnterprise(userEnterprise);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email.trim())) {
            showErrorMsg(R.string.empty_email_error);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showErrorMsg(R.string.invalid_email_error);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks run in a fixed order: name, editTextLastNameF, email, password length, password
     * match, invoice number. Only the first failure is shown. editTextLastNameM and the serial
     * name are never checked.
     */
    private boolean validateFieldsToSave() {

        if (!TextFormatUtils.isValidName(editTextName.getText().toString())) {
            showErrorMsg(R.string.invalid_name);
            return false;
        }

        if (!TextFormatUtils.isValidName(editTextLastNameF.getText().toString())) {
            showErrorMsg(R.string.invalid_last_f_name);
            return false;
        }

        if (!isValidEmail(editTextEmail.getText().toString()))
            return false;

        String password = editTextPassword.getText().toString();
        String confirmPassword = editTextConfirmPassword.getText().toString();

        // Length is checked before the match check, so "abc1234" (7 characters) fails here even if
        // the confirmation is identical; "abc12345" passes on to the comparison.
        if (password.length() < 8) {
            showErrorMsg(R.string.invalid_password_length);
            return false;
        }

        if (!isValidPassword(password, confirmPassword, R.string.different_password_error))
            return false;

        // The invoice number is required here, even though buildUserEnterprise also has a null
        // branch for it.
        if (editTextCurrentInvoiceNumber.getText() == null || editTextCurrentInvoiceNumber.getText().toString().isEmpty()) {
            showErrorMsg(R.string.invalid_current_invoice_number);
            return false;
        }

        return true;
    }

    /**
     * Writes into the single userEnterprise instance kept by the activity, so a repeated save
     * overwrites the previous values rather than creating a new object.
     */
    public void buildUserEnterprise() {

        // Basic information
        userEnterprise.setName(editTextName.getText().toString());
        userEnterprise.setEmail(editTextEmail.getText().toString());
        userEnterprise.setLastnameF(editTextLastNameF.getText().toString());
        userEnterprise.setLastnameM(editTextLastNameM.getText().toString());
        userEnterprise.setPassword(editTextPassword.getText().toString());

        // Nullables fields
        if (editTextSerialName.getText() != null && !editTextSerialName.getText().toString().isEmpty())
            userEnterprise.setSerialName(editTextSerialName.getText().toString());
        else
            userEnterprise.setSerialName(null);
        // Integer.valueOf needs a decimal integer that fits an int; "42" becomes 42, while text
        // such as "12a" or "3000000000" throws NumberFormatException.
        if (editTextCurrentInvoiceNumber.getText() != null && !editTextCurrentInvoiceNumber.getText().toString().isEmpty())
            userEnterprise.setCurrentInvoiceNumber(Integer.valueOf(editTextCurrentInvoiceNumber.getText().toString()));
        else
            userEnterprise.setCurrentInvoiceNumber(null);

        // Only the enterprise id is set on a fresh Enterprise, taken from the session user that
        // the presenter exposes.
        Enterprise enterprise = new Enterprise();
        enterprise.setEnterpriseId(this.createUserEnterprisePresenter.getUserFromSession().getEnterprise().getEnterpriseId());
        userEnterprise.setEnterprise(enterprise);
        userEnterprise.setImageUserEnterpriseBitmap(imageUserEnterpriseBitmap);
    }

    // Show progressBar
    @Override
    public void showProgress(int message) {
        if(!isFinishing()) {
            progressDialog.setMessage(getResources().getString(message));
            progressDialog.show();
            // The inner progress bar is looked up only after show(), once the dialog's views
            // exist, and is then tinted with the primary color.
            ProgressBar mProgressBar = progressDialog.findViewById(android.R.id.progress);
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress() {
        // Does nothing when no dialog is showing, so it can be called both after a request and
        // again from onDestroy.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showSuccessMsg(int msg) {
        // The success dialog cannot be cancelled; its only button closes the screen with
        // RESULT_OK.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getResources().getString(R.string.alert_dialog_title));
        dialog.setMessage(getResources().getString(msg));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                closeActivity(RESULT_OK);
            }
        });

        if (!isFinishing())
            dialog.show();
    }

    public void closeActivity(int code) {
        // The caller receives only the code; the result intent carries no extras.
        setResult(code, new Intent());
        finish();
    }

    @Override
    public void onNetworkConnectionError() {
        // The snackbar is anchored to the coordinator layout and disappears by itself after the
        // long duration.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_LONG);
        if (!isFinishing())
            snackbar.show();
    }

    @Override
    public Context getContext() {
        // Returns the application context, not the activity, so it cannot be used to show dialogs
        // tied to this screen.
        return getApplicationContext();
    }

    @Override
    public void showErrorMsg(int error) {
        // Unlike the success dialog, this one keeps the default cancelable behavior and only
        // dismisses itself.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(error));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        if (!isFinishing())
            alertDialog.show();
    }

    public void loadImage() {
        openImageDialog();
    }

    /**
     * Builds two parallel lists, one of intents and one of ResolveInfo, filled in the same order:
     * gallery, then camera, then remove. An item's position in the dialog therefore selects the
     * matching intent. Any exception is printed and no chooser appears.
     */
    public void openImageDialog() {
        try {
            List<Intent> intents = new ArrayList<>();
            List<ResolveInfo> activitiesInfo = new ArrayList<>();

            PackageManager packageManager = this.getPackageManager();

            Uri outputFileUri = getImageTempOutputUri();

            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its full-size photo to the temporary file's content URI, which may
            // be null when no external cache exists.
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            final Intent intentRemoveImage = new Intent(this, RemoveImageActivity.class);

            List<ResolveInfo> listGallery = packageManager.queryIntentActivities(intentGallery, 0);
            List<ResolveInfo> listCamera = packageManager.queryIntentActivities(intentCamera, 0);
            List<ResolveInfo> listRemoveImage = packageManager.queryIntentActivities(intentRemoveImage, 0);

            for (ResolveInfo infoRes : listGallery) {
                // Each resolved handler gets its own copy of the base intent pinned to that
                // explicit component, so the chooser row launches exactly that app.
                Intent intent = new Intent(intentGallery);
                intent.setComponent(new ComponentName(infoRes.activityInfo.packageName, infoRes.activityInfo.name));
                intents.add(intent);
                activitiesInfo.add(infoRes);
            }

            for (ResolveInfo infoRes : listCamera) {
                Intent intent = new Intent(intentCamera);
                intent.setComponent(new ComponentName(infoRes.activityInfo.packageName, infoRes.activityInfo.name));
                intents.add(intent);
                activitiesInfo.add(infoRes);
            }

            for (ResolveInfo infoRes : listRemoveImage) {
                Intent intent = new Intent(intentRemoveImage);
                intent.setComponent(new ComponentName(infoRes.activityInfo.packageName, infoRes.activityInfo.name));
                intents.add(intent);
                activitiesInfo.add(infoRes);
            }

            openDialog(intents, activitiesInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Uri to save image
     */
    private Uri getImageTempOutputUri() {
        // Returns null when getImageTempFile finds no external cache; otherwise FileProvider maps
        // the file using the package name plus ".provider" as authority.
        Uri outputFileUri = null;
        if(getImageTempFile() != null)
            outputFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", getImageTempFile());
        return outputFileUri;
    }

    private void openDialog(final List<Intent> intents, List<ResolveInfo> activitiesInfo) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(R.string.select_image_title);

        ArrayAdapter<ResolveInfo> adapter = buildAdapter(this, activitiesInfo);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Dispatch depends on the chosen intent. The remove-image activity starts
                // directly. ACTION_PICK goes through the storage permission check, and
                // ACTION_IMAGE_CAPTURE through the camera permission check.
                dialogImageIntent = intents.get(item);
                if (dialogImageIntent.getComponent() != null && dialogImageIntent.getComponent().getClassName().equals(RemoveImageActivity.class.getName()))
                    startActivityForResult(dialogImageIntent, RESULT_REMOVE_IMAGE);
                else if (Intent.ACTION_PICK.equals(dialogImageIntent.getAction()))
                    checkReadExternalStoragePermission();
                else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(dialogImageIntent.getAction()))
                    checkCameraPermission();
            }
        });

        final AlertDialog alertDialog = builder.create();
        // The cancel button only closes the chooser and leaves dialogImageIntent as it was.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        if (!isFinishing())
            alertDialog.show();
    }

    private static ArrayAdapter<ResolveInfo> buildAdapter(final Context context, final List<ResolveInfo> activitiesInfo) {

        return new ArrayAdapter<ResolveInfo>(context, R.layout.dialog_list_row, R.id.title, activitiesInfo) {
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView fills the title from ResolveInfo.toString(); the label and icon
                // set below replace it with the handler app's own.
                View view = super.getView(position, convertView, parent);

                ResolveInfo info = activitiesInfo.get(position);

                ImageView iconImageView = view.findViewById(R.id.icon);
                iconImageView.setImageDrawable(info.loadIcon(context.getPackageManager()));

                TextView nameTextView = view.findViewById(R.id.title);
                nameTextView.setText(info.loadLabel(context.getPackageManager()).toString());

                return view;
            }
        };
    }

    private void checkReadExternalStoragePermission() {
        // Without the permission, the request is made and the gallery launch continues in
        // onRequestPermissionsResult; otherwise the stored intent starts at once.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
        } else startActivityForResult(dialogImageIntent, RESULT_GALLERY);
    }

    private void checkCameraPermission() {
        // Both CAMERA and WRITE_EXTERNAL_STORAGE must already be granted to launch directly; if
        // either is missing, both are requested together.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
            startActivityForResult(dialogImageIntent, RESULT_CAMERA);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK, such as a cancelled pick, capture or crop, leaves the
        // current image and state untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_GALLERY) {

                if (data != null && data.getData() != null) {
                        Uri userImageUri = data.getData();
                        if(userImageUri != null) {
                            // A gallery image is cropped from its content URI into the fixed
                            // temporary file.
                            startCropActivity(userImageUri, Uri.fromFile(getImageTempFile()));
                        }
                }

            } else if (requestCode == RESULT_CAMERA) {
                if (getImageTempOutputUri() != null) {
                    // For the camera, the photo already sits in the temporary file, so the crop
                    // reads and writes that same file.
                    startCropActivity(Uri.fromFile(getImageTempFile()), Uri.fromFile(getImageTempFile()));
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                // getPath returns the media store path when a cursor comes back, else the URI's
                // own path.
                String path = getPath(resultUri);

                File inputFile = new File(path);
                if (inputFile.exists()) {
                    try {
                        // The cropped file is decoded through ImageUtils, then passed to its
                        // rotation check before being shown and kept for saving.
                        Bitmap decodedBitmap = ImageUtils.decodeSampledBitmap(inputFile);
                        imageUserEnterpriseBitmap = ImageUtils.checkImageRotation(decodedBitmap, inputFile.getPath());
                        imageViewUserEnterprise.setImageBitmap(imageUserEnterpriseBitmap);
                        // Only a successful decode marks the form as changed; an IOException is
                        // printed and the previous image remains.
                        dataChanged = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if(requestCode == RESULT_REMOVE_IMAGE) {
                imageUserEnterpriseBitmap = null;
                // Removing the image clears the bitmap and restores the default account icon, but
                // does not set dataChanged.
                imageViewUserEnterprise.setImageDrawable(getResources().getDrawable(R.drawable.ic_account));
            }
        }
    }

    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // try to retrieve the image from the media store first
        // this will only work for images selected from gallery
        String[] projection = { MediaStore.Images.Media.DATA };
        // If a cursor is returned, the first row's DATA column is read, and the cursor is closed
        // before returning.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String res = cursor.getString(column_index);
            cursor.close();
            return res;
        }
        // if the above method didn't work, let's see if the ContentResolver was able to
        // resolve the uri directly
        String filePath = uri.getPath();
        if (filePath != null) {
            return filePath;
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, as when the request is interrupted, is ignored, and a denial
        // simply does nothing.
        if (grantResults.length > 0) {

            if (requestCode == CAMERA_REQUEST_CODE) {
                // Only the first result, which for this request is CAMERA, decides whether the
                // stored camera intent is launched.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(dialogImageIntent, RESULT_CAMERA);
                }
            } else if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(dialogImageIntent, RESULT_GALLERY);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit in any registered field counts as a change, even retyping the same text.
        dataChanged = true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Create file to temporal store image
     */
    private File getImageTempFile() {
        File imageTemp = null;
        if(getExternalCacheDir() != null) {
            // The temporary file has a fixed name in the external cache, so each new capture or
            // crop overwrites the previous one.
            imageTemp = new File(getExternalCacheDir().getPath(), "taltania_user_enterprise_account.png");
        }
        return imageTemp;
    }

    /**
     * Valida si las contraseñas son iguales
     *
     * @param pass
     * @param confirmPass
     * @param errorMsg
     * @return Boolean
     */
    private boolean isValidPassword(String pass, String confirmPass, int errorMsg) {
        // The comparison is exact and case-sensitive: "Secret12" and "secret12" differ and trigger
        // the supplied message.
        if (!pass.equals(confirmPass)) {
            showErrorMsg(errorMsg);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed on destroy so it is not left attached to a closed
        // activity.
        hideProgress();
    }

    /**
     * Go to crop activity
     *
     * @param sourceUri Uri
     * @param destinationUri Uri
     */
    private void startCropActivity(final Uri sourceUri, Uri destinationUri) {
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        options.setToolbarColor(getResources().getColor(R.color.primary));
        options.setActiveWidgetColor(getResources().getColor(R.color.primary));
        options.setToolbarTitle(getResources().getString(R.string.image_edit_title));

        // The crop is locked to a 1:1 aspect ratio, and its result returns to onActivityResult
        // under UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .withAspectRatio(1, 1)
                .start(this);
    }
}
