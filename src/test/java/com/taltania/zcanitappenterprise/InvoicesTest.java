/*
 * Tests of the invoices section under Robolectric. Invoices are seeded straight into the server's
 * store with InvoiceEndpoints.putInvoice, then the app logs in and opens the invoices tab. Each
 * pager tab's fragment is found by its pager tag, and its text is read only after waiting for
 * expected content, because every list loads asynchronously. In the main screen, tab 0 lists
 * recipients, 1 active invoices, 2 cancelled ones and 3 all of them. The tests cover search,
 * opening a recipient, the detail, email sending, immediate and pending cancellation, and the
 * complements of a PPD invoice.
 */
package com.taltania.zcanitappenterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.taltania.zcanitappenterprise.activity.DetailInvoiceActivity;
import com.taltania.zcanitappenterprise.activity.DetailSaleActivity;
import com.taltania.zcanitappenterprise.activity.InvoiceActivity;
import com.taltania.zcanitappenterprise.activity.InvoiceComplementActivity;
import com.taltania.zcanitappenterprise.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.InvoiceEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvoicesTest extends AppTestBase {

    /**
     * Ten days before the class loads: 10 × 24 × 60 × 60 × 1000 = 864,000,000 ms. Paired with a
     * large amount, this makes a cancellation go pending.
     */
    private static final long OLD = System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000;

    /**
     * Made by the first put and then used by openSection to log in, so seeding must come before
     * opening.
     */
    private String email;

    private MainActivity openSection() throws Exception {
        MainActivity main = login(email, "secreto123");
        main.<BottomNavigationView>findViewById(R.id.bottomNavigation).setSelectedItemId(R.id.nav_invoices);
        return main;
    }

    /**
     * Returns the stored node, so tests can change its fields after seeding (profileName, active)
     * and read active after a cancellation. The trailing amounts become payment complements.
     */
    private ObjectNode put(String rfc, String method, double amount, long date, double... complements) throws Exception {
        if (email == null) {
            email = newAccount("secreto123");
        }
        return InvoiceEndpoints.putInvoice(SERVER.store(), email, rfc, method, amount, date, complements);
    }

    /** The fragment of a tab: of the InvoiceFragment shown in mainContent, else of the activity's own pager. */
    private static Fragment tab(FragmentActivity activity, int position) {
        // The complements screen hosts its pager itself; in the other screens the pager sits
        // inside the fragment in mainContent.
        FragmentManager manager = activity instanceof InvoiceComplementActivity ? activity.getSupportFragmentManager()
                : activity.getSupportFragmentManager().findFragmentById(R.id.mainContent).getChildFragmentManager();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; the lookup
        // gives null until that page exists.
        return manager.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    private static String tabText(FragmentActivity activity, int position, String expected) {
        // Waits until both the tab exists and its text holds the expected value, then returns the
        // whole text for further checks.
        waitFor(() -> tab(activity, position) != null && textOf(tab(activity, position).getView()).contains(expected));
        return textOf(tab(activity, position).getView());
    }

    /** The first row of a tab's list. */
    private static View row(FragmentActivity activity, int position) {
        // Waits for the view holder at adapter position 0, which exists only after the tab has
        // loaded and laid out its list.
        waitFor(() -> tab(activity, position) != null && tab(activity, position).getView()
                .<RecyclerView>findViewById(R.id.recyclerView).findViewHolderForAdapterPosition(0) != null);
        return tab(activity, position).getView().<RecyclerView>findViewById(R.id.recyclerView)
                .findViewHolderForAdapterPosition(0).itemView;
    }

    private static DetailInvoiceActivity openDetail(FragmentActivity activity, int position) {
        row(activity, position).performClick();
        return next(activity, DetailInvoiceActivity.class);
    }

    private static void waitForDialog(Activity activity, int message) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(message)));
    }

    /** Taps an item of the list's action mode (shown in the activity's window). */
    private static boolean tapActionItem(View view, int id) {
        // Walks the view tree depth-first and clicks the first action item with this id. It
        // returns false when none is found, which the tests assert against.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapActionItem(((ViewGroup) view).getChildAt(i), id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachTabListsItsInvoicesAndTheSearchFindsOne() throws Exception {
        // A named recipient's row shows its RFC on a line that a row without a name leaves empty.
        put("AAA010101AAA", "PUE", 100, System.currentTimeMillis()).put("profileName", "Abarrotes Ana");
        put("BBB010101BBB", "PUE", 200, System.currentTimeMillis());
        put("CCC010101CCC", "PUE", 300, System.currentTimeMillis()).put("active", 0);
        MainActivity main = openSection();

        // CCC is cancelled (active 0), so tab 1 leaves it out, tab 2 holds only it, and tab 3
        // shows both statuses.
        assertTrue(tabText(main, 0, "CCC010101CCC").contains("BBB010101BBB"));
        assertFalse(tabText(main, 1, "BBB010101BBB").contains("CCC010101CCC"));
        assertFalse(tabText(main, 2, "CCC010101CCC").contains("BBB010101BBB"));
        assertTrue(tabText(main, 3, "Cancelada").contains("Vigente"));

        for (int position = 0; position < 4; position++) {
            main.<TabLayout>findViewById(R.id.tabLayout).getTabAt(position).select();
            // Lets the tab switch settle before the toolbar menu is read.
            shadowOf(Looper.getMainLooper()).idle();
            android.view.MenuItem search = main.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.action_search);
            search.expandActionView();
            // Advancing the looper a second runs delayed work posted when the search view expands
            // before the query is submitted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ((SearchView) search.getActionView()).setQuery("BBB", true);
            Fragment shown = tab(main, position);
            waitFor(() -> !textOf(shown.getView()).contains("AAA010101AAA"));
            // The cancelled tab has no BBB invoice, since BBB is active, so it shows the empty
            // text.
            tabText(main, position, position == 2 ? "No hay facturas." : "BBB010101BBB");
            search.collapseActionView();
        }
    }

    @Test
    public void aRecipientRowOpensThatRecipientsInvoices() throws Exception {
        put("AAA010101AAA", "PUE", 100, System.currentTimeMillis());
        put("BBB010101BBB", "PUE", 200, System.currentTimeMillis());
        put("BBB010101BBB", "PUE", 300, System.currentTimeMillis()).put("active", 0);
        MainActivity main = openSection();
        tabText(main, 0, "BBB010101BBB");
        // Row 1 of the recipients tab is BBB, sorted after AAA.
        tab(main, 0).getView().<RecyclerView>findViewById(R.id.recyclerView).findViewHolderForAdapterPosition(1).itemView.performClick();

        InvoiceActivity invoices = next(main, InvoiceActivity.class);
        assertEquals("BBB010101BBB", invoices.getTitle().toString());
        // In the recipient's own screen, tab 0 holds the active 200 invoice, tab 1 the cancelled
        // 300 and tab 2 both, and none of them shows AAA.
        assertFalse(tabText(invoices, 0, "200").contains("AAA010101AAA"));
        assertTrue(tabText(invoices, 1, "300").contains("BBB010101BBB"));
        assertTrue(tabText(invoices, 2, "300").contains("200"));
    }

    @Test
    public void theDetailShowsTheInvoiceAndItsLines() throws Exception {
        put("AAA010101AAA", "PUE", 1000, System.currentTimeMillis());
        DetailInvoiceActivity detail = openDetail(openSection(), 1);
        // Amount 1000 plus 160 tax shows as the total 1,160.
        waitFor(() -> textOf(detail.getWindow().getDecorView()).contains("1,160"));
        String text = textOf(detail.getWindow().getDecorView());
        assertTrue(text.contains("AAA010101AAA") && text.contains("Vigente") && text.contains("160"));
        // A PUE invoice shows no paid-complements line.
        assertFalse(text.contains(detail.getString(R.string.invoice_complements_paid)));

        detail.findViewById(R.id.invoiceDetailSaleLayout).performClick();
        DetailSaleActivity sale = next(detail, DetailSaleActivity.class);
        waitFor(() -> textOf(sale.getWindow().getDecorView()).contains("Concepto"));
    }

    @Test
    public void sendsTheInvoiceByEmailAndRefusesAMistypedAddress() throws Exception {
        put("AAA010101AAA", "PUE", 100, System.currentTimeMillis());
        DetailInvoiceActivity detail = openDetail(openSection(), 1);
        // The mail count is taken before sending, so new mails are found at offsets from it.
        int mails = SERVER.store().mails.size();

        for (String typed : new String[]{null, "otro@correo", "otro@correo.mx"}) {
            waitFor(() -> textOf(detail.getWindow().getDecorView()).contains("AAA010101AAA"));
            shadowOf(detail).clickMenuItem(R.id.action_send);
            AlertDialog choose = shownDialog();
            // The last list entry opens the dialog for typing another address.
            int last = choose.getListView().getCount() - 1;
            choose.getListView().performItemClick(null, typed == null ? last - 1 : last, 0);
            if (typed != null) {
                AlertDialog other = shownDialog();
                ((TextView) other.findViewById(R.id.editTextEmail)).setText(typed);
                other.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            waitForDialog(detail, "otro@correo".equals(typed) ? R.string.invalid_email_error : R.string.send_invoice_by_email_success);
        }
        assertEquals(mails + 2, SERVER.store().mails.size());
        assertEquals(email, SERVER.store().mails.get(mails).path("to").asText());
        assertEquals("otro@correo.mx", SERVER.store().mails.get(mails + 1).path("to").asText());
    }

    @Test
    public void cancelsFromTheDetailAndTheCancelledTabShowsIt() throws Exception {
        ObjectNode invoice = put("AAA010101AAA", "PUE", 100, System.currentTimeMillis());
        ObjectNode pending = put("BBB010101BBB", "PUE", 6000, OLD);
        MainActivity main = openSection();
        DetailInvoiceActivity detail = openDetail(main, 1);
        waitFor(() -> textOf(detail.getWindow().getDecorView()).contains("AAA010101AAA"));

        shadowOf(detail).clickMenuItem(R.id.action_cancel_invoice);
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(detail, R.string.cancel_invoice_success);
        assertTrue(textOf(detail.getWindow().getDecorView()).contains("Cancelada"));
        // An immediate cancellation sets active to 0 in the store.
        assertEquals(0, invoice.get("active").asInt());

        shadowOf(detail).clickMenuItem(android.R.id.home);
        // Handing the detail's result back makes main reload its tabs.
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        tabText(main, 2, "AAA010101AAA");
        // The cancelled invoice must also leave the active tab.
        waitFor(() -> !textOf(tab(main, 1).getView()).contains("AAA010101AAA"));

        // An old, large invoice waits for the receiver: every tab shows it pending.
        DetailInvoiceActivity pendingDetail = openDetail(main, 1);
        waitFor(() -> textOf(pendingDetail.getWindow().getDecorView()).contains("BBB010101BBB"));
        shadowOf(pendingDetail).clickMenuItem(R.id.action_cancel_invoice);
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(pendingDetail, R.string.cancel_invoice_success);
        // An old, large invoice is set to active 2 instead of 0, and its rows read "Cancelación
        // pendiente".
        assertEquals(2, pending.get("active").asInt());
        shadowOf(pendingDetail).clickMenuItem(android.R.id.home);
        shadowOf(main).receiveResult(pendingDetail.getIntent(), shadowOf(pendingDetail).getResultCode(), shadowOf(pendingDetail).getResultIntent());
        tabText(main, 1, "Cancelación pendiente");
        tabText(main, 3, "Cancelación pendiente");
    }

    @Test
    public void listRowsSendTheInvoiceAndAskToCancelItWhenOldAndLarge() throws Exception {
        ObjectNode invoice = put("AAA010101AAA", "PUE", 6000, OLD);
        MainActivity main = openSection();
        int mails = SERVER.store().mails.size();
        row(main, 1).performLongClick();
        assertTrue(tapActionItem(main.getWindow().getDecorView(), R.id.action_send));
        AlertDialog choose = shownDialog();
        // The second-to-last entry is the account's own address, as in the detail test.
        choose.getListView().performItemClick(null, choose.getListView().getCount() - 2, 0);
        waitForDialog(main, R.string.send_invoice_by_email_success);
        assertEquals(email, SERVER.store().mails.get(mails).path("to").asText());

        // Tab 3 lists all invoices.
        main.<TabLayout>findViewById(R.id.tabLayout).getTabAt(3).select();
        row(main, 3).performLongClick();
        assertTrue(tapActionItem(main.getWindow().getDecorView(), R.id.action_cancel_invoice));
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(main, R.string.cancel_invoice_success);
        assertEquals(2, invoice.get("active").asInt());
        tabText(main, 3, "Cancelación pendiente");
        tabText(main, 1, "Cancelación pendiente");
    }

    @Test
    public void aPpdInvoiceShowsItsComplementsAndCantBeCancelledWhileTheyLive() throws Exception {
        put("AAA010101AAA", "PPD", 1000, System.currentTimeMillis(), 300);
        DetailInvoiceActivity detail = openDetail(openSection(), 1);
        // 860 is the 1,160 total less the 300 complement.
        waitFor(() -> textOf(detail.getWindow().getDecorView()).contains("860"));
        assertTrue(textOf(detail.findViewById(R.id.invoiceDetailComplement)).contains("300"));

        shadowOf(detail).clickMenuItem(R.id.action_cancel_invoice);
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The cancellation is refused with the TALTANIA012 error while the complement is active.
        waitForDialog(detail, R.string.invoice_error_TALTANIA012);

        detail.findViewById(R.id.invoiceDetailComplement).performClick();
        InvoiceComplementActivity complements = next(detail, InvoiceComplementActivity.class);
        assertTrue(tabText(complements, 0, "300").contains("AAA010101AAA"));
        // The complements screen's cancelled tab is empty.
        assertFalse(tabText(complements, 1, "No hay facturas.").contains("300"));
    }

    @Test
    public void sendsAndCancelsAComplementFromItsList() throws Exception {
        ObjectNode parent = put("AAA010101AAA", "PPD", 1000, System.currentTimeMillis(), 300);
        login(email, "secreto123");
        // Started directly with the parent invoice id, after logging in so requests have a
        // session.
        InvoiceComplementActivity complements = start(InvoiceComplementActivity.class, new Intent()
                .putExtra("invoiceParentId", parent.get("invoiceId").asInt())).get();
        tabText(complements, 0, "300");
        SwipeRefreshLayout refresh = tab(complements, 0).getView().findViewById(R.id.swipeRefreshLayout);
        // The spinner is set by hand as a swipe would, so the wait below sees it cleared when the
        // reload ends.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) tab(complements, 0)).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        // The reload still lists the single complement.
        assertEquals(1, tab(complements, 0).getView().<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount());
        ((SearchView.OnQueryTextListener) tab(complements, 0)).onQueryTextSubmit("AAA");
        tabText(complements, 0, "300");
        int mails = SERVER.store().mails.size();

        row(complements, 0).performLongClick();
        assertTrue(tapActionItem(complements.getWindow().getDecorView(), R.id.action_send));
        AlertDialog choose = shownDialog();
        choose.getListView().performItemClick(null, choose.getListView().getCount() - 2, 0);
        waitForDialog(complements, R.string.send_invoice_by_email_success);
        assertEquals(email, SERVER.store().mails.get(mails).path("to").asText());

        // The action mode opened by the long press is still showing after the send, so cancel is
        // tapped without a new long press.
        assertTrue(tapActionItem(complements.getWindow().getDecorView(), R.id.action_cancel_invoice));
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(complements, R.string.cancel_invoice_success);
        tabText(complements, 1, "300");
        // The cancelled complement moves to tab 1 and leaves tab 0.
        assertFalse(textOf(tab(complements, 0).getView()).contains("300"));
    }
}
