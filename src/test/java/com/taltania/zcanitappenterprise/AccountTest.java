/*
 * Robolectric tests of the account area, run against the replacement server that AppTestBase
 * starts. Each test creates a fresh account with newAccount and logs in. It opens one tab of the
 * account screen through openAccount and tab, then drives an edit, upload or purchase screen. It
 * then checks two things: the rows the server stored, and the fragment after the child screen's
 * result Intent is handed back with receiveResult. Password tests also check the server's access
 * log, and the purchase test flips a static Openpay flag that it must reset.
 */
package com.taltania.zcanitappenterprise;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.taltania.zcanitappenterprise.activity.BuyInvoicesActivity;
import com.taltania.zcanitappenterprise.activity.EditAccountEnterpriseActivity;
import com.taltania.zcanitappenterprise.activity.EditAccountUserActivity;
import com.taltania.zcanitappenterprise.activity.MainActivity;
import com.taltania.zcanitappenterprise.activity.RegimenSATActivity;
import com.taltania.zcanitappenterprise.activity.UploadCSDActivity;
import com.taltania.zcanitappenterprise.fragment.AccountEnterpriseFragment;
import com.taltania.zcanitappenterprise.fragment.AccountInvoiceFragment;
import com.taltania.zcanitappenterprise.fragment.AccountUserFragment;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;

import mx.openpay.android.Openpay;
import stubserver.InvoiceEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * Every account these tests create uses this password; at 10 characters it passes the length
     * check that rejects the 7-character "corta12".
     */
    private static final String PASSWORD = "secreto123";

    /**
     * Selects the account item, then waits for tabLayout, which exists only once the account
     * fragment's view is built. As the tests use it, tab 0 shows AccountUserFragment, 1
     * AccountEnterpriseFragment and 2 AccountInvoiceFragment.
     */
    private static MainActivity openAccount(String email, int tab) {
        MainActivity main = login(email, PASSWORD);
        main.<BottomNavigationView>findViewById(R.id.bottomNavigation).setSelectedItemId(R.id.nav_account);
        waitFor(() -> main.findViewById(R.id.tabLayout) != null);
        main.<TabLayout>findViewById(R.id.tabLayout).getTabAt(tab).select();
        return main;
    }

    /**
     * Waits for the view too, not just the fragment, because text() reads through getView().
     */
    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        waitFor(() -> child(main, type) != null && child(main, type).getView() != null);
        return child(main, type);
    }

    /**
     * Searches the child fragments of whatever sits in mainContent and returns the first of the
     * given type, or null. Callers reach it only after openAccount has put the account fragment
     * there.
     */
    private static <T extends Fragment> T child(MainActivity main, Class<T> type) {
        Fragment account = main.getSupportFragmentManager().findFragmentById(R.id.mainContent);
        for (Fragment fragment : account.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits for a dialog that shows the message, then taps its positive button. */
    private static void accept(Activity activity, int message) {
        // Matching on the message, rather than taking the latest dialog at once, skips a dialog
        // left from an earlier step. The final idle runs the click's queued work before the caller
        // goes on.
        waitFor(() -> dialogText().contains(activity.getString(message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog menuDialog(Activity activity, int item) {
        // Waits until the dialog shows, as AppTestBase.shownDialog does, so its OnShowListener has
        // run before the caller fills its fields and taps a button.
        shadowOf(activity).clickMenuItem(item);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(dialog::isShowing);
        return dialog;
    }

    /**
     * path never returns null: an absent user or field gives a missing node, whose asText is ""
     * and asInt 0.
     */
    private static JsonNode enterprise(String email) {
        return SERVER.store().userByEmail(email).path("enterprise");
    }

    private static EditAccountEnterpriseActivity editEnterprise(MainActivity main) {
        AccountEnterpriseFragment fragment = tab(main, AccountEnterpriseFragment.class);
        // The RFC that newAccount stored appears only once the fragment has loaded the enterprise.
        // peekNextStartedActivity leaves the Intent queued, so a caller can still take it with
        // getNextStartedActivity, as the regimen test does.
        waitFor(() -> text(fragment, R.id.editTextRfc).equals("EPR010101AB1"));
        fragment.getView().findViewById(R.id.fabEditEnterprise).performClick();
        return start(EditAccountEnterpriseActivity.class, shadowOf(main).peekNextStartedActivity()).get();
    }

    @Test
    public void editsMyProfileAndChangesMyPassword() throws Exception {
        String email = newAccount(PASSWORD);
        MainActivity main = openAccount(email, 0);
        AccountUserFragment user = tab(main, AccountUserFragment.class);
        waitFor(() -> text(user, R.id.editTextEmail).equals(email));
        assertEquals("Empresa Prueba", text(user, R.id.editTextEnterprise));

        user.getView().findViewById(R.id.fabEditAccount).performClick();
        // Kept so the edit screen's result can be delivered back against this same request below.
        Intent request = shadowOf(main).getNextStartedActivity();
        EditAccountUserActivity edit = start(EditAccountUserActivity.class, request).get();

        // The current password stays PASSWORD on both passes because the first is rejected.
        // "corta12" (7 characters) must bring invalid_password_length, and "nueva12345" (10)
        // change_password_correct, which the final login relies on.
        for (String newPassword : new String[]{"corta12", "nueva12345"}) {
            AlertDialog dialog = menuDialog(edit, R.id.action_change_password);
            ((TextView) dialog.findViewById(R.id.currentPassword)).setText(PASSWORD);
            ((TextView) dialog.findViewById(R.id.newPassword)).setText(newPassword);
            ((TextView) dialog.findViewById(R.id.confirmNewPassword)).setText(newPassword);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            accept(edit, newPassword.length() < 8 ? R.string.invalid_password_length : R.string.change_password_correct);
        }
        // The new password travels in the request body, out of the URLs that servers log.
        assertFalse(SERVER.accessLog.toString().contains("nueva12345"));

        type(edit, R.id.editTextName, "Ana");
        type(edit, R.id.editTextLastNameF, "López");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        accept(edit, R.string.edit_account_user_success);
        // Saving also rewrites the user kept in the session, which is read back here.
        assertEquals("Ana", SessionUtils.getUserEnterpriseFromSession(edit).getName());
        // The user fragment shows the new name only after main receives the edit screen's result.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Ana", text(user, R.id.editTextName));
        assertEquals("López", SERVER.store().userByEmail(email).path("lastnameF").asText());

        // login asserts that MainActivity starts, so this fails unless the server took the new
        // password.
        login(email, "nueva12345");
    }

    @Test
    public void editsTheEnterpriseWithARegimenAndAZipCode() throws Exception {
        String email = newAccount(PASSWORD);
        MainActivity main = openAccount(email, 1);
        EditAccountEnterpriseActivity edit = editEnterprise(main);
        Intent request = shadowOf(main).getNextStartedActivity();

        // The click opens the dropdown, and idling lets it show before position 1 is selected.
        // performCompletion then commits that choice, which the regimen request below must carry
        // as "M".
        BetterSpinner profileType = edit.findViewById(R.id.spinnerProfileType);
        profileType.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        profileType.setListSelection(1);
        profileType.performCompletion();
        edit.findViewById(R.id.btnRegimen).performClick();
        Intent regimenRequest = shadowOf(edit).getNextStartedActivity();
        assertEquals("M", regimenRequest.getStringExtra("profileType"));
        // The first row of the regimen list is picked; the later assertions show its stored code
        // is "601".
        RegimenSATActivity regimen = start(RegimenSATActivity.class, regimenRequest).get();
        RecyclerView list = regimen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        shadowOf(edit).receiveResult(regimenRequest, Activity.RESULT_OK, shadowOf(regimen).getResultIntent());

        type(edit, R.id.editTextZipCode, "06700");
        // Pressing Enter in the zip code field starts the lookup. The address fields are filled
        // only after layoutAddress becomes visible, which shows the answer has arrived.
        edit.findViewById(R.id.editTextZipCode).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> edit.findViewById(R.id.layoutAddress).getVisibility() == View.VISIBLE);
        type(edit, R.id.editTextNeighbor, "Roma Norte");
        type(edit, R.id.editTextStreet, "Orizaba");
        type(edit, R.id.editTextNumOut, "10");
        type(edit, R.id.editTextSerialName, "B");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        accept(edit, R.string.enterprise_edit_success);

        assertEquals("M", enterprise(email).path("type").asText());
        assertEquals("601", enterprise(email).path("regimenSAT").path("code").asText());
        assertEquals("06700", enterprise(email).path("neighborhood").path("zipCode").asText());
        assertEquals("B", SERVER.store().userByEmail(email).path("serialName").asText());
        // The fragment is fetched before the result is delivered, so the asserts read the same
        // instance that receiveResult refreshes.
        AccountEnterpriseFragment fragment = tab(main, AccountEnterpriseFragment.class);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("General de Ley Personas Morales", text(fragment, R.id.editTextRegimen));
        assertEquals("Roma Norte", text(fragment, R.id.editTextNeighbor));
        // A freshly opened edit screen shows the regimen row once a regimen is saved.
        assertEquals(View.VISIBLE, editEnterprise(main).findViewById(R.id.linearLayoutRegimen).getVisibility());
    }

    /**
     * The file goes in the cache directory so FileProvider can issue a content Uri for it under
     * the app's authority. registerInputStream makes the shadow content resolver return these
     * bytes for that Uri. receiveResult then answers the chooser as if the user had picked it, so
     * the file name becomes part of what the screen sees.
     */
    private static void pick(Activity activity, int button, String name, byte[] bytes) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        activity.findViewById(button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri uri = FileProvider.getUriForFile(activity, "com.taltania.zcanitappenterprise.provider", file);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void uploadsTheCSDFilesAndChangesTheCertificatePassword() throws Exception {
        String email = newAccount(PASSWORD);
        EditAccountEnterpriseActivity edit = editEnterprise(openAccount(email, 1));
        // The CSD card stays hidden until a certificate has been uploaded.
        assertEquals(View.GONE, edit.findViewById(R.id.cardViewCSD).getVisibility());

        edit.findViewById(R.id.btnUploadCSD).performClick();
        Intent request = shadowOf(edit).getNextStartedActivity();
        UploadCSDActivity upload = start(UploadCSDActivity.class, request).get();
        // Granted so the upload screen reads the chosen files instead of stopping at a permission
        // request.
        shadowOf(upload.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        byte[] cer = Files.readAllBytes(new File(getClass().getResource("/csd.cer").toURI()).toPath());
        // These are the same certificate bytes accepted later as "csd.cer", so this rejection
        // comes from the ".txt" name alone.
        pick(upload, R.id.btnLoadCertFile, "csd.txt", cer);
        accept(upload, R.string.invalid_cert_file_loaded);
        // A certificate allowed to encipher (an e.firma) is not a CSD.
        pick(upload, R.id.btnLoadCertFile, "efirma.cer", Files.readAllBytes(new File(getClass().getResource("/efirma.cer").toURI()).toPath()));
        accept(upload, R.string.invalid_cer_key_usage);
        pick(upload, R.id.btnLoadCertFile, "csd.cer", cer);
        // The key is arbitrary text; afterwards only its stored name is checked.
        pick(upload, R.id.btnLoadKeyFile, "csd.key", "llave privada".getBytes());
        type(upload, R.id.editTextPassword, "clave123");
        type(upload, R.id.editTextConfirmPassword, "clave123");
        shadowOf(upload).clickMenuItem(R.id.action_upload);
        accept(upload, R.string.account_upload_csd_success);
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(upload).getResultIntent());

        assertEquals(View.VISIBLE, edit.findViewById(R.id.cardViewCSD).getVisibility());
        assertEquals("csd.cer", ((TextView) edit.findViewById(R.id.editTextCertFile)).getText().toString());
        assertEquals("csd.key", enterprise(email).path("keyFileName").asText());
        assertEquals("clave123", enterprise(email).path("_certPassword").asText());

        // No confirmation dialog is awaited here, so the test polls the store until the new
        // certificate password is saved.
        AlertDialog dialog = menuDialog(edit, R.id.action_change_cert_password);
        ((TextView) dialog.findViewById(R.id.newCertPassword)).setText("otra456");
        ((TextView) dialog.findViewById(R.id.confirmNewCertPassword)).setText("otra456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> enterprise(email).path("_certPassword").asText().equals("otra456"));

        dialog = menuDialog(edit, R.id.action_change_password);
        ((TextView) dialog.findViewById(R.id.currentPassword)).setText(PASSWORD);
        ((TextView) dialog.findViewById(R.id.newPassword)).setText("nueva67890");
        ((TextView) dialog.findViewById(R.id.confirmNewPassword)).setText("nueva67890");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        accept(edit, R.string.change_password_correct);
        // Neither the certificate password nor the account password may appear in any logged URL.
        assertFalse(SERVER.accessLog.toString().contains("otra456"));
        assertFalse(SERVER.accessLog.toString().contains("nueva67890"));
    }

    @Test
    public void showsTheBalanceAndBuysInvoicesOnlyWhenPaid() throws Exception {
        String email = newAccount(PASSWORD);
        // The enterprise node from the store is edited directly to set the balance counters. The
        // second invoice is marked inactive with active 0. The expected "5 2 1 2" reads as
        // follows: 5 remaining from _available, 1 cancelled for the inactive invoice, and 2 issued
        // for both invoices.
        ObjectNode row = (ObjectNode) enterprise(email);
        row.put("_available", 5).put("_used", 2);
        InvoiceEndpoints.putInvoice(SERVER.store(), email, "XAXX010101000", "PUE", 100, System.currentTimeMillis());
        InvoiceEndpoints.putInvoice(SERVER.store(), email, "XAXX010101000", "PUE", 100, System.currentTimeMillis()).put("active", 0);
        MainActivity main = openAccount(email, 2);
        AccountInvoiceFragment balance = tab(main, AccountInvoiceFragment.class);
        waitFor(() -> balance.getView().findViewById(R.id.accountInvoiceLayout).getVisibility() == View.VISIBLE);
        // Signed counts the cancelled ones too.
        assertEquals("5 2 1 2", text(balance, R.id.textViewRemainingInvoiceValue) + " " + text(balance, R.id.textViewUsedForSignValue)
                + " " + text(balance, R.id.textViewUsedForCancelValue) + " " + text(balance, R.id.textViewIssuedInvoiceValue));

        balance.getView().findViewById(R.id.fabBuyInvoices).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        BuyInvoicesActivity buy = start(BuyInvoicesActivity.class, request).get();
        // The total arrives from the server, so the form is filled only once it has text.
        waitFor(() -> ((TextView) buy.findViewById(R.id.textViewTotal)).length() > 0);
        type(buy, R.id.editTextName, "Ana");
        type(buy, R.id.editTextLastNameF, "López");
        type(buy, R.id.editTextLastNameM, "Pérez");
        type(buy, R.id.editTextPhone, "5512345678");
        type(buy, R.id.editTextEmail, email);
        type(buy, R.id.editTextCardNumber, "4111111111111111");
        type(buy, R.id.editTextCardCVV, "123");
        ((NumberPicker) buy.findViewById(R.id.numberPickerYear)).setValue(Calendar.getInstance().get(Calendar.YEAR) + 2);

        assertEquals("$ 50", ((TextView) buy.findViewById(R.id.textViewTotal)).getText().toString());
        // The static paid flag in Openpay decides whether the card token request succeeds. false
        // must end in openpay_token_request_error and true in buy_invoices_success. The finally
        // block resets it to false because a static field outlives this test.
        Field openpayPaid = Openpay.class.getDeclaredField("paid");
        openpayPaid.setAccessible(true);
        try {
            for (boolean paid : new boolean[]{false, true}) {
                openpayPaid.set(null, paid);
                shadowOf(buy).clickMenuItem(R.id.action_buy);
                AlertDialog bill = (AlertDialog) ShadowDialog.getLatestDialog();
                waitFor(bill::isShowing);
                // As the expected messages show, the purchase proceeds from the bill dialog's
                // negative button.
                bill.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                accept(buy, paid ? R.string.buy_invoices_success : R.string.openpay_token_request_error);
            }
        } finally {
            openpayPaid.set(null, false);
        }
        // Hands the purchase result back so the balance fragment reloads.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(buy).getResultIntent());
        // 5 available before and 15 after means the paid attempt added 10 invoices and the failed
        // one added none. The count of exactly 1 purchase row with this result code and amount 50
        // confirms that only one purchase was stored.
        assertEquals("15", text(balance, R.id.textViewRemainingInvoiceValue));
        assertEquals(15, enterprise(email).path("_available").asInt());
        assertEquals(1, SERVER.store().table("purchases").stream()
                .filter(p -> p.path("email").asText().equals(email) && p.path("result").asText().equals("TALTANIA008")
                        && p.path("amount").asDouble() == 50.0).count());
    }
}
