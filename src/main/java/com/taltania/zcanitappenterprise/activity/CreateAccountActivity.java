/*
 * Collects the data for a new enterprise account, validates it and hands it to
 * CreateAccountPresenterImpl, which is built with this activity as its CreateAccountView. An
 * optional square profile image comes from a chooser that merges gallery apps, camera apps and
 * RemoveImageActivity. The chosen intent is stored so that a later permission grant can launch it,
 * and gallery or camera results pass through UCrop before the cropped file is decoded into the
 * bitmap kept for saving. Edits to four text fields, or a new cropped image, set a changed flag
 * that makes back navigation ask for confirmation. Saving runs in a fixed order: hide the
 * keyboard, validate, build the model, show progress, then call the presenter.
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
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.taltania.zcanitappenterprise.presenter.CreateAccountPresenter;
import com.taltania.zcanitappenterprise.presenter.CreateAccountPresenterImpl;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.TextFormatUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own TextWatcher for the profile name, RFC, email and phone fields. The two password
 * fields are not watched, so typing only in them never marks the form as changed.
 */
public class CreateAccountActivity extends AppCompatActivity implements CreateAccountView, TextWatcher {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, to tell a
     * gallery pick, a camera capture and an image removal apart.
     */
    public static final int GALLERY_REQ_CODE = 1;
    public static final int CAMERA_REQ_CODE = 2;
    public static final int REMOVE_IMAGE_REQ_CODE = 3;

    /**
     * Request codes for requestPermissions, matched in onRequestPermissionsResult to decide which
     * kind of stored intent to launch after a grant.
     */
    private static final int CAMERA_PERMISSION_REQ_CODE = 100;
    private static final int READ_EXTERNAL_STORAGE_IMAGE_REQ_CODE = 101;

    private CreateAccountPresenter createAccountPresenter;

    /**
     * Set by onTextChanged and by a successful crop. onBackPressed reads it to choose between
     * leaving at once and showing the discard confirmation.
     */
    private boolean dataChanged = false;
    /**
     * While true, onTextChanged returns without setting dataChanged.
     */
    private boolean ignoreNextTextChange = false;

    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    private ImageView imageViewAccount;

    private CheckBox checkBoxTermsAndConditions;

    private TextInputEditText editTextProfileName;
    private TextInputEditText editTextRFC;
    private TextInputEditText editTextEmail;
    private TextInputEditText editTextPhone;
    private TextInputEditText editTextPassword;
    private TextInputEditText editTextConfirmPassword;

    /**
     * Bitmap sent with the account. It is null when no image was chosen or after
     * RemoveImageActivity returns OK, and in that case the enterprise gets a null image.
     */
    private Bitmap imageAccountBitmap;

    /**
     * Created once in onCreate and filled again by every buildUserEnterprise call, so repeated
     * save attempts update the same object.
     */
    private Enterprise enterprise;

    /**
     * Intent picked in the image dialog. It is kept in a field because, when a permission is
     * missing, the launch is deferred to onRequestPermissionsResult, which reuses it.
     */
    private Intent dialogImageIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_create);

        createAccountPresenter = new CreateAccountPresenterImpl(this);

        enterprise = new Enterprise();

        // The progress dialog can't be dismissed by back or by outside touches. It stays until
        // hideProgress or onDestroy closes it.
        progressDialog = new ProgressDialog(this);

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

        imageViewAccount = findViewById(R.id.imageViewAccount);

        editTextProfileName = findViewById(R.id.editTextProfileName);
        editTextProfileName.addTextChangedListener(this);

        editTextRFC = findViewById(R.id.editTextRfc);
        editTextRFC.addTextChangedListener(this);

        editTextEmail = findViewById(R.id.editTextEmail);
        editTextEmail.addTextChangedListener(this);

        editTextPhone = findViewById(R.id.editTextPhone);
        editTextPhone.addTextChangedListener(this);

        editTextPassword = findViewById(R.id.editTextPassword);

        editTextConfirmPassword = findViewById(R.id.editTextConfirmPassword);
        // Disabling long clicks removes the text selection menu on the confirmation field, so it
        // can't be filled by pasting.
        editTextConfirmPassword.setLongClickable(false);

        // Each listener logs one analytics event when its field loses focus while holding text.
        // Empty fields log nothing, and the phone field has no listener.
        editTextProfileName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !editTextProfileName.getText().toString().isEmpty())
                    FirebaseAnalyticsUtils.logEvent(getContext(), "create_account_name", null);
            }
        });

        editTextRFC.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !editTextRFC.getText().toString().isEmpty())
                    FirebaseAnalyticsUtils.logEvent(getContext(), "create_account_rfc", null);
            }
        });

        editTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !editTextEmail.getText().toString().isEmpty())
                    FirebaseAnalyticsUtils.logEvent(getContext(), "create_account_email", null);
            }
        });

        editTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !editTextPassword.getText().toString().isEmpty())
                    FirebaseAnalyticsUtils.logEvent(getContext(), "create_account_password", null);
            }
        });

        editTextConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !editTextConfirmPassword.getText().toString().isEmpty())
                    FirebaseAnalyticsUtils.logEvent(getContext(), "create_account_confirm_password", null);
            }
        });

        FloatingActionButton fabImageAccount = findViewById(R.id.fabImageAccount);

        // The button opens the image chooser built by openImageDialog.
        fabImageAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();
            }
        });

        checkBoxTermsAndConditions = findViewById(R.id.checkBoxTermsAndConditions);

        TextView termsAndConditionsTextView = findViewById(R.id.textViewTermsAndConditions);

        // Html.fromHtml renders the markup in the string resource. Tapping the text opens
        // InformationActivity, while acceptance itself is read only from the checkbox during
        // validation.
        termsAndConditionsTextView.setText(Html.fromHtml(getResources().getString(R.string.terms_and_conditions_text)));

        termsAndConditionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), InformationActivity.class));
            }
        });

        ignoreNextTextChange = true;
        ignoreNextTextChange = false;

        // Logged once for each creation of the activity.
        FirebaseAnalyticsUtils.logEvent(getContext(), "create_account_section_open", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.menu_account_create, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Botón regresar.
            case android.R.id.home:
                onBackPressed();
                return true;
            // Botón cambiar la contraseña.
            case R.id.action_change_password:
                return true;
            // Botón guardar cambios.
            case R.id.action_save:

                //Ocultar teclado si esta activo
                InputMethodManager inputMethodManagerLogin = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                // The keyboard is hidden only when the service exists and a focused view has a
                // window token, since hideSoftInputFromWindow needs that token.
                if (inputMethodManagerLogin != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                    inputMethodManagerLogin.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Comprobar datos antes de guadarlo.
                if (!validateFieldsToSave()) return false;

                // Reached only when every check passed. Otherwise validateFieldsToSave has already
                // shown the dialog for the first failing field, and returning false leaves the
                // menu event unconsumed.
                UserEnterprise userEnterprise = buildUserEnterprise();

                // Guardar cambios de datos.
                showProgress(R.string.account_create_start);
                // The presenter was given this activity as its view in onCreate. The progress
                // dialog shown just before this call stays up until hideProgress runs or the
                // activity is destroyed.
                createAccountPresenter.createUserEnterprise(userEnterprise);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies the form into a fresh UserEnterprise and into the shared enterprise field. An empty
     * name or phone becomes null, RFC and email are stored as typed, and the username is the
     * email. For example, name "" and phone "5512345678" give a null name on both objects and that
     * phone on the enterprise.
     */
    private UserEnterprise buildUserEnterprise() {

        UserEnterprise newUserEnterprise = new UserEnterprise();

        enterprise.setImageEnterpriseBitmap(imageAccountBitmap);

        if (editTextProfileName.getText() != null && !editTextProfileName.getText().toString().isEmpty()) {

            enterprise.setName(editTextProfileName.getText().toString());
            newUserEnterprise.setName(editTextProfileName.getText().toString());

        } else {

            enterprise.setName(null);
            newUserEnterprise.setName(null);
        }

        enterprise.setRfc(editTextRFC.getText().toString());

        enterprise.setEmail(editTextEmail.getText().toString());

        if (editTextPhone.getText() != null && !editTextPhone.getText().toString().isEmpty())
            enterprise.setPhone(editTextPhone.getText().toString());
        else
            enterprise.setPhone(null);

        newUserEnterprise.setEmail(editTextEmail.getText().toString());
        // Integer.valueOf("1") yields 1, so each new account's current invoice number is set to 1.
        newUserEnterprise.setCurrentInvoiceNumber(Integer.valueOf("1"));
        newUserEnterprise.setUsername(editTextEmail.getText().toString());

        newUserEnterprise.setPassword(editTextPassword.getText().toString());

        newUserEnterprise.setEnterprise(enterprise);

        return newUserEnterprise;
    }

    /**
     * Public entry point used by the image button; it only delegates to openImageDialog.
     */
    public void loadImage() {

        openImageDialog();
    }

    /**
     * Shows one error dialog and returns false on the first rule that fails. Text that is blank
     * after trimming gives the empty-email message; otherwise a mismatch with
     * Patterns.EMAIL_ADDRESS gives the invalid-format message.
     */
    private boolean isValidEmail(String email) {

        if (TextUtils.isEmpty(email.trim())) {
            showErrorMsg(R.string.empty_email_error);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showErrorMsg(R.string.invalid_email_error);
            return false;
        }

        return true;
    }

    /**
     * Builds two parallel lists, the intents and their ResolveInfo entries, which must stay
     * index-aligned: the dialog adapter shows the ResolveInfo list, and the click handler takes
     * the intent at the same position. Gallery apps come first, then camera apps, then
     * RemoveImageActivity. With two gallery apps and one camera app, positions 0 and 1 pick, 2
     * captures and 3 removes. Any exception is printed and no dialog appears.
     */
    public void openImageDialog() {

        try {
            List<Intent> cameraIntents = new ArrayList<>();
            List<ResolveInfo> activityInfoList = new ArrayList<>();
            PackageManager packageManager = getPackageManager();

            // The capture intent writes its photo to this FileProvider URI, which points at the
            // same temp file that the camera result later crops.
            final Uri imageTempOutputUri = getImageTempOutputUri();

            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageTempOutputUri);
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent removeIntent = new Intent(this, RemoveImageActivity.class);

            List<ResolveInfo> listCam = packageManager.queryIntentActivities(pickIntent, 0);
            for (ResolveInfo res : listCam) {
                final Intent finalIntent = new Intent(pickIntent);
                // Each copy is pinned to one resolved activity, so the dialog lists every app as
                // its own row with its own intent.
                finalIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                cameraIntents.add(finalIntent);
                activityInfoList.add(res);
            }

            List<ResolveInfo> list = packageManager.queryIntentActivities(captureIntent, 0);
            for (ResolveInfo res : list) {
                final Intent finalIntent = new Intent(captureIntent);
                finalIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                cameraIntents.add(finalIntent);
                activityInfoList.add(res);
            }
            // Resolving the explicit RemoveImageActivity intent adds the app's own removal entry
            // to the same lists, so it shows as a row with its label and icon.
            List<ResolveInfo> removeList = packageManager.queryIntentActivities(removeIntent, 0);
            for (ResolveInfo res : removeList) {
                final Intent finalIntent = new Intent(removeIntent);
                finalIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                cameraIntents.add(finalIntent);
                activityInfoList.add(res);
            }
            openDialog(cameraIntents, activityInfoList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches a clicked row by its intent. The removal activity is matched by component class
     * name first, then ACTION_PICK and ACTION_IMAGE_CAPTURE are matched by action. Gallery and
     * camera launches go through the permission checks, which return false after requesting
     * permission and leave the launch to onRequestPermissionsResult.
     */
    private void openDialog(final List<Intent> cameraIntents, final List<ResolveInfo> activityInfoList) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(R.string.select_image_title);
        final ArrayAdapter<ResolveInfo> adapter = buildAdapter(this, activityInfoList);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {

                dialogImageIntent = cameraIntents.get(position);

                if (dialogImageIntent.getComponent() != null && dialogImageIntent.getComponent().getClassName().equals(RemoveImageActivity.class.getName())) {
                    startActivityForResult(dialogImageIntent, REMOVE_IMAGE_REQ_CODE);
                } else if (Intent.ACTION_PICK.equals(dialogImageIntent.getAction())) {

                    if (checkReadExternalStoragePermission(READ_EXTERNAL_STORAGE_IMAGE_REQ_CODE))
                        startActivityForResult(dialogImageIntent, GALLERY_REQ_CODE);
                } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(dialogImageIntent.getAction())) {

                    if (checkCameraPermission(CAMERA_PERMISSION_REQ_CODE))
                        startActivityForResult(dialogImageIntent, CAMERA_REQ_CODE);
                }
            }
        });

        final AlertDialog alert = builder.create();

        // The positive button carries the cancel label and only dismisses. Clicking a list row
        // closes the dialog on its own, as AlertDialog does for adapter items.
        alert.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });

        // The dialog is not shown while the activity is finishing, because its window may no
        // longer be valid.
        if (!this.isFinishing()) {
            alert.show();
        }
    }

    /**
     * R.id.title in the row layout is the text view that ArrayAdapter fills with toString().
     * getView then replaces that text with the app label and sets the app icon, both loaded
     * through the PackageManager.
     */
    private static ArrayAdapter<ResolveInfo> buildAdapter(Context context, List<ResolveInfo> listActivity) {

        return new ArrayAdapter<ResolveInfo>(context, R.layout.dialog_list_row, R.id.title, listActivity) {

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {

                View v = super.getView(position, convertView, parent);
                ResolveInfo item = listActivity.get(position);

                ImageView icon = v.findViewById(R.id.icon);
                icon.setImageDrawable(item.loadIcon(context.getPackageManager()));

                TextView title = v.findViewById(R.id.title);
                title.setText(item.loadLabel(context.getPackageManager()).toString());

                return v;
            }
        };
    }

    /**
     * Solicita permiso de lectura de archivos al usuario si es necesario.
     *
     * @param permissionReqCode Identificador del permiso de la respuesta esperada.
     * @return true si el permiso esta activo, false si no esta activo
     */
    private boolean checkReadExternalStoragePermission(int permissionReqCode) {

        // Returns false right after asking, without waiting for the answer. The outcome arrives in
        // onRequestPermissionsResult with the given code.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    permissionReqCode);

            return false;
        }

        return true;
    }

    /**
     * Solicita permiso para CAMARA al usuario si es necesario.
     *
     * @param permissionReqCode identificador del permiso de la respuesta esperada.
     * @return true si el permiso esta activo, false si no esta activo
     */
    private boolean checkCameraPermission(int permissionReqCode) {

        // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted. If either is missing, both are
        // requested together in that order, which fixes the order of the two grant results.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionReqCode);

            return false;
        }

        return true;
    }

    /**
         * Dialog abierto al cerrar el dialogo de permisos
         *
         * @param requestCode Id de solicitud
         * @param permissions Permiso solicitado
         * @param grantResults Resultado
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // The results array can be empty when the request is interrupted. In that case nothing
            // is launched and the user must pick again.
            if (grantResults != null && grantResults.length > 0) {

                if (requestCode == CAMERA_PERMISSION_REQ_CODE) {

                    // Index 0 is CAMERA and index 1 is WRITE_EXTERNAL_STORAGE, matching the order
                    // requested in checkCameraPermission. Both must be granted to start the stored
                    // capture intent.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(dialogImageIntent, CAMERA_REQ_CODE);
                    }

                } else if (requestCode == READ_EXTERNAL_STORAGE_IMAGE_REQ_CODE) {

                    // A single READ_EXTERNAL_STORAGE grant starts the stored gallery intent.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        startActivityForResult(dialogImageIntent, GALLERY_REQ_CODE);
                }
            }
        }

    /**
     * Regresa la dirección del archivo temporal de la imagen.
     *
     * @return Dirección del archivo.
     */
    private Uri getImageTempOutputUri() {

        // Returns null when getImageTempFile finds no external cache directory. Otherwise the
        // authority is the package name plus ".provider", which must match the FileProvider
        // declared for the app.
        Uri outputUri = null;

        File imageFile = getImageTempFile();

        if (imageFile != null)
            outputUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", imageFile);

        return outputUri;
    }

    /**
     * For content URIs, reads the DATA column of the first row. When the resolver returns no
     * cursor, the URI's own path is returned instead. A null URI gives null.
     */
    public String getPathFromUri(Uri contentUri) {

        if (contentUri == null) return null;

        String res = null;

        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor = this.getContentResolver().query(contentUri, proj, null, null, null);

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
            cursor.close();
        } else {

            return contentUri.getPath();
        }

        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored, so a cancelled pick, capture, crop or removal
        // leaves the current image unchanged.
        if (resultCode == RESULT_OK) {

            if (requestCode == GALLERY_REQ_CODE) {

                // Dirección de la imagen.
                final Uri path;

                // Gallery result: the picked URI is the crop source, and the temp file in the
                // external cache is the destination.
                if (data != null && data.getData() != null) {

                    // Cominezo de la aplicación de editar la imagen.
                    path = data.getData();

                    if (path != null) {

                        startCropActivity(path, Uri.fromFile(getImageTempFile()));
                    }
                }

            } else if (requestCode == CAMERA_REQ_CODE) {

                // Camera result: the photo was written to the temp file through the FileProvider
                // URI, so the same file is both the crop source and the destination. The null
                // check fails only when there is no external cache directory.
                if (getImageTempOutputUri() != null) {

                    // Cominezo de edición de imagen.
                    startCropActivity(Uri.fromFile(getImageTempFile()), Uri.fromFile(getImageTempFile()));
                }

            } else if (requestCode == REMOVE_IMAGE_REQ_CODE) {

                // Borrar imagen de la cuenta.
                imageAccountBitmap = null;

                // Removal resets the preview to the default account drawable; dataChanged is not
                // touched here.
                imageViewAccount.setImageDrawable(getResources().getDrawable(R.drawable.ic_account));

            } else if (requestCode == UCrop.REQUEST_CROP) {

                // Cargar Intent de imagen editada.
                final Uri resultUri = UCrop.getOutput(data);

                // The UCrop output URI is turned into a file path, and only an existing file
                // replaces the bitmap.
                File imageFile = new File(getPathFromUri(resultUri));

                // Cargar imagen editada al modelo.
                if (imageFile.exists()) {

                    // Decoding samples the file down, then the rotation is corrected from the
                    // file's path before the preview is updated and the form is marked changed. An
                    // IOException is printed, and the preview and dataChanged stay as they were.
                    try {

                        // Obtener mapa de bits de la imagen escalada.
                        imageAccountBitmap = ImageUtils.decodeSampledBitmap(imageFile);

                        // Corregir la rotación de la imagen.
                        imageAccountBitmap = ImageUtils.checkImageRotation(imageAccountBitmap, imageFile.getPath());

                        imageViewAccount.setImageBitmap(imageAccountBitmap);

                        dataChanged = true;

                    } catch (IOException ioErr) {

                        ioErr.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Finishes the activity. It is used by the success dialog and by the discard choice in
     * onBackPressed.
     */
    public void closeActivity() {

        finish();
    }

    /**
     * Both state callbacks only call the superclass, so the chosen bitmap and dataChanged are not
     * kept across recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Nothing is shown while the activity is finishing. The spinner is tinted after show() because
     * the dialog's progress view exists only once the dialog has been shown.
     */
    @Override
    public void showProgress(int msg) {

        if (!isFinishing()) {

            progressDialog.setMessage(getResources().getString(msg));
            progressDialog.show();
            ProgressBar pb = progressDialog.findViewById(android.R.id.progress);
            pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress() {

        // Dismisses only a dialog that is showing, so calling it when nothing is shown does
        // nothing.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showErrorMsg(int msg) {

        // Error dialog with an accept button that only dismisses. The click listener is set in
        // onShow because the dialog's buttons exist only after it is shown.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_dialog_error_title)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_accept_button, null)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        });

        if (!isFinishing())
            alertDialog.show();
    }

    @Override
    public void showSuccessMsg(int msg) {

        // Unlike the error dialog, this one can't be cancelled by back or by outside touches. The
        // accept button is the only way out, and it also finishes the activity.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_dialog_title)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_accept_button, null)
                .create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        closeActivity();
                    }
                });
            }
        });

        if (!isFinishing())
            alertDialog.show();
    }

    /**
     * The network error is shown as a long Snackbar on the coordinator layout rather than as a
     * dialog.
     */
    @Override
    public void onNetworkConnectionError() {

        // Mostrar error de red.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_LONG);

        if (!isFinishing())
            snackbar.show();
    }

    /**
     * Returns the application context, not the activity. Callers here use it for analytics logging
     * and for building the InformationActivity intent.
     */
    @Override
    public Context getContext() {

        return getApplicationContext();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing only its message: name,
     * RFC format, RFC length, email, password length, password match, terms. For example, an RFC
     * that passes the format check but has 11 characters fails with the length message, and the
     * email is never checked.
     */
    private boolean validateFieldsToSave() {

        // --------------------------------------------------------------------------------
        //                              NOMBRE DE LA EMPRESA
        // --------------------------------------------------------------------------------
        if (!TextFormatUtils.isProfileNameValid(editTextProfileName.getText().toString())) {

            showErrorMsg(R.string.invalid_profile_name);
            return false;
        }
        /*
         * --------------------------------------------------------------------------------
         *                              RFC
         * --------------------------------------------------------------------------------
         */
        if (!TextFormatUtils.isRFCValid(editTextRFC.getText().toString())) {

            showErrorMsg(R.string.invalid_RFC);
            return false;
        }

        int sizeOfRFC = editTextRFC.getText().toString().length();

        // Only lengths 12 and 13 pass, so a 14-character RFC fails here even after passing
        // isRFCValid.
        if (sizeOfRFC != 12 && sizeOfRFC != 13) {

            showErrorMsg(R.string.invalid_RFC_length);
            return false;
        }
        /*
         * --------------------------------------------------------------------------------
         *                             EMAIL
         * --------------------------------------------------------------------------------
         */
        // Validar email.
        if (!isValidEmail(editTextEmail.getText().toString())) return false;
        /*
         * --------------------------------------------------------------------------------
         *                             PASSWORD
         * --------------------------------------------------------------------------------
         */
        String password = editTextPassword.getText().toString();
        String confirmPassword = editTextConfirmPassword.getText().toString();

        // Length is checked before the match, so "abc" with confirmation "abc" still fails with
        // the length message; eight characters is the minimum.
        if (password.length() < 8) {

            showErrorMsg(R.string.invalid_password_length);
            return false;

        } else if (!password.equals(confirmPassword)) {

            showErrorMsg(R.string.different_password_error);
            return false;
        }
        /*
         * --------------------------------------------------------------------------------
         *                             TERMINOS Y CONDICIONES
         * --------------------------------------------------------------------------------
         */
        if (!checkBoxTermsAndConditions.isChecked()) {

            showErrorMsg(R.string.terms_and_conditions_not_accepted);
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {

        // With unsaved changes, a confirmation appears. Its positive button is labelled cancel and
        // keeps the form, while its negative button finishes the activity. Without changes, back
        // works as usual. The toolbar home button also routes here.
        if (dataChanged) {

            AlertDialog finishAlertDialog = new AlertDialog.Builder(this).create();

            finishAlertDialog.setMessage(getResources().getString(R.string.return_alert_message));
            finishAlertDialog.setTitle(R.string.return_alert_title);

            finishAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishAlertDialog.dismiss();
                }
            });

            finishAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.return_alert_button), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    closeActivity();
                }
            });

            if (!isFinishing())
                finishAlertDialog.show();

        } else
            super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Any text change in a watched field marks the form as changed, including deleting text
        // back to empty.
        if (ignoreNextTextChange) return;

        dataChanged = true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Uses a fixed file name in the external cache directory, so every capture and crop overwrites
     * the same file. Returns null when the external cache is not available.
     */
    private File getImageTempFile() {

        File imageFile = null;

        if (getExternalCacheDir() != null) {

            // Nombre para la imagen de la cuenta.
            String imageName = "taltania_enterprise_account.png";

            imageFile = new File(getExternalCacheDir().getPath(), imageName);
        }

        return imageFile;
    }

    @Override
    protected void onDestroy() {
        // Dismissing the progress dialog here keeps it from outliving the activity's window.
        super.onDestroy();

        hideProgress();
    }

    /**
     * Crear ajustes de la app de edición de imágenes.
     *
     * @param sourceUri      Dirección de la imagen a editar.
     * @param destinationUri Dirección de la imagen editada.
     */
    private void startCropActivity(@NonNull Uri sourceUri, Uri destinationUri) {

        // The crop screen is styled with the app colors and locked to a 1:1 ratio. Its result
        // comes back to onActivityResult with UCrop.REQUEST_CROP.
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        options.setToolbarColor(getResources().getColor(R.color.primary));
        options.setActiveWidgetColor(getResources().getColor(R.color.primary));
        options.setToolbarTitle(getResources().getString(R.string.image_edit_title));

        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .withAspectRatio(1, 1)
                .start(this);
    }
}
