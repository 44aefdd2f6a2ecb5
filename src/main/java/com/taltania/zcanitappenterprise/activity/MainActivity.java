package com.taltania.zcanitappenterprise.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.taltania.zcanitappenterprise.R;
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
                return new Fragment();

            case R.id.nav_customers:
                return com.taltania.zcanitappenterprise.fragment.CustomerFragment.newInstance();

            case R.id.nav_products:
                return new Fragment();

            case R.id.nav_users:
                return new Fragment();

            default:
                return new Fragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_logout) {
            mainPresenter.closeSession();
            return true;
        }

        return super.onOptionsItemSelected(item);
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
