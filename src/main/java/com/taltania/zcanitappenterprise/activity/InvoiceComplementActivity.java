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
import com.taltania.zcanitappenterprise.fragment.StatusInvoiceComplementFragment;

/**
 * Payment complements of one PPD invoice (extra "invoiceParentId"): active and cancelled, one tab each.
 */
public class InvoiceComplementActivity extends AppCompatActivity implements
        StatusInvoiceComplementFragment.StatusInvoiceComplementFragmentListener,
        TabLayout.OnTabSelectedListener {

    private static final int[] TAB_TITLES = {R.string.tab_invoice_active, R.string.tab_invoice_cancelled};

    private final StatusInvoiceComplementFragment[] tabs = new StatusInvoiceComplementFragment[TAB_TITLES.length];
    private TabLayout tabLayout;
    private int invoiceParentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_complement);

        invoiceParentId = getIntent().getIntExtra("invoiceParentId", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.invoice_complements_title);

        tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return StatusInvoiceComplementFragment.newInstance(invoiceParentId, position == 0 ? 1 : 0, tabLayout,
                        position, InvoiceComplementActivity.this);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A fragment restored by the framework has lost its tab layout and listener.
                tabs[position] = (StatusInvoiceComplementFragment) super.instantiateItem(container, position);
                tabs[position].setTabLayout(tabLayout);
                tabs[position].setStatusInvoiceComplementFragmentListener(InvoiceComplementActivity.this);
                return tabs[position];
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
        // Only active complements can be cancelled; the cancelled tab loads again to show it.
        tabs[1].initView(5);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tabs[tab.getPosition()].tabSelected();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tabs[tab.getPosition()].tabUnSelected();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
