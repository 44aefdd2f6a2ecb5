/*
 * Builds the account screen as a three-page ViewPager whose pages come from a FragmentPagerAdapter
 * on the child fragment manager, and whose tabs come from the same adapter through
 * setupWithViewPager. The three index constants tie together page creation, page titles and the
 * analytics listener, so all three must agree with getCount. Changing pages logs an analytics
 * event for the enterprise and invoice pages only; the user page logs nothing. A presenter is
 * built with this fragment as its view each time the view is created.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.presenter.AccountPresenter;
import com.taltania.zcanitappenterprise.presenter.AccountPresenterImpl;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;

/**
 * Sección de cuenta de MainActivity: pestañas con el perfil del usuario, los datos de la empresa y
 * el saldo de facturas.
 */
public class AccountFragment extends Fragment implements AccountView {

    /**
     * Pager positions of the three tabs; getItem, getPageTitle and onPageSelected all switch on
     * these, and their count must match getCount.
     */
    private static final int TAB_ACCOUNT_USER_INDEX = 0;
    private static final int TAB_ACCOUNT_ENTERPRISE_INDEX = 1;
    private static final int TAB_ACCOUNT_INVOICE_INDEX = 2;

    private AccountPresenter accountPresenter;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        accountPresenter = new AccountPresenterImpl(this);

        final TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        ViewPager viewPager = view.findViewById(R.id.viewPager);

        // Las pestañas reciben el TabLayout para mostrar sus errores de red sólo cuando están
        // seleccionadas (setUserVisibleHint).
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case TAB_ACCOUNT_USER_INDEX:
                        return AccountUserFragment.newInstance(tabLayout, position);
                    case TAB_ACCOUNT_ENTERPRISE_INDEX:
                        return AccountEnterpriseFragment.newInstance(tabLayout, position);
                    // Position 2 and any other unmatched position fall through to the invoice tab.
                    default:
                        return AccountInvoiceFragment.newInstance(tabLayout, position);
                }
            }

            @Override
            public int getCount() {
                // Must stay equal to the number of index constants, or the default branches would
                // build extra invoice pages.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case TAB_ACCOUNT_USER_INDEX:
                        return getString(R.string.account_tab_user);
                    case TAB_ACCOUNT_ENTERPRISE_INDEX:
                        return getString(R.string.account_tab_enterprise);
                    default:
                        return getString(R.string.account_tab_invoices);
                }
            }
        });
        // Runs after setAdapter so the tabs are built from the adapter's count and page titles.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == TAB_ACCOUNT_ENTERPRISE_INDEX) {
                    FirebaseAnalyticsUtils.logEvent(getContext(), FirebaseAnalyticsUtils.Event.ACCOUNT_ENTERPRISE_SECTION_OPEN, null);
                } else if (position == TAB_ACCOUNT_INVOICE_INDEX) {
                    FirebaseAnalyticsUtils.logEvent(getContext(), FirebaseAnalyticsUtils.Event.BALANCE_SECTION_OPEN, null);
                }
            }
        });

        return view;
    }
}
