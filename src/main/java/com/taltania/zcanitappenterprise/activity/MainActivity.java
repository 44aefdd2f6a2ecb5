package com.taltania.zcanitappenterprise.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.fragment.ProductFragment;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.MainPresenter;
import com.taltania.zcanitappenterprise.presenter.MainPresenterImpl;
import com.taltania.zcanitappenterprise.utils.Constants;

/**
 * Pantalla principal tras el inicio de sesión: una sección por cada área (facturas, clientes,
 * productos, usuarios y cuenta). La sección de usuarios sólo la ve el administrador de la empresa.
 * El menú trae la búsqueda (oculta hasta que una sección la muestra) y el cierre de sesión.
 */
public class MainActivity extends AppCompatActivity implements MainView,
        BottomNavigationView.OnNavigationItemSelectedListener {

    private MainPresenter mainPresenter;
    private static final int CAMERA_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mainPresenter = new MainPresenterImpl(this);

        UserEnterprise userEnterprise = mainPresenter.getUserFromSession();

        if (userEnterprise == null) {
            onCloseSessionSuccess();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        BottomNavigationView bottomNavigation = findViewById(R.id.bottomNavigation);
        bottomNavigation.getMenu().findItem(R.id.nav_users).setVisible(userEnterprise.getRole() != null
                && userEnterprise.getRole().getRoleId() != null
                && userEnterprise.getRole().getRoleId() == Constants.USER_ENTERPRISE_ADMIN);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        if (savedInstanceState == null)
            bottomNavigation.setSelectedItemId(R.id.nav_invoices);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        setTitle(item.getTitle());

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContent, createSectionFragment(item.getItemId()))
                .commit();

        invalidateOptionsMenu();

        return true;
    }

    /**
     * El fragment de cada sección.
     */
    private Fragment createSectionFragment(int sectionId) {

        switch (sectionId) {
            case R.id.nav_invoices:
                return new com.taltania.zcanitappenterprise.fragment.InvoiceFragment();

            case R.id.nav_customers:
                return com.taltania.zcanitappenterprise.fragment.CustomerFragment.newInstance();

            case R.id.nav_products:
                return ProductFragment.newInstance();

            case R.id.nav_users:
                return com.taltania.zcanitappenterprise.fragment.UserEnterpriseFragment.newInstance();

            default:
                return com.taltania.zcanitappenterprise.fragment.AccountFragment.newInstance();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The new invoice items are shown only in the invoices section.
        BottomNavigationView bottomNavigation = findViewById(R.id.bottomNavigation);
        boolean invoices = bottomNavigation.getSelectedItemId() == R.id.nav_invoices;
        menu.findItem(R.id.action_scan_profile).setVisible(invoices);
        menu.findItem(R.id.action_manual_profile).setVisible(invoices);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_logout) {
            mainPresenter.closeSession();
            return true;
        }

        // A new invoice starts from its recipient: scanned from the app's QR code or typed.
        if (item.getItemId() == R.id.action_scan_profile) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
            } else {
                startNewInvoice(ScannerActivity.class, Constants.AUTO_PROCESS);
            }
            return true;
        }

        if (item.getItemId() == R.id.action_manual_profile) {
            startNewInvoice(ManualProfileActivity.class, Constants.MANUAL_PROCESS);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startNewInvoice(ScannerActivity.class, Constants.AUTO_PROCESS);
        }
    }

    private void startNewInvoice(Class<?> profileActivity, int processType) {
        Intent intent = new Intent(this, profileActivity);
        intent.putExtra(Constants.PROCESS_TYPE_PARAM, processType);
        intent.putExtra(Constants.VIEW_TYPE_PARAM, Constants.CREATE_TYPE);
        startActivity(intent);
    }

    @Override
    public void onCloseSessionSuccess() {

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public Context getContext() {

        return getApplicationContext();
    }
}
