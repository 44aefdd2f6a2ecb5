/*
 * Shows one product read-only and lets the user edit or delete it, then reports the outcome to the
 * screen that opened it. onCreate reads the "ProductId" extra, takes the enterprise id from the
 * session user and asks the presenter for the product; the presenter answers through the
 * DetailProductView callbacks. fillViewWithProduct stores the product that the edit button, the
 * delete dialog and back navigation use later. An edit result in onActivityResult replaces that
 * product, redraws the fields and sets productUpdated, so onBackPressed returns the product with
 * RESULT_OK instead of RESULT_CANCELED.
 */
package com.taltania.zcanitappenterprise.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Enterprise;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.DetailProductPresenter;
import com.taltania.zcanitappenterprise.presenter.DetailProductPresenterImpl;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.NumberUtils;
import com.taltania.zcanitappenterprise.utils.ViewUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.io.File;
import java.io.IOException;

public class DetailProductActivity extends AppCompatActivity implements DetailProductView {

    /**
     * Every load and delete goes through this presenter, which reports back by calling the
     * DetailProductView methods on this activity.
     */
    private DetailProductPresenter detailProductPresenter;

    /**
     * Null until fillViewWithProduct runs, so the edit and delete handlers check it and ignore
     * taps made before loading finishes. After a successful edit it holds the product returned by
     * the editor.
     */
    private Product product;
    /**
     * Kept in a field so the retry action's listener can dismiss this same snackbar.
     */
    private Snackbar snackBarNetworkError;
    private CoordinatorLayout coordinatorLayout;
    /**
     * A single dialog is reused by showProgress and hideProgress. It cannot be cancelled, so the
     * user cannot close it while a request runs.
     */
    private ProgressDialog progressDialog;

    private TextInputEditText editTextUnitPrice, editTextTax, editTextDetail, editTextProductSAT;
    private TextInputEditText editTextUnitSAT;
    private TextInputLayout inputLayoutUnitOfMeasureSat;
    private ImageView imageViewProduct;
    /**
     * productId comes from the launching intent and is reused for the network retry. enterpriseId
     * comes from the session user and is attached to the product and sent with a delete.
     */
    private Integer productId, enterpriseId;

    /**
     * Set only when the editor returns RESULT_OK, and read by onBackPressed to choose the result
     * it sends back.
     */
    private boolean productUpdated = false;

    /**
     * Result code sent after a deletion. It differs from RESULT_OK (-1) and RESULT_CANCELED (0),
     * so the caller can tell a deletion apart from the other two outcomes.
     */
    public static final int RESULT_DELETE = 2;
    /**
     * Request code for the edit screen, matched in onActivityResult.
     */
    public static final int EDIT_PRODUCT_REQ = 1;
    /**
     * The same key is used to read the product from the editor's result and to write it into this
     * activity's own result.
     */
    public static final String PRODUCT_RESULT_KEY = "PRODUCT_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        detailProductPresenter = new DetailProductPresenterImpl(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        String appName = getResources().getString(R.string.app_name);
        progressDialog.setTitle(appName);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        imageViewProduct = findViewById(R.id.imageViewProduct);
        editTextDetail = findViewById(R.id.editTextDetail);
        editTextTax = findViewById(R.id.editTextTax);
        editTextUnitPrice = findViewById(R.id.editTextUnitPrice);
        editTextProductSAT = findViewById(R.id.editTextProductServiceSat);
        editTextUnitSAT = findViewById(R.id.editTextUnitOfMeasureSat);
        inputLayoutUnitOfMeasureSat = findViewById(R.id.inputLayoutUnitOfMeasureSat);

        ViewUtils.disableViewClickEvent(editTextUnitPrice, editTextTax, editTextDetail, editTextProductSAT, editTextUnitSAT);

        FloatingActionButton fabEditProduct = findViewById(R.id.fabEditProduct);
        fabEditProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (product != null) startEditProductActivity(product);
            }
        });

        // The extra is cast from Serializable. If it is missing, productId is null and is passed
        // on unchanged.
        productId = (Integer) getIntent().getSerializableExtra("ProductId");
        // This needs a session user that has an enterprise. The line makes no null check.
        enterpriseId = detailProductPresenter.getUserFromSession().getEnterprise().getEnterpriseId();
        // The outcome arrives later through fillViewWithProduct or one of the error callbacks.
        detailProductPresenter.getProductById(productId);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_product_detail, menu);
        return true;
    }

    /**
     * The home arrow calls onBackPressed, so it returns the same result as the system back button.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_delete:
                onClickDelete();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onClickDelete() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        String appName = getResources().getString(R.string.delete_product_alert_message);
        alertDialog.setMessage(appName);
        alertDialog.setTitle(R.string.delete_product_alert_title);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.delete_product_alert_button),
              new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                      // The product type id is read from the product's SAT data. If the product is
                      // not loaded yet, or has no SAT product, confirming the delete does nothing.
                      if (product != null && product.getProductSAT() != null) {
                          detailProductPresenter.deleteProduct(product.getProductId(), product.getProductSAT().getProductTypeSAT().getProductTypeId(), enterpriseId);
                      }
                  }
              });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button),
              new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                      alertDialog.dismiss();
                  }
              });

        // Showing a dialog on an activity that is finishing would fail, so it is skipped.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    private void startEditProductActivity(Product product) {
        Intent intent = new Intent(this, EditProductActivity.class);
        Bundle bundle = new Bundle();

        // This clears the image fields on the stored product itself before it is serialized into
        // the intent. The extra then carries only the data fields; the image is reloaded from its
        // URL or from the path the editor returns.
        product.setImageProduct(null);
        product.setImageProductBitmap(null);
        bundle.putSerializable("Product", product);

        intent.putExtras(bundle);
        // The editor's answer is handled in onActivityResult under EDIT_PRODUCT_REQ.
        startActivityForResult(intent, EDIT_PRODUCT_REQ);
    }

    @Override public void showProgress(int messageId) {
        if (!isFinishing()) {
            progressDialog.setMessage(getResources().getString(messageId));
            progressDialog.show();

            // set progress dialog color.
            ProgressBar view = progressDialog.findViewById(android.R.id.progress);
            // The progress view exists only after show() has built the dialog's content, so the
            // tint is applied after show.
            view.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override public void hideProgress() {
        // Checks for null and for a visible dialog, because onDestroy also calls this even when no
        // progress is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override public void showErrorMsg(int message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(message));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
              new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                      alertDialog.dismiss();
                  }
              });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override public void showSuccessMsg(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        String appName = getResources().getString(R.string.alert_dialog_title);
        dialog.setTitle(appName);
        dialog.setMessage(getResources().getString(message));
        // The listener is empty because the dialog closes itself when the positive button is
        // pressed.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
              new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                  }
              });

        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override public void fillViewWithProduct(Product product) {
        this.product = product;
        // The product gets an Enterprise that carries only the session enterprise id. That
        // enterprise travels with the product into the editor and back to the caller.
        Enterprise enterprise = new Enterprise();
        enterprise.setEnterpriseId(enterpriseId);
        this.product.setEnterprise(enterprise);

        editTextDetail.setText(product.getDescription());
        // Tax type 1 shows tax_16, 2 shows tax_0 and 3 shows tax_none. Any other value leaves the
        // field as it was.
        if (product.getTaxType().intValue() == 2) {
            editTextTax.setText(getResources().getString(R.string.tax_0));
        } else if (product.getTaxType().intValue() == 1) {
            editTextTax.setText(getResources().getString(R.string.tax_16));
        } else if (product.getTaxType().intValue() == 3) {
            editTextTax.setText(getResources().getString(R.string.tax_none));
        }
        // The price goes through truncateDecimals with 4 before formatting.
        // fillViewWithProductAfterEdit skips this step.
        editTextUnitPrice.setText(NumberUtils.formatNumber(NumberUtils.truncateDecimals(product.getPrice().doubleValue(), 4)));

        if(product.getProductSAT() != null) {
            // Shown as "code - description", for example "A1 - Box".
            editTextProductSAT.setText(createProductSATName(product.getProductSAT().getCode(), product.getProductSAT().getDescription()));
        }

        // product type 2 has no unit of measure
        if((product.getProductSAT() == null || product.getProductSAT().getProductTypeSAT().getProductTypeId().intValue() != Constants.PRODUCT_SAT_TYPE_SERVICE) &&
                product.getUnitSAT() != null) {
            // The unit row is shown only for products whose SAT type is not the service type and
            // that have a unit. Otherwise the whole input layout is hidden, so any old text left
            // in editTextUnitSAT is not visible.
            editTextUnitSAT.setText(createUnitSATName(product.getUnitSAT().getCode(),
                    product.getUnitSAT().getDescription(), product.getUnitSAT().getSymbol()));
            inputLayoutUnitOfMeasureSat.setVisibility(View.VISIBLE);
        } else {
            inputLayoutUnitOfMeasureSat.setVisibility(View.GONE);
        }

        UserEnterprise userEnterprise = detailProductPresenter.getUserFromSession();
        // Picasso is built with the session user's email and password for the image request.
        // NO_CACHE on memory makes an image changed in the editor show up instead of an older copy
        // held in memory, and the placeholder icon shows until the image loads.
        Picasso picasso = ImageUtils.getPicasso(userEnterprise.getEmail(), userEnterprise.getPassword(), this.getContext());
        picasso.load(ImageUtils.getImageProductUrl(product.getProductId()))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.ic_product)
                .into(imageViewProduct);
    }

    /**
     * Redraws the fields from this.product after onActivityResult has replaced it. imagePath is
     * the new image file from the editor, or null when the image did not change.
     */
    public void fillViewWithProductAfterEdit(String imagePath){
        if(product.getDeleteImageProduct()){
            // A removed image falls back to the default product icon, because nothing is loaded
            // from the server here.
            imageViewProduct.setImageDrawable(getResources().getDrawable(R.drawable.ic_product));
        }

        editTextDetail.setText(product.getDescription());

        if(product.getTaxType().intValue() == 2) {
            editTextTax.setText(getResources().getString(R.string.tax_0));
        } else if(product.getTaxType().intValue() == 1) {
            editTextTax.setText(getResources().getString(R.string.tax_16));
        } else if(product.getTaxType().intValue() == 3) {
            editTextTax.setText(getResources().getString(R.string.tax_none));
        }

        // Unlike the first load, the price is formatted without truncation.
        editTextUnitPrice.setText(NumberUtils.formatNumber(product.getPrice().doubleValue()));

        if(product.getProductSAT() != null) {
            editTextProductSAT.setText(createProductSATName(
                    product.getProductSAT().getCode(), product.getProductSAT().getDescription()));
        }

        if((product.getProductSAT() == null || product.getProductSAT().getProductTypeSAT().getProductTypeId().intValue() != Constants.PRODUCT_SAT_TYPE_SERVICE) &&
                product.getUnitSAT() != null) {
            editTextUnitSAT.setText(createUnitSATName(product.getUnitSAT().getCode(),
                    product.getUnitSAT().getDescription(), product.getUnitSAT().getSymbol()));
            inputLayoutUnitOfMeasureSat.setVisibility(View.VISIBLE);
        } else {
            inputLayoutUnitOfMeasureSat.setVisibility(View.GONE);
        }

        if (imagePath != null) {
            Bitmap myBitmap = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath());

            try {
                // If the rotation check throws, the bitmap decoded above is shown without
                // rotation.
                myBitmap = ImageUtils.checkImageRotation(myBitmap, imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The bitmap is also kept on the product; onBackPressed clears it before putting the
            // product in the result.
            product.setImageProductBitmap(myBitmap);
            imageViewProduct.setImageBitmap(product.getImageProductBitmap());
        }
    }

    @Override public void onDeleteProductSuccess(Integer productId) {
        // Finishes with RESULT_DELETE and the deleted id under "productId".
        closeActivity(RESULT_DELETE, productId);
    }

    @Override public void onNetworkConnectionError() {
        // The snackbar stays until its action is used. The action reloads the product with the
        // same productId.
        snackBarNetworkError = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error),
              Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.network_connect),
              new View.OnClickListener() {
                  @Override public void onClick(View view) {
                      snackBarNetworkError.dismiss();
                      detailProductPresenter.getProductById(productId);
                  }
              });

        if(!isFinishing()){
            snackBarNetworkError.show();
        }
    }

    @Override public Context getContext() {
        // Callers get the application context rather than this activity.
        return this.getApplicationContext();
    }

    public void closeActivity(int resultCode, Integer productId) {
        // Used after a deletion; the caller reads the id back under "productId".
        Intent returnIntent = new Intent();
        returnIntent.putExtra("productId",productId);
        setResult(resultCode,returnIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // After an edit, the product is returned without its bitmap so that only the serializable
        // fields go into the intent. Otherwise RESULT_CANCELED is sent with an empty intent. The
        // result must be set before super.onBackPressed finishes the activity.
        if (productUpdated) {
            Intent data = new Intent();
            product.setImageProductBitmap(null);
            data.putExtra(PRODUCT_RESULT_KEY, product);
            setResult(RESULT_OK, data);
        }else {
            Intent data = new Intent();
            setResult(RESULT_CANCELED, data);
        }

        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the edit request that carries extras is handled. Other
        // results leave the screen unchanged.
        if (resultCode == RESULT_OK && requestCode == EDIT_PRODUCT_REQ && data.getExtras() != null) {
            // The image path comes under "IMAGE_RESULT" and may be null when no new image was
            // chosen.
            String imagePath =  (String) data.getExtras().getSerializable("IMAGE_RESULT");
            Product product = (Product) data.getExtras().getSerializable(PRODUCT_RESULT_KEY);
            if (product != null) {
                this.product = product;
                fillViewWithProductAfterEdit(imagePath);
            }

            // This is set even if no product came back. In that case the product loaded earlier is
            // what onBackPressed returns.
            productUpdated = true;
        }
    }

    /**
     * Joins code and name with " - ", for example "A1" and "Box" give "A1 - Box".
     */
    private String createProductSATName(String code, String name){
        final StringBuilder result = new StringBuilder();

        result.append(code);
        result.append(" - ");
        result.append(name);

        return result.toString();
    }

    /**
     * With a symbol, "A1", "Box" and "bx" give "A1 - Box (bx)". With an empty symbol the result is
     * "A1 - Box". symbol must not be null, because isEmpty is called on it.
     */
    private String createUnitSATName(String code, String name, String symbol){
        final StringBuilder result = new StringBuilder();

        if(!symbol.isEmpty()){
            result.append(code);
            result.append(" - ");
            result.append(name);
            result.append(" (");
            result.append(symbol);
            result.append(")");
        } else {
            result.append(code);
            result.append(" - ");
            result.append(name);
        }

        return result.toString();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog so it does not stay open after this activity is destroyed.
        hideProgress();
    }
}
