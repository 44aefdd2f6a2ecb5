/*
 * Shows the invoice tabs in a ViewPager whose positions are shifted by firstTab, so one adapter
 * serves both the enterprise view and the single-recipient view. Each page fragment is stored in
 * tabs under its tab index when the pager instantiates it. The tab callbacks and onInvoiceCanceled
 * reach pages only through that array. Pages report cancels back through this fragment's listener
 * interfaces, and tab selection and unselection are forwarded down to them.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.content.Context;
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
import com.taltania.zcanitappenterprise.presenter.InvoicePresenter;
import com.taltania.zcanitappenterprise.presenter.InvoicePresenterImpl;
import com.taltania.zcanitappenterprise.utils.Constants;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;

/**
 * Invoice section of the main screen: recipients with invoices, active, cancelled and all invoices of
 * the enterprise, one tab each. Given an RFC (InvoiceActivity), only the active, cancelled and all
 * invoices to that recipient. A cancel in one tab reloads or updates the others.
 */
public class InvoiceFragment extends Fragment implements InvoiceView,
        StatusInvoiceFragment.StatusInvoiceFragmentListener,
        AllInvoiceFragment.AllInvoiceFragmentListener,
        TabLayout.OnTabSelectedListener {

    /**
     * Titles in tab-index order; the array length fixes the size of tabs and, less firstTab, the
     * page count.
     */
    private static final int[] TAB_TITLES = {R.string.tab_invoice_profiles, R.string.tab_invoice_active,
            R.string.tab_invoice_cancelled, R.string.tab_invoice_all};

    /**
     * Indexed by tab index, not pager position; a slot is null until its page is instantiated, and
     * the recipients slot stays null while an RFC is set.
     */
    private final Fragment[] tabs = new Fragment[TAB_TITLES.length];
    private TabLayout tabLayout;
    private String enterpriseId;
    /**
     * The recipient's RFC, or null for the whole enterprise. With an RFC the recipients tab is left
     * out, so pager positions are tab indices less one.
     */
    private String rfc;
    /**
     * Tab index shown at pager position 0; getItem, getPageTitle, instantiateItem and the tab
     * callbacks add it to a position to get a tab index.
     */
    private int firstTab;

    public static InvoiceFragment newInstance(String rfc) {
        InvoiceFragment fragment = new InvoiceFragment();
        Bundle args = new Bundle();
        args.putString("RFC", rfc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invoice, container, false);

        InvoicePresenter invoicePresenter = new InvoicePresenterImpl(this);
        // String.valueOf on the Integer id turns a null id into the text "null".
        enterpriseId = String.valueOf(invoicePresenter.getUserEnterpriseFromSession().getEnterprise().getEnterpriseId());
        // rfc is null when there are no arguments or when newInstance was given null.
        rfc = getArguments() == null ? null : getArguments().getString("RFC");
        firstTab = rfc == null ? Constants.TAB_PROFILE_INVOICE_INDEX : Constants.TAB_INVOICE_ACTIVE_INDEX;
        // getBy and idRfc pick how the status and all pages query: by enterprise id when no RFC is
        // given, otherwise by the recipient's RFC.
        final int getBy = rfc == null ? Constants.BY_ID_INVOICE : Constants.BY_RFC_INVOICE;
        final String idRfc = rfc == null ? enterpriseId : rfc;

        tabLayout = view.findViewById(R.id.tabLayout);
        if (rfc != null) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        // The limit equals getCount() less one, so every page stays alive once laid out and the
        // tabs slots that onInvoiceCanceled casts get filled; for example, four titles with
        // firstTab 0 give four pages and a limit of 3.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1 - firstTab);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position + firstTab) {
                    case Constants.TAB_PROFILE_INVOICE_INDEX:
                        return ProfileInvoiceFragment.newInstance(tabLayout, position);
                    case Constants.TAB_INVOICE_ACTIVE_INDEX:
                        return StatusInvoiceFragment.newInstance(1, getBy, idRfc, tabLayout, position, InvoiceFragment.this);
                    case Constants.TAB_INVOICE_CANCELLED_INDEX:
                        return StatusInvoiceFragment.newInstance(0, getBy, idRfc, tabLayout, position, InvoiceFragment.this);
                    default:
                        return AllInvoiceFragment.newInstance(getBy, idRfc, tabLayout, position, InvoiceFragment.this);
                }
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A fragment restored by the framework has lost its tab layout and listener.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                tabs[position + firstTab] = fragment;
                // The else branch casts to AllInvoiceFragment, which holds only because getItem
                // builds no other page types.
                if (fragment instanceof ProfileInvoiceFragment) {
                    ((ProfileInvoiceFragment) fragment).setTabLayout(tabLayout);
                } else if (fragment instanceof StatusInvoiceFragment) {
                    ((StatusInvoiceFragment) fragment).setTabLayout(tabLayout);
                    ((StatusInvoiceFragment) fragment).setStatusInvoiceFragmentListener(InvoiceFragment.this);
                } else {
                    ((AllInvoiceFragment) fragment).setTabLayout(tabLayout);
                    ((AllInvoiceFragment) fragment).setAllInvoiceFragmentListener(InvoiceFragment.this);
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length - firstTab;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position + firstTab]);
            }
        });
        // setupWithViewPager adds the tabs and its own selection listener; this fragment's
        // listener is added afterwards.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        FirebaseAnalyticsUtils.logEvent(getContext(), FirebaseAnalyticsUtils.Event.INVOICE_SECTION_OPEN, null);

        return view;
    }

    /**
     * The three casts require those slots to be filled with the matching page types; the
     * recipients slot is not touched, so this also works with an RFC set.
     */
    @Override
    public void onInvoiceCanceled(Integer invoiceId) {
        // The invoice may be cancelled or pending, so the status tabs and the all tab load again
        // from the server.
        ((StatusInvoiceFragment) tabs[Constants.TAB_INVOICE_ACTIVE_INDEX]).initView(5);
        ((StatusInvoiceFragment) tabs[Constants.TAB_INVOICE_CANCELLED_INDEX]).initView(5);
        ((AllInvoiceFragment) tabs[Constants.TAB_ALL_INVOICE_INDEX]).initView(5);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A slot not yet filled is null, and instanceof is false for null, so the selection is
        // ignored.
        Fragment fragment = tabs[tab.getPosition() + firstTab];
        if (fragment instanceof ProfileInvoiceFragment) {
            ((ProfileInvoiceFragment) fragment).tabSelected();
        } else if (fragment instanceof StatusInvoiceFragment) {
            ((StatusInvoiceFragment) fragment).tabSelected();
        } else if (fragment instanceof AllInvoiceFragment) {
            ((AllInvoiceFragment) fragment).tabSelected();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Only status and all pages get an unselect call; the recipients page has none.
        Fragment fragment = tabs[tab.getPosition() + firstTab];
        if (fragment instanceof StatusInvoiceFragment) {
            ((StatusInvoiceFragment) fragment).tabUnSelected();
        } else if (fragment instanceof AllInvoiceFragment) {
            ((AllInvoiceFragment) fragment).tabUnSelected();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Returns the host activity, which is null while the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }
}
