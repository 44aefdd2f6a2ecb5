/*
 * Drives the enterprise-user screens end to end under Robolectric. An admin made by newAccount
 * logs in, opens the users tab, creates users through the create screen, then views, edits and
 * deletes them, and finally logs in as one of them. Each test checks both the list's rendered text
 * and the user's record in SERVER's store. Screens are chained by hand: a click queues an Intent
 * that start launches, and the result is handed back with receiveResult, because Robolectric
 * neither opens the next activity nor delivers results by itself. Conditions that become true only
 * after a server answer are polled with waitFor instead of asserted at once.
 */
package com.taltania.zcanitappenterprise;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.taltania.zcanitappenterprise.activity.CreateUserEnterpriseActivity;
import com.taltania.zcanitappenterprise.activity.DetailUserEnterpriseActivity;
import com.taltania.zcanitappenterprise.activity.EditUserEnterpriseActivity;
import com.taltania.zcanitappenterprise.activity.LoginActivity;
import com.taltania.zcanitappenterprise.activity.MainActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsersTest extends AppTestBase {

    /** Taps the positive button of the latest dialog once it shows the text, and lets it close. */
    private static void accept(Activity activity, int textRes) {
        // Waiting for this dialog's own text first ensures that getLatestDialog returns this
        // dialog and not an older one that is still tracked.
        waitFor(() -> dialogText().contains(activity.getString(textRes)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(dialog::isShowing);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting until it closes keeps the next step from seeing this dialog as still showing.
        waitFor(() -> !dialog.isShowing());
    }

    private static RecyclerView openUsers(MainActivity main) {
        main.<BottomNavigationView>findViewById(R.id.bottomNavigation).setSelectedItemId(R.id.nav_users);
        // The list counts as loaded only once it exists and has at least one child view.
        waitFor(() -> main.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildCount() > 0);
        return main.findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView list, String name) {
        // The match is by substring, so "Beatriz" finds the row "Beatriz Zapata", and the first
        // matching child wins; only rows currently laid out as children are searched.
        waitFor(() -> textOf(list).contains(name));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    /** Fills the create screen from the list's button and saves it; the success answer closes it. */
    private static void createUser(MainActivity main, String name, String email, int expected) {
        main.findViewById(R.id.fabCreateUserEnterprise).performClick();
        // The create screen is started from the queued intent, so it receives whatever extras the
        // list put on it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        CreateUserEnterpriseActivity create = start(CreateUserEnterpriseActivity.class, intent).get();
        ((TextView) create.findViewById(R.id.editTextProfileName)).setText(name);
        ((TextView) create.findViewById(R.id.editTextLastNameF)).setText("Zapata");
        ((TextView) create.findViewById(R.id.editTextEmail)).setText(email);
        ((TextView) create.findViewById(R.id.editTextCurrentInvoiceNumber)).setText("7");
        ((TextView) create.findViewById(R.id.editTextPassword)).setText("clave1234");
        ((TextView) create.findViewById(R.id.editTextConfirmPassword)).setText("clave1234");
        shadowOf(create).clickMenuItem(R.id.action_save);
        // expected is either the success message or the taken-email error; the dialog is dismissed
        // in both cases.
        accept(create, expected);
        // Only a successful save finishes the screen; after an error it stays open and no result
        // is delivered to the list.
        if (create.isFinishing()) {
            shadowOf(main).receiveResult(intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        }
    }

    /** Chooses a picture in the image dialog's gallery entry and hands back the cropped file. */
    private static void pickGalleryImage(Activity activity) throws Exception {
        File png = new File(activity.getCacheDir(), "foto.png");
        // The app's own icon is copied into the cache as the picked picture; the relative path
        // assumes the tests run from the module root.
        Files.copy(new File("src/main/res/drawable/ic_account.png").toPath(), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "Gallery";
        // Registering a gallery activity lets an ACTION_PICK for images resolve in the shadow
        // package manager.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        activity.findViewById(R.id.fabImageUserEnterprise).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(chooser::isShowing);
        // In the chooser, the positive button is the cancel button, and the choices are list
        // items.
        assertEquals(activity.getString(R.string.dialog_cancel_button), chooser.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Item 0 is the gallery entry.
        shadowOf(chooser.getListView()).performItemClick(0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The pick answers with the copied file; the activity then starts the crop step, which is
        // answered with the same file as UCrop's output URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(png)));
    }

    private static ObjectNode stored(String email) {
        // The record is fetched anew on each call, so later checks see the server's latest
        // changes.
        return SERVER.store().userByEmail(email);
    }

    @Test
    public void createsAUserWhoLogsInAndRefusesATakenEmail() throws Exception {
        String admin = newAccount("secreto123");
        MainActivity main = login(admin, "secreto123");
        RecyclerView list = openUsers(main);
        // nanoTime keeps the email unique among the tests that share the server.
        String email = "beatriz" + System.nanoTime() + "@empresa.mx";

        createUser(main, "Beatriz", email, R.string.user_enterprise_create_success);
        row(list, "Beatriz Zapata");
        // Repeating the same email must return the taken-email error instead of creating a second
        // user.
        createUser(main, "Beatriz", email, R.string.account_create_email_error);

        // The created user is stored with role id 3 and the invoice number 7 that createUser
        // typed.
        assertEquals(3, stored(email).path("role").path("roleId").asInt());
        assertEquals(7, stored(email).path("currentInvoiceNumber").asInt());
        shadowOf(main).clickMenuItem(R.id.action_logout);
        // Removes the login screen that logout started from the queue; it is not launched.
        shadowOf(main).getNextStartedActivity();
        MainActivity userMain = login(email, "clave1234");
        // The new user logs in with createUser's password and does not see the users tab.
        assertFalse(userMain.<BottomNavigationView>findViewById(R.id.bottomNavigation).getMenu().findItem(R.id.nav_users).isVisible());
    }

    @Test
    public void listsViewsAndEditsAUser() throws Exception {
        MainActivity main = login(newAccount("secreto123"), "secreto123");
        RecyclerView list = openUsers(main);
        String email = "beatriz" + System.nanoTime() + "@empresa.mx";
        createUser(main, "Beatriz", email, R.string.user_enterprise_create_success);
        // An exact match shows that the list has exactly one row: the new user's full name and
        // enterprise name, and not the admin.
        waitFor(() -> textOf(list).equals("Beatriz Zapata\nEmpresa Prueba\n"));

        row(list, "Beatriz").performClick();
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        DetailUserEnterpriseActivity detail = start(DetailUserEnterpriseActivity.class, toDetail).get();
        // The detail has loaded once the email appears in it.
        waitFor(() -> textOf(detail.findViewById(R.id.coordinatorLayout)).contains(email));

        detail.findViewById(R.id.fabEditUserEnterprise).performClick();
        Intent toEdit = shadowOf(detail).getNextStartedActivity();
        EditUserEnterpriseActivity edit = start(EditUserEnterpriseActivity.class, toEdit).get();
        ((TextView) edit.findViewById(R.id.editTextUserEnterpriseName)).setText("Ana");
        ((TextView) edit.findViewById(R.id.editTextSerialName)).setText("B");
        // The image is picked before saving, so the save carries it; the final check on _image
        // depends on this.
        pickGalleryImage(edit);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        accept(edit, R.string.user_enterprise_edit_success);
        // The edit result refreshes the detail, which then shows the new name.
        shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Ana", ((TextView) detail.findViewById(R.id.editTextName)).getText().toString());

        // Going back sets the detail's result, and handing that result to the list refreshes it
        // with the edited name.
        detail.onBackPressed();
        shadowOf(main).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> textOf(list).equals("Ana Zapata\nEmpresa Prueba\n"));
        assertEquals("Ana", stored(email).path("name").asText());
        assertEquals("B", stored(email).path("serialName").asText());
        assertTrue(stored(email).hasNonNull("_image"));
    }

    @Test
    public void deletesUsersFromTheListAndTheDetailAndTheyCanNoLongerLogIn() throws Exception {
        MainActivity main = login(newAccount("secreto123"), "secreto123");
        RecyclerView list = openUsers(main);
        String first = "primero" + System.nanoTime() + "@empresa.mx";
        String second = "segundo" + System.nanoTime() + "@empresa.mx";
        createUser(main, "Beatriz", first, R.string.user_enterprise_create_success);
        createUser(main, "Carla", second, R.string.user_enterprise_create_success);

        // A long press opens the delete confirmation directly from the list.
        row(list, "Beatriz").performLongClick();
        accept(main, R.string.delete_user_enterprise_alert_message);
        // Deleting keeps the record but sets _active to false.
        waitFor(() -> !stored(first).path("_active").asBoolean());
        waitFor(() -> !textOf(list).contains("Beatriz"));

        row(list, "Carla").performClick();
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        DetailUserEnterpriseActivity detail = start(DetailUserEnterpriseActivity.class, toDetail).get();
        waitFor(() -> textOf(detail.findViewById(R.id.coordinatorLayout)).contains(second));
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        accept(detail, R.string.delete_user_enterprise_alert_message);
        // Deleting from the detail closes it, and its result makes the list drop the row.
        waitFor(detail::isFinishing);
        shadowOf(main).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> !textOf(list).contains("Carla"));
        assertFalse(stored(second).path("_active").asBoolean());

        shadowOf(main).clickMenuItem(R.id.action_logout);
        // A fresh login screen is built, since the one that logout queued was never launched.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.editTextEmail)).setText(second);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText("clave1234");
        login.findViewById(R.id.btnLogin).performClick();
        // The password still matches, but the deactivated account gets the not-active error
        // instead of a login.
        waitFor(() -> dialogText().contains(login.getString(R.string.login_not_active_account_error)));
    }
}
