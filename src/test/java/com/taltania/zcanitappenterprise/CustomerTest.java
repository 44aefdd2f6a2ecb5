/*
 * End-to-end tests of the customer section, run under Robolectric against the in-process server in
 * SERVER. Each test logs in, switches the bottom navigation to customers, and drives create, list,
 * detail, edit and delete flows, then checks both the rendered rows and the rows the server
 * stored. Started activities are only recorded, so every test launches them itself from the intent
 * the caller recorded and later hands their result back with receiveResult. The email field is
 * shared by addCustomer and openCustomers, so customers seeded before opening belong to the
 * account that logs in.
 */
package com.taltania.zcanitappenterprise;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.taltania.zcanitappenterprise.activity.DetailCustomerActivity;
import com.taltania.zcanitappenterprise.activity.EditCustomerActivity;
import com.taltania.zcanitappenterprise.activity.MainActivity;
import com.taltania.zcanitappenterprise.activity.ManualCreateCustomerActivity;
import com.taltania.zcanitappenterprise.activity.ProductCartActivity;
import com.taltania.zcanitappenterprise.activity.ScannerCreateCustomerActivity;
import com.taltania.zcanitappenterprise.adapter.CustomerAdapter;
import com.taltania.zcanitappenterprise.model.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest extends AppTestBase {

    /**
     * Set by openCustomers; listText, tapRow and actionMode all read it, so openCustomers must run
     * first.
     */
    private MainActivity main;
    /**
     * Null until addCustomer creates an account; openCustomers then logs into that same account.
     */
    private String email;

    private void openCustomers() throws Exception {
        // With no seeded customers a fresh account is made here, and its address is not kept in
        // email.
        main = login(email == null ? newAccount("secreto123") : email, "secreto123");
        main.<BottomNavigationView>findViewById(R.id.bottomNavigation).setSelectedItemId(R.id.nav_customers);
        // The list is only read once the loading overlay is gone, so the first page has arrived.
        waitFor(() -> main.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE);
    }

    /**
     * Any other kind of latest dialog, such as a progress dialog, gives null, which keeps accept
     * waiting.
     */
    private static AlertDialog dialog() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** Waits for a dialog with this text and taps its positive button. */
    private static void accept(Activity activity, int message) {
        // Matching the message text makes it skip a dialog that is still showing from an earlier
        // step.
        waitFor(() -> dialog() != null && dialog().isShowing()
                && textOf(dialog().getWindow().getDecorView()).contains(activity.getString(message)));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the queued main-looper work lets the button's handler finish, start a request or
        // set a result before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The rows of the list, laid out on a phone-sized screen. */
    private String listText() {
        // The window is measured and laid out at a fixed 1080 by 960 so the RecyclerView binds
        // only the rows that fit. Without a layout pass it has no children and the text is empty,
        // and the paging test depends on this height.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 960);
        return textOf(main.findViewById(R.id.recyclerView));
    }

    /** Creates a customer of a new account on the server, as the app's create screens send it. */
    private void addCustomer(String fields) throws Exception {
        // Lazily makes the account, so later calls and openCustomers reuse it.
        if (email == null) {
            email = newAccount("secreto123");
        }
        // The enterprise id comes from the server's user record, so the customer is attached to
        // this account's enterprise.
        int enterpriseId = SERVER.store().userByEmail(email).path("enterprise").path("enterpriseId").asInt();
        // The body is assembled as JSON text with the enterprise first. For example, fields
        // "rfc":"X" and id 7 give {"enterprise":{"enterpriseId":7},"rfc":"X"}.
        post(email, "secreto123", "customers/createCustomer",
                "{\"enterprise\":{\"enterpriseId\":" + enterpriseId + "}," + fields + "}");
    }

    /**
     * A customer with its own name and address and profile id 1. The tests later read zip 06700
     * and Roma Norte for neighborhood id 1 as the server resolves it.
     */
    private static final String HAND_MADE = "\"userAppProfile\":{\"profileId\":1},\"name\":\"Papelería La Estrella\","
            + "\"rfc\":\"PES010101AB1\",\"email\":\"compras@estrella.mx\",\"phone\":\"5550001111\","
            + "\"neighborhood\":{\"neighborId\":1},\"street\":{\"name\":\"Orizaba\"},\"numOut\":\"12\"";

    /** Taps the list row at this position. */
    private void tapRow(int position, boolean longPress) {
        // Laying out first creates the child views. getChildAt counts visible children, so
        // positions match adapter positions only while the list is at its top.
        listText();
        View row = main.<RecyclerView>findViewById(R.id.recyclerView).getChildAt(position);
        if (longPress) {
            row.performLongClick();
        } else {
            row.performClick();
        }
    }

    /** The menu of the action mode bar that a long press opened. */
    private Menu actionMode() {
        // The bar exists only after a long press. Its menu lives in the ActionMenuView child, and
        // having none fails the test.
        ViewGroup bar = main.findViewById(androidx.appcompat.R.id.action_mode_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) {
                return ((ActionMenuView) bar.getChildAt(i)).getMenu();
            }
        }
        throw new AssertionError("no action mode");
    }

    private static ObjectNode lastStoredCustomer() {
        // The newest row is the last one in the table; an empty table makes get throw
        // IndexOutOfBoundsException.
        List<ObjectNode> rows = SERVER.store().table("customers");
        return rows.get(rows.size() - 1);
    }

    @Test
    public void createsACustomerByHandAfterAskingForTheEmail() throws Exception {
        openCustomers();
        // Empty-list create button; the click only records the intent, which is started by hand
        // below.
        main.findViewById(R.id.fabManualCustomerProfileEmpty).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        ManualCreateCustomerActivity manual = start(ManualCreateCustomerActivity.class, request).get();
        type(manual, R.id.editTextProfileName, "Papelería La Estrella");
        type(manual, R.id.editTextRfc, "PES010101AB1");
        // Saving with no email yet must raise the empty-email dialog before anything is sent.
        shadowOf(manual).clickMenuItem(R.id.action_save);
        accept(manual, R.string.empty_email_error);

        type(manual, R.id.editTextEmail, "compras@estrella.mx");
        type(manual, R.id.editTextZipCode, "06700");
        // Pressing Enter on the zip field starts the address lookup, and the address fields appear
        // only when it returns.
        manual.findViewById(R.id.editTextZipCode).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> manual.findViewById(R.id.layoutAddress).getVisibility() == View.VISIBLE);
        type(manual, R.id.editTextNeighbor, "Roma Norte");
        type(manual, R.id.editTextStreet, "Orizaba");
        type(manual, R.id.editTextNumOut, "12");
        shadowOf(manual).clickMenuItem(R.id.action_save);
        accept(manual, R.string.customer_profile_create_success);

        // The original request intent is passed so main matches the result to the launch it made.
        shadowOf(main).receiveResult(request, shadowOf(manual).getResultCode(), shadowOf(manual).getResultIntent());
        assertTrue(listText().contains("Papelería La Estrella\nPES010101AB1"));
        JsonNode stored = lastStoredCustomer();
        assertEquals("Roma Norte", stored.path("neighborhood").path("name").asText());
        // A customer created by hand is stored with profile id 1.
        assertEquals(1, stored.path("userAppProfile").path("profileId").asInt());
    }

    /**
     * Scans this text in the scanner that a FAB (or else the last tap) opened, accepts the dialog with this message
     * and hands the result back to the list.
     */
    private void scan(int fab, String text, int message) {
        // Zero means no tap, because the scanner was already started by an earlier step such as a
        // granted permission.
        if (fab != 0) {
            main.findViewById(fab).performClick();
        }
        Intent request = shadowOf(main).getNextStartedActivity();
        ScannerCreateCustomerActivity scanner = start(ScannerCreateCustomerActivity.class, request).get();
        // Feeds a decoded QR result straight in, so no camera is needed.
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        accept(scanner, message);
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void createsACustomerByScanningAProfileIdOnlyOnce() throws Exception {
        openCustomers();
        main.findViewById(R.id.fabScanCustomerProfileEmpty).performClick();
        // The first tap asks for the camera permission instead of opening the scanner.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Reporting the grant back lets main start the scanner, which scan(0, …) then picks up.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The text "abc" gives the scanner error, the first "2" creates the customer, and scanning
        // "2" again from the non-empty list's button gives the create error.
        scan(0, "abc", R.string.scanner_error);
        scan(R.id.fabScanCustomerProfileEmpty, "2", R.string.customer_profile_create_success);
        scan(R.id.fabScanCustomerProfile, "2", R.string.customer_profile_create_error);
        // Only one row remains, for profile 2, so the duplicate scan added nothing.
        assertEquals("María Fernanda López Hernández\nLOHM850314QX7\n", listText());
    }

    @Test
    public void listsCustomersByNameInPagesAndRefreshes() throws Exception {
        // Seeding 16 down to 1 with zero-padded names makes name order differ from insertion
        // order, so "Cliente 01" first proves sorting by name.
        for (int i = 16; i >= 1; i--) {
            addCustomer("\"userAppProfile\":{\"profileId\":1},\"name\":\"Cliente " + (i < 10 ? "0" : "") + i
                    + "\",\"rfc\":\"CLI0101010" + (i < 10 ? "0" : "") + i + "\",\"email\":\"c@cliente.mx\"");
        }
        openCustomers();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertTrue(listText().startsWith("Cliente 01\nCLI010101001\nCliente 02\n"));
        // The first page holds 15 of the 16 customers.
        assertEquals(15, list.getAdapter().getItemCount());

        // Scrolling past the end makes the adapter fetch the next page; waiting until it stops
        // loading gives 16.
        list.scrollBy(0, 3000);
        waitFor(() -> !((CustomerAdapter) list.getAdapter()).isLoading());
        assertEquals(16, list.getAdapter().getItemCount());
        // A fresh layout binds the new row, so the second scroll can bring "Cliente 16" into the
        // 960 px window.
        listText();
        list.scrollBy(0, 3000);
        assertTrue(listText().endsWith("Cliente 16\nCLI010101016\n"));

        // A customer with no name; its row starts with its RFC and sorts before every "Cliente"
        // name.
        addCustomer("\"userAppProfile\":{\"profileId\":1},\"rfc\":\"ABA010101AB1\",\"email\":\"a@abarrotes.mx\"");
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.mainContent)).onRefresh();
        // The refresh reloads from the first page, so 17 customers show as 15 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        list.scrollToPosition(0);
        assertTrue(listText().startsWith("ABA010101AB1\nCliente 01\n"));
    }

    @Test
    public void showsALinkedCustomerWithItsQrAndInvoicesItFromTheDetail() throws Exception {
        // Only a profile id is sent; the detail's name, RFC and address all come from profile 3's
        // data on the server.
        addCustomer("\"userAppProfile\":{\"profileId\":3}");
        openCustomers();
        tapRow(0, false);
        DetailCustomerActivity detail = start(DetailCustomerActivity.class, shadowOf(main).getNextStartedActivity()).get();
        waitFor(() -> textOf(detail.findViewById(R.id.coordinatorLayout)).contains("Comercializadora del Bajío SA de CV"));
        assertTrue(textOf(detail.findViewById(R.id.coordinatorLayout)).contains("CBA050612KT4\nfacturas@bajio.example\n"
                + "3312345678\n44100\nMéxico\nJalisco\nGuadalajara\nGuadalajara Centro\nAvenida Juárez\n120\n"));
        assertNotNull(((ImageView) detail.findViewById(R.id.imageViewQrCode)).getDrawable());
        // The edit action is hidden for a customer linked to a profile.
        assertFalse(detail.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.action_edit).isVisible());

        detail.findViewById(R.id.fabCreateInvoice).performClick();
        Intent cart = shadowOf(detail).getNextStartedActivity();
        // The cart is opened with processType 2 and viewType 0, plus the customer's profile as
        // recipient.
        assertEquals(2, cart.getIntExtra("processType", -1));
        assertEquals(0, cart.getIntExtra("viewType", -1));
        assertEquals(Integer.valueOf(3), ((Profile) cart.getSerializableExtra("profile")).getProfileId());
        assertTrue(textOf(start(ProductCartActivity.class, cart).get().getWindow().getDecorView())
                .contains("Comercializadora del Bajío SA de CV\nCBA050612KT4"));
        // The detail finishes itself once it has opened the cart.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void editsAndDeletesAHandMadeCustomerFromItsDetail() throws Exception {
        addCustomer(HAND_MADE);
        openCustomers();
        tapRow(0, false);
        Intent detailRequest = shadowOf(main).getNextStartedActivity();
        DetailCustomerActivity detail = start(DetailCustomerActivity.class, detailRequest).get();
        waitFor(() -> textOf(detail.findViewById(R.id.coordinatorLayout)).contains("Roma Norte\nOrizaba\n12\n"));

        shadowOf(detail).clickMenuItem(R.id.action_edit);
        Intent editRequest = shadowOf(detail).getNextStartedActivity();
        EditCustomerActivity edit = start(EditCustomerActivity.class, editRequest).get();
        // A suggestions adapter on the neighbourhood field shows the edit screen has finished
        // loading before fields are changed.
        waitFor(() -> edit.<AutoCompleteTextView>findViewById(R.id.editTextNeighbor).getAdapter() != null);
        type(edit, R.id.editTextProfileName, "Papelería La Nueva Estrella");
        type(edit, R.id.editTextPhone, "5552223333");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        accept(edit, R.string.customer_profile_edit_success);
        // The detail gets the edit result and redraws with the new name and phone.
        shadowOf(detail).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(textOf(detail.findViewById(R.id.coordinatorLayout)).contains("Papelería La Nueva Estrella\nPES010101AB1\n"
                + "compras@estrella.mx\n5552223333\n06700\n"));
        assertEquals("5552223333", lastStoredCustomer().path("phone").asText());
        // Fields not touched in the edit, such as the neighbourhood, keep their stored values.
        assertEquals("Roma Norte", lastStoredCustomer().path("neighborhood").path("name").asText());

        shadowOf(detail).clickMenuItem(R.id.action_delete);
        accept(detail, R.string.delete_customer_profile_alert_message);
        // Deleting finishes the detail, and its result returned to main then shows the empty
        // layout.
        waitFor(detail::isFinishing);
        shadowOf(main).receiveResult(detailRequest, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.customerProfileEmptyLayout).getVisibility());
        // The server marks a deleted row with _deleted and keeps it in the table.
        assertTrue(lastStoredCustomer().path("_deleted").asBoolean());
    }

    @Test
    public void invoicesEditsAndDeletesFromTheListActionMode() throws Exception {
        // Two customers sort as "María Fernanda…" (profile 2) at row 0 and "Papelería…" at row 1,
        // so row 1 is the hand-made one.
        addCustomer(HAND_MADE);
        addCustomer("\"userAppProfile\":{\"profileId\":2}");
        openCustomers();
        tapRow(1, true);
        actionMode().performIdentifierAction(R.id.action_create_invoice, 0);
        Intent cart = shadowOf(main).getNextStartedActivity();
        assertEquals(2, cart.getIntExtra("processType", -1));
        assertEquals(0, cart.getIntExtra("viewType", -1));
        Profile recipient = (Profile) cart.getSerializableExtra("profile");
        // The recipient handed to the cart carries the hand-made address: zip 06700, street
        // Orizaba, number 12.
        assertEquals("06700 Orizaba 12", recipient.getNeighborhood().getZipCode() + " " + recipient.getStreet().getName()
                + " " + recipient.getNumOut());
        assertTrue(textOf(start(ProductCartActivity.class, cart).get().getWindow().getDecorView())
                .contains("Papelería La Estrella\nPES010101AB1"));

        actionMode().performIdentifierAction(R.id.action_edit_customer, 0);
        Intent editRequest = shadowOf(main).getNextStartedActivity();
        EditCustomerActivity edit = start(EditCustomerActivity.class, editRequest).get();
        waitFor(() -> edit.<AutoCompleteTextView>findViewById(R.id.editTextNeighbor).getAdapter() != null);
        type(edit, R.id.editTextProfileName, "Abarrotes La Estrella");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        accept(edit, R.string.customer_profile_edit_success);
        shadowOf(main).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // After the rename, "Abarrotes" sorts before "María", so the edited customer moves to row
        // 0.
        assertTrue(listText().startsWith("Abarrotes La Estrella\nPES010101AB1\nMaría Fernanda"));

        tapRow(1, true);
        // Row 1 is now the linked customer, whose edit action is hidden.
        assertFalse(actionMode().findItem(R.id.action_edit_customer).isVisible());
        actionMode().performIdentifierAction(R.id.action_delete_customer, 0);
        accept(main, R.string.delete_customer_profile_alert_message);
        // Only the renamed hand-made customer is left.
        waitFor(() -> listText().equals("Abarrotes La Estrella\nPES010101AB1\n"));

        // The hand-made customer (stored just before the linked one) is deleted meanwhile on another device.
        ObjectNode handMade = SERVER.store().find("customers", "customerId", lastStoredCustomer().path("customerId").asInt() - 1);
        handMade.put("_deleted", true);
        // The server now refuses the delete, so the confirm dialog is followed by the delete-error
        // dialog.
        tapRow(0, true);
        actionMode().performIdentifierAction(R.id.action_delete_customer, 0);
        accept(main, R.string.delete_customer_profile_alert_message);
        accept(main, R.string.customer_profile_delete_error);
        // No progress dialog may stay showing after the failed delete.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof ProgressDialog && shown.isShowing()));

        // Deleting the last customer leaves the empty screen with its create buttons.
        handMade.put("_deleted", false);
        // No new long press happens here, so the action mode from the failed attempt is still open
        // and reused.
        actionMode().performIdentifierAction(R.id.action_delete_customer, 0);
        accept(main, R.string.delete_customer_profile_alert_message);
        waitFor(() -> main.findViewById(R.id.customerProfileEmptyLayout).getVisibility() == View.VISIBLE);
    }
}
