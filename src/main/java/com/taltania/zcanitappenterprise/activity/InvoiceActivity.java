package com.taltania.zcanitappenterprise.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.fragment.AllInvoiceFragment;
import com.taltania.zcanitappenterprise.fragment.StatusInvoiceFragment;
import com.taltania.zcanitappenterprise.utils.Constants;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;

/**
 * Invoices issued to one recipient (extra "RFC"): active, cancelled and all, one tab each.
 */
public class InvoiceActivity extends AppCompatActivity implements
        StatusInvoiceFragment.StatusInvoiceFragmentListener,
        AllInvoiceFragment.AllInvoiceFragmentListener,
        TabLayout.OnTabSelectedListener {

    private static final int[] TAB_TITLES = {R.string.tab_invoice_active, R.string.tab_invoice_cancelled,
            R.string.tab_invoice_all};

    private final Fragment[] tabs = new Fragment[TAB_TITLES.length];
    private TabLayout tabLayout;
    private String rfc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);

        rfc = getIntent().getStringExtra("RFC");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(rfc);

        tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position == 2) {
                    return AllInvoiceFragment.newInstance(Constants.BY_RFC_INVOICE, rfc, tabLayout, position, InvoiceActivity.this);
                }
                return StatusInvoiceFragment.newInstance(position == 0 ? 1 : 0, Constants.BY_RFC_INVOICE, rfc, tabLayout,
                        position, InvoiceActivity.this);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A fragment restored by the framework has lost its tab layout and listener.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                tabs[position] = fragment;
                if (fragment instanceof StatusInvoiceFragment) {
                    ((StatusInvoiceFragment) fragment).setTabLayout(tabLayout);
                    ((StatusInvoiceFragment) fragment).setStatusInvoiceFragmentListener(InvoiceActivity.this);
                } else {
                    ((AllInvoiceFragment) fragment).setTabLayout(tabLayout);
                    ((AllInvoiceFragment) fragment).setAllInvoiceFragmentListener(InvoiceActivity.this);
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        FirebaseAnalyticsUtils.logEvent(getApplicationContext(), FirebaseAnalyticsUtils.Event.INVOICE_SECTION_OPEN, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_catalog_sat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onInvoiceCanceled(Integer invoiceId) {
        // The invoice may be cancelled or pending, so the status tabs load again from the server.
        ((StatusInvoiceFragment) tabs[0]).initView(5);
        ((StatusInvoiceFragment) tabs[1]).initView(5);
        ((AllInvoiceFragment) tabs[2]).updateInvoiceStatus(invoiceId, 0);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Fragment fragment = tabs[tab.getPosition()];
        if (fragment instanceof StatusInvoiceFragment) {
            ((StatusInvoiceFragment) fragment).tabSelected();
        } else if (fragment instanceof AllInvoiceFragment) {
            ((AllInvoiceFragment) fragment).tabSelected();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Fragment fragment = tabs[tab.getPosition()];
        if (fragment instanceof StatusInvoiceFragment) {
            ((StatusInvoiceFragment) fragment).tabUnSelected();
        } else if (fragment instanceof AllInvoiceFragment) {
            ((AllInvoiceFragment) fragment).tabUnSelected();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
