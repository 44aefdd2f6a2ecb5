package com.taltania.zcanitappenterprise;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.taltania.zcanitappenterprise.activity.MainActivity;
import com.taltania.zcanitappenterprise.activity.ManualCreateCustomerActivity;
import com.taltania.zcanitappenterprise.activity.ScannerCreateCustomerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest extends AppTestBase {

    private MainActivity main;

    private MainActivity openCustomers() throws Exception {
        main = login(newAccount("secreto123"), "secreto123");
        main.<BottomNavigationView>findViewById(R.id.bottomNavigation).setSelectedItemId(R.id.nav_customers);
        waitFor(() -> main.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE);
        return main;
    }

    private static AlertDialog dialog() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** Waits for a dialog with this text and taps its positive button. */
    private static void accept(Activity activity, int message) {
        waitFor(() -> dialog() != null && dialog().isShowing()
                && textOf(dialog().getWindow().getDecorView()).contains(activity.getString(message)));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The rows of the list, laid out on a phone-sized screen. */
    private String listText() {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return textOf(main.findViewById(R.id.recyclerView));
    }

    private static JsonNode lastStoredCustomer() {
        List<ObjectNode> rows = SERVER.store().table("customers");
        return rows.get(rows.size() - 1);
    }

    @Test
    public void createsACustomerByHandAfterAskingForTheEmail() throws Exception {
        openCustomers();
        main.findViewById(R.id.fabManualCustomerProfileEmpty).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        ManualCreateCustomerActivity manual = start(ManualCreateCustomerActivity.class, request).get();
        type(manual, R.id.editTextProfileName, "Papelería La Estrella");
        type(manual, R.id.editTextRfc, "PES010101AB1");
        shadowOf(manual).clickMenuItem(R.id.action_save);
        accept(manual, R.string.empty_email_error);

        type(manual, R.id.editTextEmail, "compras@estrella.mx");
        type(manual, R.id.editTextZipCode, "06700");
        manual.findViewById(R.id.editTextZipCode).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> manual.findViewById(R.id.layoutAddress).getVisibility() == View.VISIBLE);
        type(manual, R.id.editTextNeighbor, "Roma Norte");
        type(manual, R.id.editTextStreet, "Orizaba");
        type(manual, R.id.editTextNumOut, "12");
        shadowOf(manual).clickMenuItem(R.id.action_save);
        accept(manual, R.string.customer_profile_create_success);

        shadowOf(main).receiveResult(request, shadowOf(manual).getResultCode(), shadowOf(manual).getResultIntent());
        assertTrue(listText().contains("Papelería La Estrella\nPES010101AB1"));
        JsonNode stored = lastStoredCustomer();
        assertEquals("Roma Norte", stored.path("neighborhood").path("name").asText());
        assertEquals(1, stored.path("userAppProfile").path("profileId").asInt());
    }
}
