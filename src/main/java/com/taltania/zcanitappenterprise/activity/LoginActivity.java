package com.taltania.zcanitappenterprise.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.presenter.LoginPresenter;
import com.taltania.zcanitappenterprise.presenter.LoginPresenterImpl;

/**
 * Pantalla de inicio. Con una sesión guardada pasa directo a la pantalla principal; si no, pide
 * correo y contraseña, envía el correo para recuperar la contraseña y lleva a crear una cuenta.
 */
public class LoginActivity extends AppCompatActivity implements LoginView {

    private LoginPresenter loginPresenter;

    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;

    private TextInputEditText editTextEmail;
    private TextInputEditText editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        loginPresenter = new LoginPresenterImpl(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);

        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = editTextEmail.getText().toString().trim();
                String password = editTextPassword.getText().toString();

                if (isValidEmail(email)) {
                    if (password.isEmpty()) {
                        showErrorMsg(R.string.empty_password_error);
                    } else {
                        loginPresenter.doLogin(email, password);
                    }
                }
            }
        });

        TextView textViewForgotPassword = findViewById(R.id.textViewForgotPassword);
        textViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgotPasswordDialog();
            }
        });

        Button btnCreateAccount = findViewById(R.id.btnCreateAccount);
        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, CreateAccountActivity.class));
            }
        });

        loginPresenter.doLoginWithStoredSession();
    }

    /**
     * Pide el correo de la cuenta y envía a él las instrucciones para cambiar la contraseña.
     */
    private void openForgotPasswordDialog() {

        View view = getLayoutInflater().inflate(R.layout.edit_text_email, null);
        final TextInputEditText editTextRecoveryEmail = view.findViewById(R.id.editTextEmail);
        editTextRecoveryEmail.setText(editTextEmail.getText());

        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(R.string.forgot_password_title)
                .setMessage(R.string.forgot_password_message)
                .setView(view)
                .setPositiveButton(R.string.dialog_send_button, null)
                .setNegativeButton(R.string.dialog_cancel_button, null)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String email = editTextRecoveryEmail.getText().toString().trim();
                        if (isValidEmail(email)) {
                            alertDialog.dismiss();
                            loginPresenter.sendChangeUserPasswordEmail(email);
                        }
                    }
                });
            }
        });

        if (!isFinishing())
            alertDialog.show();
    }

    private boolean isValidEmail(String email) {

        if (TextUtils.isEmpty(email)) {
            showErrorMsg(R.string.empty_email_error);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showErrorMsg(R.string.invalid_email_error);
            return false;
        }

        return true;
    }

    private void startMainActivity() {

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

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

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showErrorMsg(int msg) {

        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_dialog_error_title)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_accept_button, null)
                .create();

        if (!isFinishing())
            alertDialog.show();
    }

    @Override
    public void onLoginSuccess() {

        startMainActivity();
    }

    @Override
    public void onLoginStoredSuccess() {

        startMainActivity();
    }

    @Override
    public void onSendChangeUserPasswordEmailSuccess(int msg) {

        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_dialog_title)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_accept_button, null)
                .create();

        if (!isFinishing())
            alertDialog.show();
    }

    @Override
    public void onNetworkConnectionError() {

        Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_LONG);

        if (!isFinishing())
            snackbar.show();
    }

    @Override
    public Context getContext() {

        return getApplicationContext();
    }
}
