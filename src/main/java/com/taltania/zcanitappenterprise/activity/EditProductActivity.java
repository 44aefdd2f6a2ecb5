/*
 * Lets the user edit a Product passed in through the launching Intent, send the update through
 * EditProductPresenter, and return the edited Product (plus any cropped image path) as the
 * activity result. onCreate wires views and listeners, then fillViewWithProduct loads the product
 * while keeping the change flag down. After that, text watchers, the tax spinner, SAT picker
 * results and image results keep the state fields up to date. Saving validates those fields,
 * copies them into the same Product through buildProduct and hands it to the presenter, which can
 * answer through the EditProductView methods for progress, error, success and network error.
 * Images come from a chooser of gallery, camera and remove actions, then pass a permission check
 * and a square UCrop step that writes to a shared temp file.
 */
package com.taltania.zcanitappenterprise.activity;

import android.Manifest;
import android.app.Activity;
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
import android.graphics.drawable.Drawable;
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
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.MemoryPolicy;
import com.weiwangcn.betterspinner.library.BetterSpinner;
import com.yalantis.ucrop.UCrop;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.ProductSAT;
import com.taltania.zcanitappenterprise.model.UnitSAT;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.EditProductPresenter;
import com.taltania.zcanitappenterprise.presenter.EditProductPresenterImpl;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.NumberUtils;
import com.taltania.zcanitappenterprise.utils.ViewUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link androidx.appcompat.app.AppCompatActivity} that implements {@link EditProductView},
 * a view that contains methods needed to update a product in the app.
 */
public class EditProductActivity extends AppCompatActivity implements EditProductView, TextWatcher{

    /**
     * Attributes
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * Created in onCreate with this activity as its view; it does the update and supplies the
     * session user for image loading.
     */
    private EditProductPresenter editProductPresenter;
    /**
     * Built once in onCreate and not cancelable, so the user cannot dismiss it while a save runs;
     * hideProgress closes it.
     */
    private ProgressDialog progressDialog;

    private TextInputEditText editTextDetail, editTextUnitPrice;
    private TextInputEditText editTextProductServiceSat, editTextUnitOfMeasureSat;
    private BetterSpinner spinnerTaxType;

    private ImageView imageViewProduct;
    private LinearLayout linearLayoutUnitOfMeasureSAT;

    // values to save
    private Bitmap imageProductBitmap;
    /**
     * Selected SAT product or service; it must be non-null to pass validateFieldsToSave, and its
     * product type decides whether unitSAT is required.
     */
    private ProductSAT productSAT;
    /**
     * Selected SAT unit, reset to null whenever a new productSAT is picked, because a unit chosen
     * for the previous product no longer applies.
     */
    private UnitSAT unitSAT;
    /**
     * The same Product instance read from the Intent; buildProduct writes the edited values into
     * it and closeActivity returns it.
     */
    private Product product;

    /**
     * Copied from the incoming product and written back by buildProduct, so the id sent to the
     * presenter is always the one the screen was opened with.
     */
    private Integer productId;
    /**
     * -1 means no tax type is chosen and blocks saving. Otherwise it holds either the product's
     * stored tax type or a spinner position plus one.
     */
    private int taxTypeValue = -1;
    /**
     * File path of the last cropped image, returned under IMAGE_RESULT_KEY; it stays null if no
     * crop finished.
     */
    private String imageProductPath;
    /**
     * Intent picked in the image chooser, kept in a field so onRequestPermissionsResult can launch
     * it after the permission prompt returns.
     */
    private Intent dialogImageIntent;
    /**
     * Set only when the remove-image action returns OK; buildProduct passes it to the product so
     * the update can delete the stored image.
     */
    private boolean deleteImageProduct = false;
    /**
     * Raised by user edits and image or removal results; onBackPressed uses it to decide whether
     * to ask before leaving.
     */
    private boolean dataChanged = false;

    /**
     * Current unit price at view.
     */
    private String currentUnitPriceText = "";
    /**
     * Price in whole units, derived in the price watcher from the typed digits divided by 10000.
     * It is the only value buildProduct sends as the price.
     */
    private double currentUnitPrice;

    /**
     * True only inside fillViewWithProduct, so the programmatic setText calls there do not raise
     * dataChanged.
     */
    private boolean ignoreNextTextChange = false;

    /**
     * Constants
     */
    public static final String PRODUCT_RESULT_KEY = "PRODUCT_RESULT";
    public static final String IMAGE_RESULT_KEY = "IMAGE_RESULT";
    /**
     * Request codes for the two runtime permission prompts, matched again in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST_CODE = 100;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 101;
    /**
     * Request codes passed to startActivityForResult and compared against the first parameter of
     * onActivityResult.
     */
    public static final int RESULT_GALLERY = 1;
    public static final int RESULT_CAMERA = 2;
    public static final int RESULT_REMOVE_IMAGE = 3;
    private static final int RESULT_SELECT_PRODUCT_SERVICE_SAT = 4;
    private static final int RESULT_SELECT_UNIT_SAT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_edit);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // find component references
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // presenter setup
        editProductPresenter = new EditProductPresenterImpl(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        editTextDetail = findViewById(R.id.editTextDetail);
        editTextUnitPrice = findViewById(R.id.editTextUnitPrice);
        spinnerTaxType = findViewById(R.id.spinnerProductType);

        // The shared watcher is this activity; its onTextChanged marks the form as changed for
        // both the detail text and the spinner text.
        editTextDetail.addTextChangedListener(this);
        spinnerTaxType.addTextChangedListener(this);

        editTextUnitPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips marking a change while fillViewWithProduct fills the field;
                // afterTextChanged below still runs and reformats.
                if (ignoreNextTextChange)
                    return;
                dataChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comparison stops recursion: setText below fires this watcher again, and the
                // second pass sees the same text as currentUnitPriceText and does nothing.
                if (!s.toString().equals(currentUnitPriceText)){
                    // Keeps only digits and treats the last four as decimals. For example, typing
                    // "12345" gives 123456... no, gives 12345 / 10000 = 1.2345, and typing another
                    // "6" makes the digits 123456, which is 12.3456.
                    String cleanString = s.toString().replaceAll("[^0-9]", "");

                    try {
                        // An empty digit string, for example after deleting everything, makes
                        // parseDouble throw, and the price falls back to 0.
                        currentUnitPrice = Double.parseDouble(cleanString) / 10000;
                    } catch (NumberFormatException nfe) {
                        currentUnitPrice = 0;
                    }

                    String formattedString = NumberUtils.formatNumberEditable(currentUnitPrice);

                    currentUnitPriceText = formattedString;

                    editTextUnitPrice.setText(formattedString);
                    // Keeps the cursor at the end, because setText would otherwise move it and
                    // break typing digit by digit.
                    editTextUnitPrice.setSelection(formattedString.length());
                }
            }
        });

        imageViewProduct = findViewById(R.id.imageViewProduct);

        // Loading information extras to view data
        Intent intent = getIntent();
        // The launching Intent must carry a Product under "Product"; its id is read on the next
        // line with no null check.
        Product taxPayer = (Product) intent.getSerializableExtra("Product");
        productId = taxPayer.getProductId();
        product = taxPayer;

        String[] taxTypeList = getResources().getStringArray(R.array.tax_types_array);
        ArrayAdapter<String> taxArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, taxTypeList);

        spinnerTaxType.setAdapter(taxArrayAdapter);
        spinnerTaxType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards the click to the spinner's own item handler before recording the value,
                // since this listener replaces the one set on it.
                spinnerTaxType.onItemClick(parent, view, position, id);
                // Position 0 is stored as 1, position 1 as 2, and so on; the order of
                // tax_types_array must match the tax type numbers used by Constants.
                taxTypeValue = position + 1;
            }
        });

        // getting views
        FloatingActionButton fabImageProduct = findViewById(R.id.fabImageProduct);
        fabImageProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadImage();
            }
        });

        editTextProductServiceSat = findViewById(R.id.editTextProductServiceSat);
        Button btnProductServiceSAT = findViewById(R.id.btnProductServiceSAT);
        btnProductServiceSAT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calling product SAT activity to select a product service SAT
                Intent startIntent = new Intent(getContext(), ProductSATActivity.class);
                // The picked ProductSAT comes back in onActivityResult under
                // "PRODUCT_SERVICE_RESULT".
                startActivityForResult(startIntent, RESULT_SELECT_PRODUCT_SERVICE_SAT);
            }
        });

        editTextUnitOfMeasureSat = findViewById(R.id.editTextUnitOfMeasureSat);
        Button btnUnitOfMeasureSAT = findViewById(R.id.btnUnitOfMeasureSAT);
        btnUnitOfMeasureSAT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calling unit SAT activity to select a unit SAT
                Intent startIntent = new Intent(getContext(), UnitSATActivity.class);
                // The picked UnitSAT comes back in onActivityResult under "UNIT_SAT_RESULT".
                startActivityForResult(startIntent, RESULT_SELECT_UNIT_SAT);
            }
        });

        linearLayoutUnitOfMeasureSAT = findViewById(R.id.linearLayoutUnitOfMeasureSAT);

        ViewUtils.disableViewClickEvent(editTextProductServiceSat, editTextUnitOfMeasureSat);

        // Runs last, because it needs every view and the presenter assigned above.
        fillViewWithProduct(taxPayer);
    }

    @Override
    public void onBackPressed() {
        // With no edits, back navigation proceeds as usual. With edits, the user must confirm
        // discarding them.
        if (dataChanged) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.return_alert_message));
            alertDialog.setTitle(R.string.return_alert_title);
            // The positive button is labeled as cancel and only closes the dialog, leaving the
            // user on the edit screen.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.return_alert_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Leaving still returns the Product, together with the image path, under
                    // RESULT_CANCELED.
                    closeActivity(Activity.RESULT_CANCELED);
                }
            });
            if (!isFinishing())
                alertDialog.show();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar up arrow follows the same discard-confirmation path as the back button.
            onBackPressed();
            return true;
        } else if (id == R.id.action_save) {
            // hide soft input
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Every link is null-checked, because there may be no focused view or window token
            // when Save is tapped.
            if (inputMethodManager != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // validateFieldsToSave shows its own error dialog, so a failed check returns here
            // without doing more.
            if (!validateFieldsToSave())
                return false;
            showProgress(R.string.save_changes);
            // Must run before updateProduct, because the presenter receives the shared product
            // object and not the form fields.
            buildProduct();
            editProductPresenter.updateProduct(product);
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies every edited state field into the shared product. Image fields come from
     * imageProductBitmap and deleteImageProduct, so a save without any image action sends a null
     * bitmap and no delete request.
     */
    public void buildProduct(){
        product.setProductId(productId);
        product.setDescription(editTextDetail.getText().toString());
        product.setTaxType(taxTypeValue);
        product.setPrice(currentUnitPrice);
        product.setImageProductBitmap(imageProductBitmap);
        product.setDeleteImageProduct(deleteImageProduct);
        product.setProductSAT(productSAT);
        product.setUnitSAT(unitSAT);
    }

    @Override
    public void showProgress(int progressMsg) {
        if (!isFinishing()) {
            progressDialog.setMessage(getResources().getString(progressMsg));
            progressDialog.show();
            // tint the progress indicator with the primary color
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            Drawable mDrawable = progressBar.getIndeterminateDrawable();
            // MULTIPLY blends the primary color into the default indicator drawable.
            mDrawable.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);

        }
    }

    @Override
    public void hideProgress() {
        // Also called from onDestroy, so it checks whether the dialog is showing before dismissing
        // it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMsg(int errorMsg) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(errorMsg));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        if (!isFinishing())
            alertDialog.show();
    }

    @Override
    public void showSuccessMsg(int successMsg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The dialog cannot be dismissed by back or outside taps, so the accept button, which
        // closes the activity with RESULT_OK, is the only way out.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));
        alertDialog.setMessage(getResources().getString(successMsg));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeActivity(Activity.RESULT_OK);
            }
        });
        if (!isFinishing())
            alertDialog.show();
    }

    public void closeActivity(int resultCode) {
        Intent resultIntent = new Intent();
        // Null when no image was cropped during this session.
        resultIntent.putExtra(IMAGE_RESULT_KEY, imageProductPath);
        // Both image fields are cleared on the shared product before it is placed as a
        // serializable extra, so the result carries no image data.
        product.setImageProduct(null);
        product.setImageProductBitmap(null);
        resultIntent.putExtra(PRODUCT_RESULT_KEY, product);
        setResult(resultCode, resultIntent);
        finish();
    }

    @Override
    public void onNetworkConnectionError() {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), BaseTransientBottomBar.LENGTH_LONG);
        if (!isFinishing())
            snackbar.show();
    }

    @Override
    public Context getContext() {
        // Returns the application context, which outlives this activity; it is used for Intents,
        // Picasso and the presenter.
        return getApplicationContext();
    }

    @Override
    public void fillViewWithProduct(Product product) {
        // Every setText below fires the watchers; this flag keeps them from raising dataChanged
        // until the end of the method.
        ignoreNextTextChange = true;

        // Product
        editTextDetail.setText(product.getDescription());
        // Kept even when it matches none of the three constants, in which case the spinner shows
        // no text but validation still sees a value other than -1.
        taxTypeValue = product.getTaxType();

        if (taxTypeValue == Constants.TAX_0){
            spinnerTaxType.setText(getResources().getString(R.string.tax_0));
        }
        else if (taxTypeValue == Constants.TAX_16){
            spinnerTaxType.setText(getResources().getString(R.string.tax_16));
        }
        else if (taxTypeValue == Constants.TAX_NONE){
            spinnerTaxType.setText(getResources().getString(R.string.tax_none));
        }

        // The price is truncated to four decimals to match the price watcher, which then runs on
        // this text and sets currentUnitPrice from the digits shown.
        editTextUnitPrice.setText(NumberUtils.formatNumberEditable(NumberUtils.truncateDecimals(product.getPrice(),4)));

        if (product.getProductSAT() != null) {
            productSAT = product.getProductSAT();
            editTextProductServiceSat.setText(createProductSATName(productSAT.getCode(), productSAT.getDescription()));
        }

        // The unit row is shown and unitSAT is loaded only when a SAT product exists, its type is
        // not the service type, and a unit is stored. Otherwise the row is hidden and unitSAT is
        // left as is.
        if (product.getProductSAT() != null && product.getProductSAT().getProductTypeSAT().getProductTypeId() != Constants.PRODUCT_SAT_TYPE_SERVICE && product.getUnitSAT() != null) {
            unitSAT = product.getUnitSAT();
            editTextUnitOfMeasureSat.setText(createUnitSATName(unitSAT.getCode(), unitSAT.getDescription(), unitSAT.getSymbol()));
            linearLayoutUnitOfMeasureSAT.setVisibility(View.VISIBLE);
        } else
            linearLayoutUnitOfMeasureSAT.setVisibility(View.GONE);

        // product image download
        imageProductBitmap = null;
        UserEnterprise user = editProductPresenter.getUserFromSession();
        // Loads with the session user's email and password through ImageUtils. NO_CACHE skips the
        // memory cache, so the latest server image is fetched, and the placeholder stays if
        // loading fails.
        ImageUtils.getPicasso(user.getEmail(), user.getPassword(), getContext()).
                load(ImageUtils.getImageProductUrl(product.getProductId()))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.ic_product)
                .into(imageViewProduct);

        // Turned off only after all fields are set, so later edits by the user count as changes.
        ignoreNextTextChange = false;
    }

    public void loadImage() {
        openImageDialog();
    }

    public void openImageDialog() {
        try {
            // The two lists are filled in step, so index i of intents belongs to index i of
            // resolves; openDialog depends on this to map a tapped row back to its Intent.
            final List<Intent> intents = new ArrayList<>();
            final List<ResolveInfo> resolves = new ArrayList<>();
            final PackageManager packageManager = getPackageManager();
            // Null when the external cache directory is not available; the camera intent then
            // carries a null output extra.
            Uri imageOutput = getImageTempOutputUri();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageOutput);
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent removeImageIntent = new Intent(EditProductActivity.this, RemoveImageActivity.class);

            // Each matching app gets an explicit copy of the base intent, so each one appears as
            // its own row, in the order gallery apps, camera apps, then the in-app remove action.
            for (final ResolveInfo res : packageManager.queryIntentActivities(intent, 0)) {
                final Intent i = new Intent(intent);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intents.add(i);
                resolves.add(res);
            }
            for (final ResolveInfo res : packageManager.queryIntentActivities(captureIntent, 0)) {
                final Intent i = new Intent(captureIntent);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intents.add(i);
                resolves.add(res);
            }
            for (final ResolveInfo res : packageManager.queryIntentActivities(removeImageIntent, 0)) {
                final Intent i = new Intent(removeImageIntent);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intents.add(i);
                resolves.add(res);
            }
            openDialog(intents, resolves);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Uri getImageTempOutputUri() {
        Uri outputFileUri = null;
        if (getImageTempFile() != null) {
            // The authority is the package name plus ".provider", which must match the
            // FileProvider declared for this app.
            outputFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", getImageTempFile());
        }

        return outputFileUri;
    }

    /**
     * Returns the DATA column of the first row when the resolver gives a cursor; with no cursor it
     * falls back to the URI's own path, and a null URI gives null.
     */
    public String getPathFromUri(Uri uri) {
        if (uri == null)
            return null;

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String result = cursor.getString(column_index);

            cursor.close();
            return result;

        }
        return uri.getPath();
    }

    private void openDialog(final List<Intent> intents, List<ResolveInfo> resolveInfo) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(EditProductActivity.this, R.style.AlertDialogStyle);
        builder.setTitle(R.string.select_image_title);
        builder.setAdapter(buildAdapter(EditProductActivity.this, resolveInfo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row index, valid for intents because the list and the
                // adapter's resolves were built in step.
                dialogImageIntent = intents.get(which);

                // The remove action is recognized by its target class, the other two by their
                // Intent action, and each is routed to its own start path.
                if (dialogImageIntent.getComponent() != null
                        && dialogImageIntent.getComponent().getClassName().equals(RemoveImageActivity.class.getName())) {
                    startActivityForResult(dialogImageIntent, RESULT_REMOVE_IMAGE);
                } else if (Intent.ACTION_PICK.equals(dialogImageIntent.getAction())) {
                    checkReadExternalStoragePermission();
                } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(dialogImageIntent.getAction())) {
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
        if (!isFinishing())
            alertDialog.show();
    }

    /**
     * Each row uses dialog_list_row; the title view is also passed to ArrayAdapter so the base
     * getView binds it, then getView overrides it with the app's label and icon.
     */
    private static ArrayAdapter<ResolveInfo> buildAdapter(final Context context, final List<ResolveInfo> activitiesInfo) {

        return new ArrayAdapter<ResolveInfo>(context, R.layout.dialog_list_row, R.id.title, activitiesInfo) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final ResolveInfo resolveInfo = activitiesInfo.get(position);

                ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(resolveInfo.loadIcon(context.getPackageManager()));
                ((TextView) view.findViewById(R.id.title)).setText(resolveInfo.loadLabel(context.getPackageManager()).toString());
                return view;
            }
        };
    }

    private void checkReadExternalStoragePermission() {
        // Opens the gallery at once when the permission is already granted; otherwise the request
        // result resumes the flow in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    READ_EXTERNAL_STORAGE_REQUEST_CODE);
        } else
            startActivityForResult(dialogImageIntent, RESULT_GALLERY);
    }

    private void checkCameraPermission() {
        // The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE; if either is missing, both
        // are requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_REQUEST_CODE);

        } else
            startActivityForResult(dialogImageIntent, RESULT_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the prompt is interrupted, launches nothing. Otherwise
        // only index 0, the first permission requested, decides whether the stored
        // dialogImageIntent starts.
        if (grantResults.length > 0) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startActivityForResult(dialogImageIntent, RESULT_CAMERA);
            } else if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startActivityForResult(dialogImageIntent, RESULT_GALLERY);
            }
        }
    }

    @Override
    protected void onActivityResult(int resultCode, int resultRequest, Intent data) {
        super.onActivityResult(resultCode, resultRequest, data);
        if (resultRequest == Activity.RESULT_OK) {
            if (resultCode == RESULT_GALLERY) {
                if (data != null && data.getData() != null) {
                    Uri dataImage = data.getData();
                    if (dataImage != null) {
                        // Crops the picked image into the shared temp file.
                        startCropActivity(dataImage, Uri.fromFile(getImageTempFile()));
                    }
                }
            } else if (resultCode == RESULT_CAMERA) {
                if (getImageTempOutputUri() != null) {
                    // The camera wrote to the temp file through FileProvider, so that same file is
                    // both the crop source and the crop destination.
                    startCropActivity(Uri.fromFile(getImageTempFile()), Uri.fromFile(getImageTempFile()));
                }
            } else if (resultCode == RESULT_REMOVE_IMAGE) {
                imageProductBitmap = null;
                // Shows the placeholder and flags the image for deletion on the next save, with no
                // bitmap to upload.
                imageViewProduct.setImageDrawable(getResources().getDrawable(R.drawable.ic_product));
                deleteImageProduct = true;
                dataChanged = true;
            } else if (resultCode == UCrop.REQUEST_CROP) {
                Uri resultUri = UCrop.getOutput(data);
                // The crop output path is resolved twice with the same URI, once for the file
                // check and once for the path returned by closeActivity.
                File file = new File(getPathFromUri(resultUri));
                imageProductPath = getPathFromUri(resultUri);
                if (file.exists()) {

                    try {
                        // The bitmap is decoded at a reduced sample size and then rotated by
                        // ImageUtils using the file's metadata. A read failure is only printed and
                        // leaves the previous image state in place.
                        imageProductBitmap = ImageUtils.checkImageRotation(ImageUtils.decodeSampledBitmap(file), file.getPath());
                        imageViewProduct.setImageBitmap(imageProductBitmap);
                        dataChanged = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            } else if (resultCode == RESULT_SELECT_PRODUCT_SERVICE_SAT && data.getExtras() != null) { // product service sat
                productSAT = (ProductSAT) data.getExtras().getSerializable("PRODUCT_SERVICE_RESULT");

                 if (productSAT != null) {
                    editTextProductServiceSat.setText(createProductSATName(productSAT.getCode(), productSAT.getDescription()));
                    // A new product or service invalidates the chosen unit, so the unit text and
                    // unitSAT are cleared. The unit row shows again only for non-service types.
                    editTextUnitOfMeasureSat.setText("");
                    unitSAT = null;

                    if (productSAT.getProductTypeSAT().getProductTypeId() == Constants.PRODUCT_SAT_TYPE_SERVICE) {
                        linearLayoutUnitOfMeasureSAT.setVisibility(View.GONE);
                    } else {
                        linearLayoutUnitOfMeasureSAT.setVisibility(View.VISIBLE);

                    }
                }
            } else if (resultCode == RESULT_SELECT_UNIT_SAT && data.getExtras() != null){ // unit sat
                // A null extra leaves unitSAT null and the old text unchanged; validation then
                // blocks saving for non-service products.
                unitSAT = (UnitSAT) data.getExtras().getSerializable("UNIT_SAT_RESULT");

                if (unitSAT != null) {
                    editTextUnitOfMeasureSat.setText(createUnitSATName(unitSAT.getCode(), unitSAT.getDescription(), unitSAT.getSymbol()));
                }

            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shared by the detail field and the tax spinner; the price field has its own watcher with
        // the same guard.
        if (ignoreNextTextChange)
            return;
        dataChanged = true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Checks run in order and stop at the first failure, which shows its own message: detail, tax
     * type, price text, product or service, then unit only for non-service types.
     */
    public boolean validateFieldsToSave() {
        if (editTextDetail.getText().toString().isEmpty()) {
            showErrorMsg(R.string.invalid_product_detail);
            return false;
        }
        else if (taxTypeValue == -1) {
            showErrorMsg(R.string.invalid_product_tax);
            return false;
        }
        else if (editTextUnitPrice.getText().toString().isEmpty()) {
            showErrorMsg(R.string.invalid_product_unit_price);
            return false;
        }
        else if (productSAT == null) {
            showErrorMsg(R.string.invalid_product_service_sat);
            return false;
        }
        else if (productSAT.getProductTypeSAT().getProductTypeId() != Constants.PRODUCT_SAT_TYPE_SERVICE && unitSAT == null) {
            showErrorMsg(R.string.invalid_unit_sat);
            return false;
        }
        return true;

    }

    /**
     * For example, code "A" and name "B" give "A - B".
     */
    private String createProductSATName(String satCode, String satName){
        return satCode + " - " + satName;
    }

    private String createUnitSATName(String satCode, String satName, String symbol){
        // Code "A", name "B" and symbol "c" give "A - B (c)"; an empty symbol drops the
        // parentheses.
        if ( !symbol.isEmpty())
            return satCode + " - " + satName + " (" + symbol + ")";
        else
            return satCode + " - " + satName;
    }

    private File getImageTempFile() {
        // One fixed file name inside the external cache directory, reused by camera capture and
        // every crop, so each new image overwrites the last. Null when no external cache directory
        // exists.
        return getExternalCacheDir() != null ? new File(getExternalCacheDir().getPath(), "taltania_enterprise_product.png") : null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still showing, so it is not left attached to a destroyed
        // window.
        hideProgress();
    }

    private void startCropActivity(Uri sourceUri, Uri destinationUri) {
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        options.setToolbarColor(getResources().getColor(R.color.primary));
        options.setActiveWidgetColor(getResources().getColor(R.color.primary));
        options.setToolbarTitle(getResources().getString(R.string.image_edit_title));
        // Forces a 1:1 crop; the result returns to onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, destinationUri).withOptions(options).withAspectRatio(1, 1).start(EditProductActivity.this);
    }

}
