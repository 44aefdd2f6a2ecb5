/*
 * Edits a user-enterprise record received as a serialized intent extra, covering the name fields,
 * serial name, current invoice number and a profile image, and passes the rebuilt record to a
 * presenter that has this activity as its view. onCreate fills the form while suppressing change
 * tracking, and from then on the TextWatcher and the image results set dataChanged, which decides
 * whether Back asks for confirmation. An image comes from a chooser dialog offering gallery apps,
 * camera apps and a remove screen; permission checks run in between, and the gallery and camera
 * results go through a square UCrop step before being decoded into a bitmap. Saving validates,
 * copies the fields into the shared userEnterprise object and calls the presenter; closeActivity
 * returns that object and the crop path to the caller.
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.EditUserEnterprisePresenter;
import com.taltania.zcanitappenterprise.presenter.EditUserEnterprisePresenterImpl;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.TextFormatUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the TextWatcher of all five input fields so that any user edit marks the form as
 * changed.
 */
public class EditUserEnterpriseActivity extends AppCompatActivity implements EditUserEnterpriseView, TextWatcher {

    //Private constants
    private static final int CAMERA_REQUEST_CODE = 100;
    /**
     * Request codes for runtime permission prompts; they are matched only in
     * onRequestPermissionsResult.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE= 101;

    //Public constants
    public static final String IMAGE_RESULT_KEY = "IMAGE_RESULT";
    /**
     * Extra keys of the result intent built by closeActivity.
     */
    public static final String USER_ENTERPRISE_RESULT_KEY = "USER_ENTERPRISE_RESULT";
    /**
     * These serve as request codes for startActivityForResult and are matched in onActivityResult,
     * so they must differ from each other and from UCrop.REQUEST_CROP.
     */
    public static final int RESULT_GALLERY = 1;
    public static final int RESULT_CAMERA = 2;
    public static final int RESULT_REMOVE_IMAGE = 3;

    //References to views
    private CoordinatorLayout coordinatorLayout;
    private ImageView imageViewUserEnterprise;

    //TextInputEditTexts
    private TextInputEditText editTextName;
    private TextInputEditText editTextLastNameF;
    private TextInputEditText editTextLastNameM;
    private TextInputEditText editTextSerialName;
    private TextInputEditText editTextCurrentInvoiceNumber;

    //Instance variables
    private Integer userEnterpriseId;
    /**
     * The same instance is filled by buildUserEnterprise, sent to the presenter and returned by
     * closeActivity.
     */
    private UserEnterprise userEnterprise;
    private ProgressDialog progressDialog;
    private EditUserEnterprisePresenter editUserEnterprisePresenter;
    /**
     * Decoded crop result; null means no new image was picked on this screen.
     */
    private Bitmap imageUserEnterpriseBitmap;
    /**
     * File path of the last crop output; it stays null unless a crop finished, and it is returned
     * under IMAGE_RESULT_KEY.
     */
    private String imageUserEnterprisePath;
    /**
     * Set only by the remove-image result and copied into the record on save.
     */
    private boolean deleteImageUserEnterprise = false;
    private boolean dataChanged = false;
    /**
     * True only while fillViewWithUserEnterprise sets text, so those programmatic changes don't
     * count as user edits.
     */
    private boolean ignoreNextTextChange = false;
    /**
     * Intent picked in the chooser, kept so it can still be launched after an asynchronous
     * permission prompt is granted.
     */
    private Intent dialogImageIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_enterprise_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // The presenter gets this activity as its view, so its progress, message and fill calls
        // land back here.
        editUserEnterprisePresenter = new EditUserEnterprisePresenterImpl(this);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user can't dismiss it while a save is running; hideProgress is
        // the only way it closes.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        editTextName = findViewById(R.id.editTextUserEnterpriseName);
        editTextName.addTextChangedListener(this);

        editTextLastNameF = findViewById(R.id.editTextLastNameF);
        editTextLastNameF.addTextChangedListener(this);

        editTextLastNameM = findViewById(R.id.editTextLastNameM);
        editTextLastNameM.addTextChangedListener(this);

        editTextSerialName = findViewById(R.id.editTextSerialName);
        editTextSerialName.addTextChangedListener(this);

        editTextCurrentInvoiceNumber = findViewById(R.id.editTextCurrentInvoiceNumber);
        editTextCurrentInvoiceNumber.addTextChangedListener(this);

        imageViewUserEnterprise = findViewById(R.id.imageViewUserEnterprise);

        Intent extras = getIntent();
        // The caller must supply this extra, because the next lines dereference the result without
        // a null check.
        UserEnterprise enterprise = (UserEnterprise) extras.getSerializableExtra("UserEnterprise");

        // Image data is cleared from the incoming record, so a save carries only a bitmap picked
        // on this screen (see buildUserEnterprise).
        enterprise.setImageUserEnterpriseBitmap(null);
        enterprise.setImageUserEnterprise(null);

        userEnterpriseId = enterprise.getUserId();
        userEnterprise = enterprise;

        // The text listeners are already attached at this point, which is why
        // fillViewWithUserEnterprise raises ignoreNextTextChange.
        fillViewWithUserEnterprise(enterprise);

        FloatingActionButton fabImageUserEnterprise = findViewById(R.id.fabImageUserEnterprise);
        fabImageUserEnterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits a confirmation is shown: the button labelled cancel only dismisses
        // it, and the other discards the edits and closes with RESULT_CANCELED.
        if (dataChanged) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.return_alert_message));
            alertDialog.setTitle(R.string.return_alert_title);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.return_alert_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    closeActivity(RESULT_CANCELED);
                }
            });
            // Showing a dialog on a finishing activity would fail, so the same guard is used
            // before every dialog here.
            if(!isFinishing()) {
                alertDialog.show();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_enterprise_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            // The toolbar Up button goes through onBackPressed so that it gets the same
            // unsaved-changes check.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_save:
                //Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when a view has focus and a window token exists;
                // either can be null right after the layout changes.
                if(imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Nothing is sent unless validation passes; a failing check has already shown its
                // own error dialog.
                if(validateFieldsToSave()) {
                    showProgress(R.string.save_changes);
                    buildUserEnterprise();
                    editUserEnterprisePresenter.updateUserEnterprise(userEnterprise);
                }
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the form into userEnterprise and must run after validateFieldsToSave, which ensures
     * the invoice field is not empty.
     */
    public void buildUserEnterprise() {
        userEnterprise.setUserId(userEnterpriseId);
        userEnterprise.setName(editTextName.getText().toString());
        userEnterprise.setLastnameF(editTextLastNameF.getText().toString());
        userEnterprise.setLastnameM(editTextLastNameM.getText().toString());
        userEnterprise.setEmail(userEnterprise.getEmail());
        // An empty serial field is stored as null rather than as an empty string.
        if(editTextSerialName.getText() != null && !editTextSerialName.getText().toString().isEmpty()) {
            userEnterprise.setSerialName(editTextSerialName.getText().toString());
        } else {
            userEnterprise.setSerialName(null);
        }
        if(editTextCurrentInvoiceNumber.getText() != null && !editTextCurrentInvoiceNumber.getText().toString().isEmpty()) {
            // Integer.valueOf parses the text, e.g. "0042" becomes 42; text that is not an integer
            // throws NumberFormatException.
            userEnterprise.setCurrentInvoiceNumber(Integer.valueOf(editTextCurrentInvoiceNumber.getText().toString()));
        } else {
            userEnterprise.setCurrentInvoiceNumber(null);
        }
        // Null here leaves the server image alone unless deleteImageUserEnterprise asks to remove
        // it.
        userEnterprise.setImageUserEnterpriseBitmap(imageUserEnterpriseBitmap);
        userEnterprise.setDeleteImageUserEnterprise(deleteImageUserEnterprise);
    }

    @Override
    public void showProgress(int message) {
        if(!isFinishing()) {
            progressDialog.setMessage(getResources().getString(message));
            progressDialog.show();
            // The spinner is looked up only after show(), because the dialog builds its views when
            // it is first shown.
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress() {
        // Null-checked because onDestroy also calls this method.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMsg(int msgError) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(msgError));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        if(!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void showSuccessMsg(int message) {
        // Cannot be dismissed any other way, so the user has to press accept, which closes the
        // screen with RESULT_OK.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));
        alertDialog.setMessage(getResources().getString(message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                closeActivity(RESULT_OK);
            }
        });
        if(!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * The result carries the crop path (null if none) and the record with its image fields
     * cleared, so no bitmap travels inside the result intent.
     */
    public void closeActivity(int result) {
        Intent data = new Intent();
        data.putExtra(IMAGE_RESULT_KEY, imageUserEnterprisePath);
        userEnterprise.setImageUserEnterprise(null);
        userEnterprise.setImageUserEnterpriseBitmap(null);
        data.putExtra(USER_ENTERPRISE_RESULT_KEY, userEnterprise);
        setResult(result, data);
        finish();
    }

    @Override
    public void onNetworkConnectionError() {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_LONG);
        if(!isFinishing()) {
            snackbar.show();
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context, which outlives this activity;
        // fillViewWithUserEnterprise passes it to Picasso.
        return getApplicationContext();
    }

    @Override
    public void fillViewWithUserEnterprise(UserEnterprise userEnterprise) {
        //Set ignore flag
        ignoreNextTextChange = true;

        editTextName.setText(userEnterprise.getName());
        editTextLastNameF.setText(userEnterprise.getLastnameF());
        editTextLastNameM.setText(userEnterprise.getLastnameM());
        editTextSerialName.setText(userEnterprise.getSerialName());
        // With no invoice number the field keeps whatever text it already had.
        if(userEnterprise.getCurrentInvoiceNumber() != null) {
            editTextCurrentInvoiceNumber.setText(userEnterprise.getCurrentInvoiceNumber().toString());
        }
        // Drops any pending picked image, so a refill shows the server image again.
        imageUserEnterpriseBitmap = null;

        UserEnterprise userFromSession = editUserEnterprisePresenter.getUserFromSession();

        // Credentials of the session user are passed into the Picasso instance used for the image
        // request.
        Picasso picasso = ImageUtils.getPicasso(userFromSession.getEmail(), userFromSession.getPassword(), getContext());
        // NO_CACHE skips the memory cache, so an image that was just changed is fetched again
        // instead of being served stale; the placeholder shows until it loads.
        picasso.load(ImageUtils.getUserEnterpriseImageUrl(userEnterprise.getUserId()))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.ic_account)
                .into(imageViewUserEnterprise);
        //Remove ignore flag
        ignoreNextTextChange = false;
    }

    public void loadImage() {
        openImageDialog();
    }

    /**
     * Builds two parallel lists, with the same index pairing an explicit launch intent and the
     * ResolveInfo used for its row; rows are ordered gallery apps, then camera apps, then the
     * remove screen. If anything throws, the trace is printed and no dialog appears.
     */
    public void openImageDialog() {
        try {
            //Select an image from the dialog to scale and crop in the UCrop library
            final List<Intent> intentList = new ArrayList<>();
            final List<ResolveInfo> infoList = new ArrayList<>();
            PackageManager pm = getPackageManager();

            // The camera writes its full-size photo to the shared temp file through this URI,
            // which is null when there is no external cache directory.
            Uri outputUri = getImageTempOutputUri();

            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Explicit intent to the in-app remove screen; resolving it adds that screen as a row
            // next to the external apps.
            Intent intentRemove = new Intent(EditUserEnterpriseActivity.this, RemoveImageActivity.class);

            for(ResolveInfo res : pm.queryIntentActivities(intentGallery, 0)) {
                Intent intent = new Intent(intentGallery);
                // Each resolved activity gets its own copy of the intent, fixed to that component,
                // so the chosen row launches exactly that app.
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intentList.add(intent);
                infoList.add(res);
            }
            for(ResolveInfo res : pm.queryIntentActivities(intentCamera, 0)) {
                Intent intent = new Intent(intentCamera);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intentList.add(intent);
                infoList.add(res);
            }
            for(ResolveInfo res : pm.queryIntentActivities(intentRemove, 0)) {
                Intent intent = new Intent(intentRemove);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intentList.add(intent);
                infoList.add(res);
            }

            openDialog(intentList, infoList);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Uri getImageTempOutputUri() {
        Uri outputUri = null;
        // The authority is the package name plus ".provider" and has to match the FileProvider
        // declared by the app.
        if(getImageTempFile() != null) {
            outputUri = FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".provider",
                    getImageTempFile());
        }
        return outputUri;
    }

    private void openDialog(final List<Intent> intentList, final List<ResolveInfo> infoList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(R.string.select_image_title);
        builder.setAdapter(buildAdapter(this, infoList), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The row index selects the same position in intentList. The remove intent has no
                // action, so it is recognized by its component class before the action checks.
                dialogImageIntent = intentList.get(item);
                if(dialogImageIntent.getComponent() != null && dialogImageIntent.getComponent().getClassName().equals(RemoveImageActivity.class.getName())) {
                    startActivityForResult(dialogImageIntent, RESULT_REMOVE_IMAGE);
                }else if (Intent.ACTION_PICK.equals(dialogImageIntent.getAction())) {
                    // Gallery and camera launches go through permission checks, which either start
                    // the intent at once or wait for onRequestPermissionsResult.
                    checkReadExternalStoragePermission();
                }else if(MediaStore.ACTION_IMAGE_CAPTURE.equals(dialogImageIntent.getAction())) {
                    checkCameraPermission();
                }
            }
        });

        final AlertDialog alertDialog = builder.create();
        // The positive button is labelled cancel and only closes the chooser.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if(!isFinishing()) {
            alertDialog.show();
        }
    }

    private static ArrayAdapter<ResolveInfo> buildAdapter(final Context context, final List<ResolveInfo> infoList) {
        // super.getView fills the title with the ResolveInfo's toString, which is then overwritten
        // with the app label, and the app icon is set on the row.
        return new ArrayAdapter<ResolveInfo>(context, R.layout.dialog_list_row, R.id.title, infoList) {
            @Override
            public @NonNull
            View getView(int position, View convertView, @NonNull ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                ResolveInfo item = infoList.get(position);

                ImageView icon = view.findViewById(R.id.icon);
                icon.setImageDrawable(item.loadIcon(context.getPackageManager()));

                TextView title = view.findViewById(R.id.title);
                title.setText(item.loadLabel(context.getPackageManager()).toString());

                return view;
            }
        };
    }

    private void checkReadExternalStoragePermission() {
        // When denied, permission is requested and the launch is deferred to
        // onRequestPermissionsResult; otherwise the gallery opens now under request code
        // RESULT_GALLERY.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    READ_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            startActivityForResult(dialogImageIntent, RESULT_GALLERY);
        }
    }

    private void checkCameraPermission() {
        // If either the camera or the write-storage permission is missing, both are requested
        // together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_REQUEST_CODE);
        } else {
            startActivityForResult(dialogImageIntent, RESULT_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array means the prompt was interrupted, so it is ignored. Only the first
        // entry is checked, which for the camera request is CAMERA; on denial nothing is launched.
        if(grantResults.length > 0) {
            if(requestCode == CAMERA_REQUEST_CODE) {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(dialogImageIntent, RESULT_CAMERA);
                }
            }else if(requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(dialogImageIntent, RESULT_GALLERY);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so cancelling a pick or a crop leaves the
        // current image and flags unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_GALLERY) {
                if (data != null && data.getData() != null) {
                    Uri sourceUri = data.getData();
                    if (sourceUri != null) {
                        // The picked image is cropped into the shared temp file.
                        Uri destinationUri = Uri.fromFile(getImageTempFile());
                        startCropActivity(sourceUri,  destinationUri);
                    }
                }
            } else if (requestCode == RESULT_CAMERA) {
                // The camera already wrote into the temp file, so the crop reads from that file
                // and overwrites it; the null check covers a missing external cache directory.
                if (getImageTempOutputUri() != null) {
                    Uri sourceUri = Uri.fromFile(getImageTempFile());
                    Uri destinationUri = Uri.fromFile(getImageTempFile());
                    startCropActivity(sourceUri, destinationUri);
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                // getPathFromUri returns the URI's own path when the resolver gives no cursor.
                File imageFile = new File(getPathFromUri(resultUri));
                imageUserEnterprisePath = getPathFromUri(resultUri);
                if (imageFile.exists()) {
                    try {
                        // The cropped file is decoded with sampling and then rotated by
                        // checkImageRotation; on IOException the image view and dataChanged are
                        // left as they were.
                        imageUserEnterpriseBitmap = ImageUtils.decodeSampledBitmap(imageFile);
                        imageUserEnterpriseBitmap = ImageUtils.checkImageRotation(imageUserEnterpriseBitmap, imageFile.getPath());
                        imageViewUserEnterprise.setImageBitmap(imageUserEnterpriseBitmap);
                        dataChanged = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if(requestCode == RESULT_REMOVE_IMAGE) {
                // Removal drops any picked bitmap, shows the default icon and flags the deletion
                // for the next save.
                imageUserEnterpriseBitmap = null;
                imageViewUserEnterprise.setImageDrawable(getResources().getDrawable(R.drawable.ic_account));
                deleteImageUserEnterprise = true;
                dataChanged = true;
            }
        }
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query; it returns null for a null
     * URI and the URI's own path when the query returns no cursor.
     */
    public String getPathFromUri(Uri uri){
        if(uri == null) {
            return null;
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if(cursor != null){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return uri.getPath();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(ignoreNextTextChange) {
            return;
        }
        dataChanged = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //Nothing to do here
    }

    @Override
    public void afterTextChanged(Editable s) {
        //Nothing to do here
    }

    /**
     * One fixed file name in the external cache directory, so every pick overwrites the previous
     * temp image; null when external storage is unavailable.
     */
    private File getImageTempFile() {
        File root = null;
        if (getExternalCacheDir() != null) {
            root = new File(getExternalCacheDir().getPath(), "taltania_user_enterprise_account.png");
        }
        return root;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that is still showing, so its window is not left attached to
        // the destroyed activity.
        hideProgress();
    }

    private void startCropActivity(@NonNull Uri sourceUri, @NonNull Uri destinationUri) {
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        options.setToolbarColor(getResources().getColor(R.color.primary));
        options.setActiveWidgetColor(getResources().getColor(R.color.primary));
        options.setToolbarTitle(getResources().getString(R.string.image_edit_title));

        // A 1:1 ratio forces a square crop; UCrop reports back to onActivityResult with
        // UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .withAspectRatio(1, 1)
                .start(this);
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time. The
     * second last name and the serial are optional, and for the invoice only emptiness is checked
     * here.
     */
    private boolean validateFieldsToSave() {
        if(!TextFormatUtils.isValidName((editTextName.getText().toString()))) {
            showErrorMsg(R.string.invalid_name);
            return false;
        }
        if(!TextFormatUtils.isValidName((editTextLastNameF.getText().toString()))) {
            showErrorMsg(R.string.invalid_last_f_name);
            return false;
        }
        if(editTextCurrentInvoiceNumber.getText() == null || editTextCurrentInvoiceNumber.getText().toString().isEmpty()) {
            showErrorMsg(R.string.invalid_current_invoice_number);
            return false;
        }
        return true;
    }
}
