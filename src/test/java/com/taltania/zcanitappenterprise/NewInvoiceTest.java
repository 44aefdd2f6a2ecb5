/*
 * Exercises invoicing end to end: choosing a recipient (typed by hand, scanned, or taken from the
 * customers), filling the cart through the chooser screens, choosing SAT payment data and signing.
 * readyAccount meets the signing preconditions by editing the enterprise record in the server
 * store in place and posting two products, so none of that goes through the UI. The helpers chain
 * screens: a click starts an activity, next() yields it, and pickRow hands its result back to the
 * cart with receiveResult. Results are checked on screen and in the server's invoices and
 * enterprises tables.
 */
package com.taltania.zcanitappenterprise;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.taltania.zcanitappenterprise.activity.CustomerChooserActivity;
import com.taltania.zcanitappenterprise.activity.MainActivity;
import com.taltania.zcanitappenterprise.activity.ManualProfileActivity;
import com.taltania.zcanitappenterprise.activity.PaymentMethodSATActivity;
import com.taltania.zcanitappenterprise.activity.PaymentWaySATActivity;
import com.taltania.zcanitappenterprise.activity.ProductCartActivity;
import com.taltania.zcanitappenterprise.activity.ProductChooserActivity;
import com.taltania.zcanitappenterprise.activity.ScannerActivity;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.utils.SessionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewInvoiceTest extends AppTestBase {

    /**
     * One password for every account, so readyAccount can post products and log in with the
     * credentials it created.
     */
    private static final String PASSWORD = "secreto123";

    /** A logged-in account whose enterprise can sign (complete data, CSD) with this many invoices left. */
    private static MainActivity readyAccount(int available) throws Exception {
        // The enterprise node is taken from the store and changed in place, so the server sees the
        // new fields without any request.
        String email = newAccount(PASSWORD);
        ObjectNode enterprise = (ObjectNode) SERVER.store().userByEmail(email).get("enterprise");
        // _available is the count of invoices left. After one signed invoice the first test sees
        // it drop from 3 to 2, and with 0 the third test's signing is refused.
        enterprise.put("type", "M").put("certFileName", "csd.cer").put("keyFileName", "csd.key").put("_available", available);
        // Regimen and neighborhood are set as nested objects that carry only the id 1.
        enterprise.putObject("regimenSAT").put("regimenId", 1);
        enterprise.putObject("neighborhood").put("neighborId", 1);
        // Each entry holds description, price, tax type, SAT product id and unit code, split on
        // commas. The unit is spliced into the JSON raw, so it carries its own quotes ("H87") or
        // is the literal null. For example, "Mantenimiento,50,3,17,null" becomes price 50, taxType
        // 3, productId 17 and unitSAT code null. A description must not contain a comma.
        for (String product : new String[]{"Papel bond,100,1,1,\"H87\"", "Mantenimiento,50,3,17,null"}) {
            String[] f = product.split(",");
            post(email, PASSWORD, "products/createProduct", "{\"description\":\"" + f[0] + "\",\"price\":" + f[1] + ",\"taxType\":" + f[2]
                    + ",\"productSAT\":{\"productId\":" + f[3] + "},\"unitSAT\":{\"code\":" + f[4] + "},\"enterprise\":{\"enterpriseId\":"
                    + enterprise.get("enterpriseId") + "}}");
        }
        // The products exist before login, so the cart's product chooser lists both.
        return login(email, PASSWORD);
    }

    /** Taps the row of the first list of the screen once it shows, and hands the screen's result to the cart. */
    private static void pickRow(ProductCartActivity cart, Activity chooser, int row, Runnable afterTap) {
        // Only rows laid out as child views can be tapped, so the helper waits until the list has
        // more than row children.
        RecyclerView list = chooser.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        // afterTap answers any dialogs the tap opens; the chooser finishes only after that.
        afterTap.run();
        waitFor(chooser::isFinishing);
        // The chooser must close with RESULT_OK; any other code means the pick was abandoned.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The result is delivered under the chooser's own launch intent, so the cart matches it to
        // the request it made.
        shadowOf(cart).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    /** Adds the product of that row of the chooser, at its price, with the quantity typed (digits, two decimals). */
    private static void addProduct(ProductCartActivity cart, int row, String quantityDigits) {
        cart.findViewById(R.id.btnAddProduct).performClick();
        ProductChooserActivity chooser = next(cart, ProductChooserActivity.class);
        pickRow(cart, chooser, row, () -> {
            // Tapping a product row opens a confirmation first and then a second dialog that asks
            // for the quantity.
            shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AlertDialog quantity = shownDialog();
            ((TextView) quantity.findViewById(R.id.editTextDecimal)).setText(quantityDigits);
            quantity.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });
    }

    /** Chooses payment method, payment way and CFDI use (the rows given). */
    private static void chooseSAT(ProductCartActivity cart, int method, int way, int use) {
        cart.findViewById(R.id.btnPaymentMethod).performClick();
        pickRow(cart, next(cart, PaymentMethodSATActivity.class), method, () -> { });
        cart.findViewById(R.id.btnPaymentWay).performClick();
        pickRow(cart, next(cart, PaymentWaySATActivity.class), way, () -> { });
        cart.findViewById(R.id.btnInvoiceUse).performClick();
        // The CFDI use is a list dialog, not a screen. The helper waits until the latest dialog is
        // an AlertDialog with a list, because an earlier dialog may still be the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog uses = shownDialog();
        // The item is clicked by position, so use is an index into the shown list.
        uses.getListView().performItemClick(null, use, use);
    }

    /**
     * Fills RFC, name and email but does not save, so callers can add an address first or save at
     * once.
     */
    private static ManualProfileActivity typeRecipient(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_manual_profile);
        ManualProfileActivity manual = next(main, ManualProfileActivity.class);
        ((TextView) manual.findViewById(R.id.editTextRfc)).setText("XAXX010101000");
        ((TextView) manual.findViewById(R.id.editTextProfileName)).setText("Juan Pérez");
        ((TextView) manual.findViewById(R.id.editTextEmail)).setText("juan@correo.mx");
        return manual;
    }

    private static ProductCartActivity typedRecipientCart(MainActivity main) {
        ManualProfileActivity manual = typeRecipient(main);
        // Saving the manual profile continues to the cart, the next started activity.
        shadowOf(manual).clickMenuItem(R.id.action_save);
        return next(manual, ProductCartActivity.class);
    }

    private static void pressEnter(TextView field) {
        // Only the Enter key-down is sent. The zip code lookup and the RFC suggestion fill in the
        // tests below react to it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void typedRecipientTwoProductsOneRemovedIsSignedAndSuggestedNextTime() throws Exception {
        // Three invoices left, so signing is allowed and the count can be seen to drop.
        MainActivity main = readyAccount(3);
        ManualProfileActivity manual = typeRecipient(main);
        TextView zipCode = manual.findViewById(R.id.editTextZipCode);
        zipCode.setText("06700");
        // Enter on the zip code looks up the address; the test waits until the address section
        // shows the city.
        pressEnter(zipCode);
        waitFor(() -> textOf(manual.findViewById(R.id.layoutAddress)).contains("Ciudad de México"));
        ((TextView) manual.findViewById(R.id.editTextNeighbor)).setText("Roma Norte");
        ((TextView) manual.findViewById(R.id.editTextStreet)).setText("Orizaba");
        shadowOf(manual).clickMenuItem(R.id.action_save);
        ProductCartActivity cart = next(manual, ProductCartActivity.class);
        // The cart shows the recipient's RFC just saved.
        assertTrue(textOf(cart.findViewById(R.id.coordinatorLayout)).contains("XAXX010101000"));

        // Chooser row 1 and then row 0, with the digits 200 and 300 meaning quantities 2.00 and
        // 3.00.
        addProduct(cart, 1, "200");
        addProduct(cart, 0, "300");
        // The total is shown as "$ " followed by the amount.
        assertEquals("$ 382", ((TextView) cart.findViewById(R.id.textViewTotal)).getText().toString());

        RecyclerView lines = cart.findViewById(R.id.recyclerView);
        waitFor(() -> lines.getChildCount() == 2);
        // A long click on the first cart line removes it, leaving one line.
        lines.getChildAt(0).performLongClick();
        waitFor(() -> lines.getChildCount() == 1);
        assertEquals("$ 150", ((TextView) cart.findViewById(R.id.textViewTotal)).getText().toString());

        // Payment method row 1, payment way row 0 and CFDI use 0.
        chooseSAT(cart, 1, 0, 0);
        shadowOf(cart).clickMenuItem(R.id.action_sign);
        waitFor(() -> dialogText().contains(cart.getString(R.string.invoice_create_success)));
        // The invoice just signed is the last row of the invoices table.
        ObjectNode invoice = SERVER.store().table("invoices").get(SERVER.store().table("invoices").size() - 1);
        assertEquals(150.0, invoice.get("total").asDouble(), 0.001);
        assertEquals("Roma Norte", invoice.at("/profileNeighborhood/name").asText());
        // Signing used one of the three invoices, leaving 2 on the enterprise.
        assertEquals(2, SERVER.store().find("enterprises", "enterpriseId", invoice.get("enterpriseId").asInt()).get("_available").asInt());

        // The next invoice to that RFC is filled in from this one.
        shadowOf(main).clickMenuItem(R.id.action_manual_profile);
        ManualProfileActivity again = next(main, ManualProfileActivity.class);
        AutoCompleteTextView rfc = again.findViewById(R.id.editTextRfc);
        // Typing a prefix of the earlier RFC offers suggestions.
        rfc.setText("XAX");
        // Advances the main looper by 500 ms, so delayed work posted by the typing runs before the
        // adapter is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> rfc.getAdapter() != null);
        // Taking the first suggestion and pressing Enter fills the form from the earlier invoice,
        // including its neighborhood.
        rfc.setText(rfc.getAdapter().getItem(0).toString());
        pressEnter(rfc);
        waitFor(() -> textOf(again.findViewById(R.id.coordinatorLayout)).contains("Roma Norte"));
    }

    @Test
    public void scannedRecipientStartsTheInvoiceAndNoInvoicesLeftIsRefused() throws Exception {
        // No invoices left, so this account can reach the cart but cannot sign.
        MainActivity main = readyAccount(0);
        shadowOf(main).clickMenuItem(R.id.action_scan_profile);
        // Scanning first asks for the camera permission; no scanner starts until the answer comes
        // back.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted and its result delivered by hand with request code 100, which
        // lets the main screen start the scanner.
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ScannerActivity scanner = next(main, ScannerActivity.class);
        // The test expects this scanned text to be refused with the scanner error, which must be
        // dismissed before the next scan.
        scanner.handleResult(new Result("LOHM850314QX7", null, null, BarcodeFormat.QR_CODE));
        AlertDialog error = shownDialog();
        assertTrue(dialogText().contains(scanner.getString(R.string.scanner_error)));
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Scanning the text 2 leads to the cart, which must then show the RFC LOHM850314QX7.
        scanner.handleResult(new Result("2", null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        ProductCartActivity cart = next(scanner, ProductCartActivity.class);
        assertTrue(textOf(cart.findViewById(R.id.coordinatorLayout)).contains("LOHM850314QX7"));

        shadowOf(cart).clickMenuItem(R.id.action_sign);
        // Signing an empty cart is refused at once, without a server round trip, so the test does
        // not wait.
        assertTrue(dialogText().contains(cart.getString(R.string.cart_invalid_products)));
        addProduct(cart, 1, "100");
        chooseSAT(cart, 1, 0, 0);
        shadowOf(cart).clickMenuItem(R.id.action_sign);
        // With a product and SAT data in place, the server refuses the signing with the
        // TALTANIA002 error because no invoices are left.
        waitFor(() -> dialogText().contains(cart.getString(R.string.invoice_error_TALTANIA002)));
    }

    @Test
    public void recipientIsChangedByHandAndFromTheCustomers() throws Exception {
        // One invoice left is enough to reach every screen used here.
        MainActivity main = readyAccount(1);
        UserEnterprise user = SessionUtils.getUserEnterpriseFromSession(main);
        // Registers profile 3 as a customer of this enterprise, so the customer chooser has a
        // first row.
        post(user.getEmail(), PASSWORD, "customers/createCustomer", "{\"userAppProfile\":{\"profileId\":3},\"enterprise\":{\"enterpriseId\":"
                + user.getEnterprise().getEnterpriseId() + "}}");
        ProductCartActivity cart = typedRecipientCart(main);

        cart.findViewById(R.id.btnChangeProfile).performClick();
        // Item 2 of the change-recipient dialog opens the manual profile form prefilled with the
        // current recipient.
        shownDialog().getListView().performItemClick(null, 2, 2);
        ManualProfileActivity manual = next(cart, ManualProfileActivity.class);
        assertEquals("XAXX010101000", ((TextView) manual.findViewById(R.id.editTextRfc)).getText().toString());
        ((TextView) manual.findViewById(R.id.editTextProfileName)).setText("Juana Pérez");
        shadowOf(manual).clickMenuItem(R.id.action_save);
        // The edited profile returns to the cart by hand, under the manual screen's launch intent.
        shadowOf(cart).receiveResult(manual.getIntent(), Activity.RESULT_OK, shadowOf(manual).getResultIntent());
        assertTrue(textOf(cart.findViewById(R.id.coordinatorLayout)).contains("Juana Pérez"));

        cart.findViewById(R.id.btnChangeProfile).performClick();
        // Item 0 of the same dialog opens the customer chooser.
        shownDialog().getListView().performItemClick(null, 0, 0);
        pickRow(cart, next(cart, CustomerChooserActivity.class), 0, () -> { });
        // After picking the first customer, the cart shows the RFC CBA050612KT4.
        assertTrue(textOf(cart.findViewById(R.id.coordinatorLayout)).contains("CBA050612KT4"));
    }
}
