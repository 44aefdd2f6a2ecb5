/*
 * Runs the screen for creating a product: a description, a tax type, a unit price, an optional
 * square picture, and a SAT product/service plus unit of measure chosen on separate picker
 * screens. Saving checks the fields in a fixed order, copies them into the single `product` field
 * and hands it to the presenter, which reports back through the view methods here (progress, new
 * ID, success or error dialogs). A picture goes through a chooser dialog, a permission check, a
 * gallery or camera activity, then a square crop whose output file is decoded into a bitmap. One
 * temp file in the external cache serves as both the camera output and the crop output. The
 * `dataChanged` flag records any edit so that leaving the screen can ask for confirmation first.
 */
package com.taltania.zcanitappenterprise.activity;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.weiwangcn.betterspinner.library.BetterSpinner;
import com.yalantis.ucrop.UCrop;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.ProductSAT;
import com.taltania.zcanitappenterprise.model.UnitSAT;
import com.taltania.zcanitappenterprise.presenter.CreateProductPresenter;
import com.taltania.zcanitappenterprise.presenter.CreateProductPresenterImpl;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.NumberUtils;
import com.taltania.zcanitappenterprise.utils.ViewUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreateProductActivity extends AppCompatActivity implements CreateProductView, TextWatcher{

    /**
     * Permission request codes are matched in onRequestPermissionsResult. They are kept apart from
     * the activity request codes below, which are matched in onActivityResult.
     */
    private static final int CAMERA_REQUEST_CODE = 100;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 101;
    /**
     * Activity request codes for the gallery, camera and remove-picture entries of the image
     * dialog. They are passed to startActivityForResult as request codes, not as result codes.
     */
    public static final int RESULT_GALLERY = 1;
    public static final int RESULT_CAMERA = 2;
    public static final int RESULT_REMOVE_IMAGE = 3;
    /**
     * Request codes for the two SAT picker screens. Their replies are read from the extras
     * "PRODUCT_SERVICE_RESULT" and "UNIT_SAT_RESULT".
     */
    private static final int RESULT_SELECT_PRODUCT_SERVICE_SAT = 4;
    private static final int RESULT_SELECT_UNIT_SAT = 5;
    /**
     * Extra key under which the saved product goes back to the caller, set only when closing with
     * RESULT_OK.
     */
    public static final String PRODUCT_RESULT_KEY = "PRODUCT_RESULT";

    /**
     * Both hold the current picker selections. `unitSAT` is reset to null whenever a new
     * `productSAT` is picked, so a unit never outlives the product type it was chosen for.
     */
    private ProductSAT productSAT;
    private UnitSAT unitSAT;
    private CreateProductPresenter createProductPresenter;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Holds the intent picked in the image dialog, so it can still be launched after an
     * asynchronous permission grant.
     */
    private Intent dialogImageIntent;
    /**
     * Set from the cropped file and set to null by the remove entry. It goes into the product at
     * save time but is stripped before the product is returned.
     */
    private Bitmap imageProductBitmap;
    private ImageView imageViewProduct;
    private TextInputEditText editTextDetail;
    private TextInputEditText editTextUnitPrice;
    private TextInputEditText editTextProductServiceSat;
    private TextInputEditText editTextUnitOfMeasureSat;
    private LinearLayout linearLayoutUnitOfMeasureSAT;
    private BetterSpinner spinnerTaxType;
    /**
     * Stays -1 until a tax type is tapped. Otherwise it is the 1-based list position, so the third
     * entry (position 2) stores 3.
     */
    private int taxTypeValue = -1;
    private  boolean deleteImageProduct = false;
    private ProgressDialog progressDialog;
    /**
     * One instance is reused for the whole screen: buildProduct fills it, onCreateProductResult
     * adds its ID, and closeActivity returns it.
     */
    private Product product = new Product();
    private boolean dataChanged = false;
    /**
     * The last text the price watcher wrote itself, and the value parsed from it. The saved price
     * comes from `currentUnitPrice`, not from reparsing the field.
     */
    private String currentUnitPriceText = "";
    private double currentUnitPrice =  0 ;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_create);

        // The presenter receives this activity as its view, which is how its callbacks reach the
        // methods below.
        createProductPresenter = new CreateProductPresenterImpl(this);

        // Not cancellable, so the user cannot dismiss it while a save is in flight. Only
        // hideProgress closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        imageViewProduct = findViewById(R.id.imageViewProduct);
        editTextDetail = findViewById(R.id.editTextDetail);
        editTextUnitPrice = findViewById(R.id.editTextUnitPrice);
        spinnerTaxType = findViewById(R.id.spinnerProductType);


        // The detail field shares the activity's own TextWatcher, whose onTextChanged only marks
        // the form as edited.
        editTextDetail.addTextChangedListener(this);
        editTextUnitPrice.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Text equal to what this watcher last wrote needs no reformatting, which stops an
                // endless reformat cycle.
                if(!editable.toString().equals(currentUnitPriceText) ){
                    // The watcher detaches itself so the setText below does not call it again. It
                    // is attached again after the caret is placed.
                    editTextUnitPrice.removeTextChangedListener(this);

                    // The typed digits are read as a price with four decimal places
                    String cleanString = editable.toString().replaceAll("[^0-9]", "");

                    try{
                        // Every digit typed shifts the value: the digits "123" become 123 / 10000
                        // = 0.0123. An empty result, for example after deleting every digit, makes
                        // parseDouble throw, and the price falls back to 0.
                        currentUnitPrice = (Double.parseDouble(cleanString) / 10000);
                    }catch (NumberFormatException ex){
                        currentUnitPrice = 0;
                    }

                    String unitPriceText = NumberUtils.formatNumberEditable(currentUnitPrice);
                    currentUnitPriceText = unitPriceText;

                    editTextUnitPrice.setText(unitPriceText);
                    // The caret goes to the end so the next typed digit is appended to the right.
                    editTextUnitPrice.setSelection(unitPriceText.length());
                    editTextUnitPrice.addTextChangedListener(this);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dataChanged = true;
            }
        });

        // Choosing a tax type puts text in the spinner, so it also marks the form as edited.
        spinnerTaxType.addTextChangedListener(this);
        String[] taxTypesArray = getResources().getStringArray(R.array.tax_types_array);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, taxTypesArray);
        spinnerTaxType.setAdapter(arrayAdapter);

        spinnerTaxType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is forwarded to the spinner's own handler before the chosen value is
                // recorded.
                spinnerTaxType.onItemClick(parent, view, position, id);
                // The 0-based position is turned into a 1-based tax type, which keeps -1 free to
                // mean that nothing was chosen.
                taxTypeValue = position + 1;
                FirebaseAnalyticsUtils.logEvent(getContext(), "create_product_tax", null);
            }
        });

        FloatingActionButton fabImageProduct = findViewById(R.id.fabImageProduct);
        fabImageProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();
            }
        });

        editTextProductServiceSat = findViewById(R.id.editTextProductServiceSat);
        Button buttonSelectProductServiceSAT = findViewById(R.id.btnProductServiceSAT);
        buttonSelectProductServiceSAT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen SAT product comes back through onActivityResult under
                // RESULT_SELECT_PRODUCT_SERVICE_SAT.
                Intent productServiceSATIntent = new Intent(getContext(), ProductSATActivity.class);
                startActivityForResult(productServiceSATIntent, RESULT_SELECT_PRODUCT_SERVICE_SAT);
            }
        });

        editTextUnitOfMeasureSat = findViewById(R.id.editTextUnitOfMeasureSat);
        Button buttonUnitOfMeasure = findViewById(R.id.btnUnitOfMeasureSAT);
        buttonUnitOfMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen unit comes back through onActivityResult under
                // RESULT_SELECT_UNIT_SAT.
                Intent unitIntent = new Intent(getContext(), UnitSATActivity.class);
                startActivityForResult(unitIntent, RESULT_SELECT_UNIT_SAT);
            }
        });

        editTextDetail.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The analytics event fires only when the field loses focus while holding text.
                if(!hasFocus && !editTextDetail.getText().toString().isEmpty()){
                    FirebaseAnalyticsUtils.logEvent(getContext(), "create_product_detail", null);
                }
            }
        });

        editTextUnitPrice.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && !editTextUnitPrice.getText().toString().isEmpty()){
                    FirebaseAnalyticsUtils.logEvent(getContext(), "create_product_price", null);
                }
            }
        });

        // The unit row stays hidden until a SAT product of a non-service type is picked. Its
        // visibility also decides whether validation demands a unit.
        linearLayoutUnitOfMeasureSAT = findViewById(R.id.linearLayoutUnitOfMeasureSAT);
        linearLayoutUnitOfMeasureSAT.setVisibility(View.GONE);

        // These two SAT fields get their text only from the picker results in onActivityResult.
        ViewUtils.disableViewClickEvent(editTextProductServiceSat, editTextUnitOfMeasureSat);

        FirebaseAnalyticsUtils.logEvent(this, "create_product_section_open", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_product_create, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Without any edit, back behaves as usual. With an edit, the user must confirm before the
        // entered data is dropped.
        if(dataChanged){
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.return_alert_message));
            alertDialog.setTitle(R.string.return_alert_title);
            // The positive button carries the cancel label and only closes the dialog. The
            // negative button leaves the screen with RESULT_CANCELED.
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
            // Showing a dialog on an activity that is already finishing is skipped.
            if(!isFinishing()){
                alertDialog.show();
            }
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_save:
                // The keyboard is hidden first so it does not cover the error dialog or the
                // progress dialog that follow.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // On invalid input validateFieldsToSave has already shown the error, so the save
                // just stops here.
                if(!validateFieldsToSave()){
                    return false;
                }
                // The order matters: progress appears, the form is copied into `product`, and only
                // then does the presenter receive it.
                showProgress(R.string.product_create_start);
                buildProduct();
                createProductPresenter.createProduct(product);
                return true;
            case android.R.id.home:
                // The toolbar up arrow runs the same unsaved-changes check as the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void buildProduct(){
        product.setDescription(editTextDetail.getText().toString());
        product.setTaxType(taxTypeValue);
        product.setPrice(currentUnitPrice);
        // The enterprise comes from the session user held by the presenter, not from the form.
        product.setEnterprise(createProductPresenter.getUserFromSession().getEnterprise());
        product.setImageProductBitmap(imageProductBitmap);
        product.setDeleteImageProduct(deleteImageProduct);
        product.setProductSAT(productSAT);
        product.setUnitSAT(unitSAT);
    }

    @Override
    public void showProgress(int messageResourceId) {
        if(!isFinishing()){
            progressDialog.setMessage(getResources().getString(messageResourceId));
            progressDialog.show();
            // The progress bar is looked up after show(), once the dialog's views exist, and is
            // tinted with the primary color.
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress() {
        // Also called from onDestroy, so it must tolerate a dialog that was never shown.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void showSuccessMsg(int messageResourceId) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Not cancellable, so the only way out is Accept, which returns the product with
        // RESULT_OK.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));
        alertDialog.setMessage(getResources().getString(messageResourceId));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                closeActivity(RESULT_OK);
            }
        });
        if(!isFinishing()){
            alertDialog.show();
        }
    }

    public void closeActivity(int result){
        Intent i = new Intent();
        // Only a successful close returns the product, and its bitmap is cleared first so the
        // image data is not sent back. Any other result gets an intent with no extras.
        if(result == RESULT_OK){
            product.setImageProductBitmap(null);
            i.putExtra(PRODUCT_RESULT_KEY, product);
        }
        setResult(result, i);
        finish();
    }

    @Override
    public void onCreateProductResult(Integer productId){
        // Stores the ID on the same product instance that closeActivity later returns.
        product.setProductId(productId);
    }

    @Override
    public void onNetworkConnectionError() {
        Snackbar snack = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error),Snackbar.LENGTH_LONG);
        if(!isFinishing()){
            snack.show();
        }
    }

    @Override
    public Context getContext() {
        // The application context is used for analytics calls and picker intents, not for dialogs,
        // which use the activity.
        return getApplicationContext();
    }

    @Override
    public void showErrorMsg(int messageResourceId) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(messageResourceId));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        if(!isFinishing()){
            alertDialog.show();
        }
    }


    public void loadImage() {
        openImageDialog();
    }

    public void openImageDialog() {
        try {
            // The two lists are kept parallel: the dialog row at position i shows resolveInfos[i]
            // and launches cameraIntents[i]. Rows come in this order: gallery apps, camera apps,
            // then the remove entry.
            final List<Intent> cameraIntents = new ArrayList<>();
            final List<ResolveInfo> resolveInfos = new ArrayList<>();
            final PackageManager packageManager = getPackageManager();
            // The camera writes the photo into the shared temp file through a FileProvider URI.
            // That URI is null when no external cache directory exists.
            Uri outPutFile = getImageTempOutputUri();
            final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outPutFile);
            final Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            final Intent removeImageIntent = new Intent(this, RemoveImageActivity.class);

            for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(galleryIntent, 0)) {
                // Each generic intent is copied and pinned to one component, so the row launches
                // that exact app instead of a system chooser.
                final Intent intent = new Intent(galleryIntent);
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                cameraIntents.add(intent);
                resolveInfos.add(resolveInfo);
            }

            for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(captureIntent, 0)) {
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                cameraIntents.add(intent);
                resolveInfos.add(resolveInfo);
            }

            for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(removeImageIntent, 0)) {
                final Intent intent = new Intent(removeImageIntent);
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                cameraIntents.add(intent);
                resolveInfos.add(resolveInfo);
            }
            openDialog(cameraIntents, resolveInfos);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Uri getImageTempOutputUri() {
        File imageFile = getImageTempFile();
        Uri outPutFile = null;
        if (imageFile != null) {
            // The authority is the package name plus ".provider", which must match a provider
            // declared for the app.
            outPutFile = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", imageFile);
        }
        return outPutFile;
    }

    private void openDialog(final List<Intent> cameraIntents, final List<ResolveInfo> resolveInfos) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(R.string.select_image_title);
        builder.setAdapter(buildAdapter(this, resolveInfos), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int i) {
                // The row's intent is sorted by kind: removal by its target class, gallery by
                // ACTION_PICK, camera by ACTION_IMAGE_CAPTURE. Gallery and camera first go through
                // a permission check.
                dialogImageIntent = cameraIntents.get(i);
                if (dialogImageIntent.getComponent() != null && dialogImageIntent.getComponent().getClassName().equals(RemoveImageActivity.class.getName())) {
                    startActivityForResult(dialogImageIntent, RESULT_REMOVE_IMAGE);
                }else if (Intent.ACTION_PICK.equals(dialogImageIntent.getAction())) {
                    checkReadExternalStoragePermission();
                }

                else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(dialogImageIntent.getAction())) {
                    checkCameraPermission();
                }
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if(!isFinishing()){
            alertDialog.show();
        }
    }

    private static ArrayAdapter<ResolveInfo> buildAdapter(final Context context, final List<ResolveInfo> activitiesInfo) {
        return new ArrayAdapter<ResolveInfo>(context, R.layout.dialog_list_row, R.id.title, activitiesInfo) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The base adapter fills the title from ResolveInfo.toString(). It is overwritten
                // below with the app's label, and the app's icon is added.
                View view = super.getView(position, convertView, parent);
                final ResolveInfo info = activitiesInfo.get(position);

                ImageView icon = view.findViewById(R.id.icon);
                icon.setImageDrawable(info.loadIcon(context.getPackageManager()));

                TextView title = view.findViewById(R.id.title);
                title.setText(info.loadLabel(context.getPackageManager()).toString());

                return view;
            }
        };
    }

    private void checkReadExternalStoragePermission() {

        // When access is missing, the gallery launch waits for onRequestPermissionsResult, which
        // reuses `dialogImageIntent`.
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
        }else{
            startActivityForResult(dialogImageIntent, RESULT_GALLERY);
        }

    }
    private void checkCameraPermission() {

        // Both camera and storage-write access are needed. If either one is missing, both are
        // requested together.
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)  == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)  == PackageManager.PERMISSION_GRANTED){
            startActivityForResult(dialogImageIntent, RESULT_CAMERA);
        }else{
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_REQUEST_CODE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker or crop, leaves the form
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_GALLERY) {
                if (data != null && data.getData() != null) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        // The picked image is cropped into the temp file, replacing any earlier
                        // picture stored there.
                        startCropActivity(imageUri, Uri.fromFile(getImageTempFile()));
                    }
                }
            } else if (requestCode == RESULT_CAMERA) {
                // This is a null check for the external cache. The camera has already written to
                // the temp file, which is now both the crop source and the crop output.
                Uri imageUri = getImageTempOutputUri();
                if (imageUri != null) {
                    startCropActivity(Uri.fromFile(getImageTempFile()), Uri.fromFile(getImageTempFile()));
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                Uri resultUri = UCrop.getOutput(data);
                // The cropped file is found through getPath, then decoded at a reduced size and
                // corrected for its rotation before it is shown.
                File imageFile = new File(getPath(resultUri));
                if (imageFile.exists()) {
                    try {
                        imageProductBitmap = ImageUtils.checkImageRotation(ImageUtils.decodeSampledBitmap(imageFile), imageFile.getPath());
                        imageViewProduct.setImageBitmap(imageProductBitmap);
                        dataChanged = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == RESULT_REMOVE_IMAGE) {
                // The placeholder icon replaces the picture, and the deletion flag goes to the
                // product at save time.
                imageProductBitmap = null;
                deleteImageProduct = true;
                imageViewProduct.setImageDrawable(getResources().getDrawable(R.drawable.ic_product));
            }else if(requestCode == RESULT_SELECT_PRODUCT_SERVICE_SAT){
                if(data.getExtras() != null){
                    productSAT = (ProductSAT) data.getExtras().getSerializable("PRODUCT_SERVICE_RESULT");
                    if(productSAT != null){
                        FirebaseAnalyticsUtils.logEvent(getContext(), "create_product_product_service_sat", null);
                        // A new product type invalidates any chosen unit, so the unit field and
                        // `unitSAT` are cleared together.
                        editTextProductServiceSat.setText(createProductSATName(productSAT.getCode(), productSAT.getDescription()));
                        editTextUnitOfMeasureSat.setText("");
                        unitSAT = null;
                        dataChanged = true;

                        // Product type 2 needs no unit of measure
                        if(productSAT.getProductTypeSAT().getProductTypeId().intValue() == Constants.PRODUCT_SAT_TYPE_SERVICE){
                            linearLayoutUnitOfMeasureSAT.setVisibility(View.GONE);
                        }else{
                            linearLayoutUnitOfMeasureSAT.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }else if(requestCode == RESULT_SELECT_UNIT_SAT){
                if(data.getExtras() != null){
                    // The field shows the unit's code, description and, when present, its symbol.
                    unitSAT = (UnitSAT) data.getExtras().getSerializable("UNIT_SAT_RESULT");
                    if(unitSAT != null){
                        FirebaseAnalyticsUtils.logEvent(getContext(), "create_product_unit_measure_sat", null);
                        editTextUnitOfMeasureSat.setText(createUnitSATName(unitSAT.getCode(), unitSAT.getDescription(), unitSAT.getSymbol()));
                    }
                }
            }
        }
    }


    public String getPath(Uri uri) {
        if( uri == null ) {
            return null;
        }

        // The DATA column of the first row holds the file path. When the resolver gives no cursor,
        // the URI's own path is used, which fits file URIs such as the crop output.
        String[] projection = {MediaStore.Images.Media.DATA};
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grant array means the request was interrupted, so nothing is launched. A denial
        // also launches nothing. For the camera request, index 0 is the CAMERA permission.
        if (grantResults.length > 0) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(dialogImageIntent, RESULT_CAMERA);
                }
            } else if(requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(dialogImageIntent, RESULT_GALLERY);
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shared by the detail field and the tax spinner, so any typing or selection there counts
        // as an edit.
        dataChanged = true;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void afterTextChanged(Editable s) {}

    private boolean validateFieldsToSave(){
        // Checks run in a fixed order and stop at the first failure, so the user sees one error at
        // a time.
        if(editTextDetail.getText().toString().isEmpty()){
            showErrorMsg(R.string.invalid_product_detail);
            return false;
        }
        else if(taxTypeValue == -1){
            showErrorMsg(R.string.invalid_product_tax);
            return false;
        }
        else if(editTextUnitPrice.getText().toString().isEmpty()){
            showErrorMsg(R.string.invalid_product_unit_price);
            return false;
        }
        else if(productSAT == null){
            showErrorMsg(R.string.invalid_product_service_sat);
            return false;
        }else if(linearLayoutUnitOfMeasureSAT.getVisibility() != View.GONE && unitSAT == null){
            showErrorMsg(R.string.invalid_unit_sat);
            return false;
        }
        return true;
    }

    private String createProductSATName(String code, String description){
        // For code "A1" and description "Box" this gives "A1 - Box".
        return code + " - " + description;
    }
    private String createUnitSATName(String code, String description, String symbol){
        // A null or empty symbol drops the brackets: "A1", "Box", "bx" gives "A1 - Box (bx)", and
        // without a symbol it gives "A1 - Box".
        if(symbol == null || symbol.isEmpty()){
            return code + " - " + description;
        }else {
            return code + " - " + description + " (" + symbol + ")";
        }
    }

    private File getImageTempFile() {
        File imageFile = null;
        if (getExternalCacheDir() != null) {
            // The name is fixed, so every capture or crop overwrites the same file. Null means no
            // external cache directory is available.
            imageFile = new File(getExternalCacheDir().getPath(), "taltania_enterprise_product.png");
        }
        return imageFile;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still showing so it does not outlive the activity.
        hideProgress();
    }

    private void startCropActivity(Uri imageUri, Uri outputUri) {

        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        options.setToolbarColor(getResources().getColor(R.color.primary));
        options.setActiveWidgetColor(getResources().getColor(R.color.primary));
        options.setToolbarTitle(getResources().getString(R.string.image_edit_title));

        // The crop is locked to a 1:1 ratio and styled with the app colors. Its result arrives in
        // onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(imageUri, outputUri)
                .withOptions(options)
                .withAspectRatio(1, 1)
                .start(this);
    }
}
