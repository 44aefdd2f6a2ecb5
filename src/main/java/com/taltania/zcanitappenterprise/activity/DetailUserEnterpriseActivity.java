/*
 * Shows one enterprise user's record on a read-only detail screen. onCreate reads the integer id
 * from the "UserEnterpriseId" extra and asks the presenter to load that record. The presenter then
 * calls back through the DetailUserEnterpriseView methods to show progress, errors, the loaded
 * record or a finished delete. The loaded record is kept in userEnterprise, which the edit button,
 * the delete confirmation and back navigation all read. An edit runs in a child activity started
 * for result, and its returned record replaces the stored one. Back then returns that record with
 * RESULT_OK, while a delete finishes with RESULT_DELETE and the id.
 */
package com.taltania.zcanitappenterprise.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.squareup.picasso.MemoryPolicy;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.DetailUserEnterprisePresenter;
import com.taltania.zcanitappenterprise.presenter.DetailUserEnterprisePresenterImpl;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.ViewUtils;

import java.io.File;
import java.io.IOException;

public class DetailUserEnterpriseActivity extends AppCompatActivity implements DetailUserEnterpriseView{

    /**
     * Request code for the edit activity; onActivityResult only acts on results that carry this
     * code.
     */
    public static final int EDIT_USER_ENTERPISE_REQ = 1;

    /**
     * Custom result code sent by closeActivity after a delete; its value of 2 differs from
     * RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a delete from an edit or a
     * plain back.
     */
    public static final int RESULT_DELETE = 2;

    /**
     * Extra key under which onBackPressed returns the edited record; it is the same string
     * onActivityResult reads from the edit activity's result.
     */
    public static final String USER_ENTERPRISE_RESULT_KEY = "USER_ENTERPRISE_RESULT";

    private DetailUserEnterprisePresenter detailUserEnterprisePresenter;

    // Vista modal de carga de la ventana.
    private ProgressDialog progressDialog;

    private ImageView imageViewUserEnterprise;
    private TextInputEditText editTextName;
    private TextInputEditText editTextLastNameF;
    private TextInputEditText editTextLastNameM;
    private TextInputEditText editTextEmail;
    private TextInputEditText editTextSerialName;
    private TextInputEditText editTextCurrentInvoiceNumber;

    private CoordinatorLayout coordinatorLayout;

    /**
     * Kept in a field so that the retry action's listener can dismiss the snackbar it belongs to.
     */
    private Snackbar snackBarNetworkError;

    /**
     * Id taken from the launching intent, kept so that a network retry reloads the same record.
     */
    private Integer userEnterpriseId;

    /**
     * Null until the presenter calls fillViewWithUserEnterprise, and later replaced by the record
     * returned from editing; the edit, delete and back handlers all read it.
     */
    private UserEnterprise userEnterprise;

    /**
     * Set once an edit returns OK; it decides whether onBackPressed sends RESULT_OK with the
     * record or RESULT_CANCELED.
     */
    private boolean userEnterpriseUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_enterprise_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        detailUserEnterprisePresenter = new DetailUserEnterprisePresenterImpl(this);

        // Se crea una vista del tipo modal que sera mostrada
        // mientras se realizan las operaciones de la pantalla.
        progressDialog = new ProgressDialog(this);
        // The user can't dismiss it with back or by touching outside while an operation runs; only
        // hideProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        imageViewUserEnterprise = findViewById(R.id.imageViewUserEnterprise);
        editTextName = findViewById(R.id.editTextName);
        editTextLastNameF = findViewById(R.id.editTextLastNameF);
        editTextLastNameM = findViewById(R.id.editTextLastNameM);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextSerialName = findViewById(R.id.editTextSerialName);
        editTextCurrentInvoiceNumber = findViewById(R.id.editTextCurrentInvoiceNumber);

        // The fields only display the record; editing happens in the edit activity opened by the
        // floating button.
        ViewUtils.disableViewClickEvent(editTextName, editTextLastNameF, editTextLastNameM,
        editTextEmail, editTextSerialName, editTextCurrentInvoiceNumber);

        FloatingActionButton fab = findViewById(R.id.fabEditUserEnterprise);
        fab.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Taps do nothing until a load has set userEnterprise.
                if (userEnterprise != null) startEditUserEnterpriseActivity(userEnterprise);
            }
        } );

        // A missing extra yields null, and that null is passed on to the presenter unchanged.
        userEnterpriseId = (Integer)getIntent().getSerializableExtra( "UserEnterpriseId" );
        // The result arrives later through fillViewWithUserEnterprise, or through showErrorMsg or
        // onNetworkConnectionError.
        detailUserEnterprisePresenter.getUserEnterpriseById(userEnterpriseId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_enterprise_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow goes through onBackPressed, so the same result is set for both
        // kinds of back navigation.
        if ( id == android.R.id.home ) {

            onBackPressed();
            return true;

        } else if (id == R.id.action_delete) {

            onClickDelete();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Metodo para la acción que realizara el botton
     * eliminar Usuario Empresarial.
     */
    public void onClickDelete(){

        // Declared final so that the cancel button's listener can dismiss this same dialog.
        final AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getResources().getString(R.string.delete_user_enterprise_alert_message));
        alertDialog.setTitle(R.string.delete_user_enterprise_alert_title);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.delete_user_enterprise_alert_button),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id sent for deletion is the record's getUserId, read when the button
                        // is pressed; nothing happens if no record has loaded.
                        if (DetailUserEnterpriseActivity.this.userEnterprise != null)
                            detailUserEnterprisePresenter.deleteUserEnterprise
                                    (DetailUserEnterpriseActivity.this.userEnterprise.getUserId());
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel_button),
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });

        // Every dialog and the snackbar on this screen are shown only while the activity is not
        // finishing.
        if (!isFinishing()) alertDialog.show();
    }

    /**
     * Inicia la actividad para editar el perfil
     * de un usuario empresarial.
     * @param userEnterprise Objeto a editar.
     */
    private void startEditUserEnterpriseActivity( UserEnterprise userEnterprise ){

        Intent intent = new Intent(this, EditUserEnterpriseActivity.class);
        Bundle bundle = new Bundle();
        // Both image fields are cleared on the stored record itself before it goes into the
        // bundle, so this screen's own record also loses its bitmap.
        userEnterprise.setImageUserEnterprise( null );
        userEnterprise.setImageUserEnterpriseBitmap( null );
        bundle.putSerializable("UserEnterprise", userEnterprise);
        intent.putExtras(bundle);
        // The edit screen's answer comes back in onActivityResult under EDIT_USER_ENTERPISE_REQ.
        startActivityForResult(intent, EDIT_USER_ENTERPISE_REQ);
    }

    @Override
    public void showProgress(int resource) {

        ProgressBar progressBar;
        Drawable drawable;

        if( !isFinishing() ) {

            progressDialog.setMessage(getResources().getString(resource));
            progressDialog.show();

            /* Se crea este codigo para establecer
             * el color del ProgressDialog
             */
            progressBar = progressDialog.findViewById(android.R.id.progress);
            drawable = progressBar.getIndeterminateDrawable();
            drawable.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress() {
        // Does nothing when no dialog is showing, so it can run from onDestroy and after the
        // presenter has already hidden the dialog.
        if ( progressDialog != null && progressDialog.isShowing() ){
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMsg(int message) {

        final AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle( getResources().getString(R.string.alert_dialog_error_title) );
        alertDialog.setMessage(getResources().getString(message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
        new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if (!isFinishing()) alertDialog.show();
    }

    /**
     * Mensaje de alerta cuando la operacion es exitosa.
     * @param message Id del recurso de texto a mostrar.
     */
    @Override
    public void showSuccessMsg( int message ){

        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        // The dialog can only be closed with its accept button, and that button's listener adds
        // nothing to the dialog's own dismiss.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle( getResources().getString(R.string.alert_dialog_title) );
        alertDialog.setMessage(getResources().getString(message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
        new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        if (!isFinishing()) alertDialog.show();
    }

    @Override
    public void fillViewWithUserEnterprise(UserEnterprise userEnterprise) {

        // Stored before the fields are filled, so the edit, delete and back handlers have a record
        // from this point on.
        this.userEnterprise = userEnterprise;

        editTextName.setText( userEnterprise.getName() );
        editTextEmail.setText( userEnterprise.getEmail() );
        editTextLastNameF.setText( userEnterprise.getLastnameF() );
        editTextLastNameM.setText( userEnterprise.getLastnameM() );

        // An empty or null serial name and a null invoice number leave their fields unchanged.
        if ( userEnterprise.getSerialName() != null && !userEnterprise.getSerialName().isEmpty() )
            editTextSerialName.setText( userEnterprise.getSerialName() );
        if ( userEnterprise.getCurrentInvoiceNumber() != null )
            editTextCurrentInvoiceNumber.setText( userEnterprise.getCurrentInvoiceNumber().toString() );

        // The session user's email and password, along with the application context, are passed to
        // ImageUtils.getPicasso. The image URL comes from the shown record's user id. NO_CACHE
        // skips the memory-cache lookup, so a copy cached earlier is not reused. ic_account shows
        // until the image loads.
        UserEnterprise auxUser =  detailUserEnterprisePresenter.getUserFromSession();
        ImageUtils.getPicasso(auxUser.getEmail(),
            auxUser.getPassword(),
            getContext()).load(ImageUtils.getUserEnterpriseImageUrl(userEnterprise.getUserId())).
            memoryPolicy(MemoryPolicy.NO_CACHE).
            placeholder(R.drawable.ic_account).
            into(imageViewUserEnterprise);
    }

    /**
     * Llenar la vista con los datos del objeto
     * recibido al regresar de la pantalla de
     * editar perfil de usuario empresarial.
     * @param imagePath Ruta de la imagen del usuario empresarial.
     */
    public void fillViewWithUserEnterpriseFromEdit( final String imagePath ){

        Bitmap bitmap;

        // When the edit removed the image, the default icon replaces it; otherwise the current
        // image stays unless imagePath is given.
        if ( userEnterprise.getDeleteImageUserEnterprise() ) {

            imageViewUserEnterprise.setImageDrawable(getResources().getDrawable(R.drawable.ic_account));
        }

        editTextName.setText( userEnterprise.getName() );
        editTextEmail.setText( userEnterprise.getEmail() );
        editTextLastNameF.setText( userEnterprise.getLastnameF() );
        editTextLastNameM.setText( userEnterprise.getLastnameM() );

        // Unlike the first fill, the serial name is always overwritten here, and a null invoice
        // number clears its field, so values from before the edit don't linger.
        editTextSerialName.setText( userEnterprise.getSerialName() );

        if ( userEnterprise.getCurrentInvoiceNumber() != null )
            editTextCurrentInvoiceNumber.setText( userEnterprise.getCurrentInvoiceNumber().toString() );
        else editTextCurrentInvoiceNumber.setText(null);

        // The file is decoded and its rotation corrected by ImageUtils.checkImageRotation; if that
        // throws IOException, the decoded but unrotated bitmap is kept. The bitmap is stored on
        // the record and shown from there.
        if ( imagePath != null ){

            bitmap = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath());
            try{ bitmap = ImageUtils.checkImageRotation(bitmap, imagePath); }
            catch (IOException e) { e.printStackTrace(); }
            userEnterprise.setImageUserEnterpriseBitmap( bitmap );
            imageViewUserEnterprise.setImageBitmap( userEnterprise.getImageUserEnterpriseBitmap() );
        }
    }

    @Override
    public void onDeleteUserEnterpriseSuccess( Integer userEnterpriseId ) {

        // A successful delete closes the screen with RESULT_DELETE and the deleted id under
        // "userEnterpriseId".
        closeActivity( RESULT_DELETE, userEnterpriseId );
    }

    @Override
    public void onNetworkConnectionError() {

        // An indefinite snackbar stays until its action is pressed; the action dismisses it and
        // repeats the initial load with the stored userEnterpriseId.
        snackBarNetworkError = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error),
        Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.network_connect), new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                snackBarNetworkError.dismiss();
                detailUserEnterprisePresenter.getUserEnterpriseById(userEnterpriseId);
            }
        });

        if( !isFinishing() ) snackBarNetworkError.show();
    }

    @Override
    public Context getContext() {
        // The presenter and the image loader receive the application context, not this activity.
        return getApplicationContext();
    }

    /**
     * Puts the id under "userEnterpriseId", sets the given result code and finishes; the delete
     * path is its only caller here.
     */
    public void closeActivity(int resultCode, Integer userEnterpriseId) {

        Intent returnIntent = new Intent();
        returnIntent.putExtra( "userEnterpriseId", userEnterpriseId );
        setResult( resultCode, returnIntent );
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // Only after a successful edit is the record returned; its bitmap is cleared on the stored
        // object first. Otherwise the result is RESULT_CANCELED with an empty intent.
        if ( userEnterpriseUpdated ){

            Intent resultIntent = new Intent();
            userEnterprise.setImageUserEnterpriseBitmap( null );
            resultIntent.putExtra( USER_ENTERPRISE_RESULT_KEY, userEnterprise );
            setResult(RESULT_OK, resultIntent);
        } else setResult(RESULT_CANCELED, new Intent());

        // setResult runs before this call so that the result is in place when the activity
        // finishes.
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

        String imagePath;

        // Needs an OK result from the edit request that carries extras; a cancelled edit leaves
        // both the record and the updated flag as they were.
        if (resultCode == RESULT_OK && requestCode == EDIT_USER_ENTERPISE_REQ &&
             returnedIntent.getExtras() != null){

            // The path may be null, in which case fillViewWithUserEnterpriseFromEdit keeps the
            // shown image unless the record marks it deleted.
            imagePath = (String)returnedIntent.getExtras().getSerializable("IMAGE_RESULT");

            UserEnterprise userEnterpriseResult = (UserEnterprise)returnedIntent.getExtras()
                   .getSerializable("USER_ENTERPRISE_RESULT");

            if ( userEnterpriseResult != null ) {

                userEnterprise = userEnterpriseResult;
                fillViewWithUserEnterpriseFromEdit(imagePath);
            }

            // Set even when no record came back, so back navigation then returns RESULT_OK with
            // the record already held.
            userEnterpriseUpdated = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that is still showing, so it does not outlive the destroyed
        // activity.
        hideProgress();
    }
}
