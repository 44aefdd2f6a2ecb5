/*
 * Covers the product catalogue: creating products with SAT product and unit codes and an image,
 * listing and searching them, viewing and editing one, and deleting from the list and from the
 * detail. Activities are started from the intents the screens fire, and each result is passed back
 * to its opener with receiveResult. Outcomes are checked both on screen and in the server's
 * products table, found by description. RecyclerView rows are read only after a forced measure and
 * layout at a fixed size, so that the rows exist as views to read or tap.
 */
package com.taltania.zcanitappenterprise;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.taltania.zcanitappenterprise.activity.CreateProductActivity;
import com.taltania.zcanitappenterprise.activity.DetailProductActivity;
import com.taltania.zcanitappenterprise.activity.EditProductActivity;
import com.taltania.zcanitappenterprise.activity.MainActivity;
import com.taltania.zcanitappenterprise.activity.ProductSATActivity;
import com.taltania.zcanitappenterprise.activity.RemoveImageActivity;
import com.taltania.zcanitappenterprise.activity.UnitSATActivity;
import com.taltania.zcanitappenterprise.fragment.ProductFragment;
import com.weiwangcn.betterspinner.library.BetterSpinner;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductTest extends AppTestBase {

    /**
     * Idling the main looper after the click runs the work the click posted before the caller
     * checks anything.
     */
    private static void tapDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(dialog::isShowing);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selecting the products tab replaces the main content. The helper waits for the fragment and
     * then for its progress layout to hide, so the list has loaded before it returns.
     */
    private static ProductFragment openProducts(MainActivity main) {
        main.<BottomNavigationView>findViewById(R.id.bottomNavigation).setSelectedItemId(R.id.nav_products);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof ProductFragment);
        ProductFragment products = (ProductFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainContent);
        waitFor(() -> products.getView().findViewById(R.id.progressBarLayout).getVisibility() == View.GONE);
        return products;
    }

    /** The rows the list shows, once laid out. */
    private static String rows(View root) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // Measures at exactly 1080 x 1920 and lays out, so the adapter binds the rows that fit
        // before textOf reads them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return textOf(list);
    }

    private static View row(View root, int position) {
        rows(root);
        // Lays out first through rows(). position must be among the rows that fit in 1920 px, or
        // the holder is null.
        return ((RecyclerView) root.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the picker button, searches the catalog, taps the first row and hands the choice back. */
    private static void pickSat(Activity form, int button, Class<? extends Activity> picker, String search) {
        form.findViewById(button).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        // The button must fire an intent for the expected picker class.
        assertEquals(picker.getName(), intent.getComponent().getClassName());
        // The picker is started with the very intent the form fired, so it receives the form's
        // extras.
        Activity catalog = start(picker, intent).get();
        waitFor(() -> catalog.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE);
        SearchView searchView = (SearchView) catalog.<Toolbar>findViewById(R.id.toolbar).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Submits the query at once rather than waiting for more typing.
        searchView.setQuery(search, true);
        // Waits until the first row matches the search, ignoring case, so the tap below picks a
        // filtered result.
        waitFor(() -> textOf(row(catalog.getWindow().getDecorView(), 0)).toLowerCase().contains(search.toLowerCase()));
        row(catalog.getWindow().getDecorView(), 0).performClick();
        // Tapping a row must close the picker with its choice.
        assertTrue(catalog.isFinishing());
        shadowOf(form).receiveResult(intent, Activity.RESULT_OK, shadowOf(catalog).getResultIntent());
    }

    private static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 64 x 48 JPEG at quality 90. The width and height differ, so a square crop can
            // be told apart later by its 48 px size.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Opens the image chooser and picks its first entry (the gallery) or its last (remove the image). */
    private static Intent chooseImage(Activity form, boolean remove) throws Exception {
        form.findViewById(R.id.fabImageProduct).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(chooser::isShowing);
        // The positive button of the image chooser reads as cancel, which confirms the right
        // dialog is open.
        assertEquals(form.getString(R.string.dialog_cancel_button), chooser.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ListView options = chooser.getListView();
        // The last entry is the remove option, found from the adapter's count. The first entry is
        // the gallery registered by the test.
        options.performItemClick(null, remove ? options.getAdapter().getCount() - 1 : 0, 0);
        // Returns the intent the choice fired, for the caller to start or answer.
        return shadowOf(form).getNextStartedActivity();
    }

    private static void typeProduct(Activity form, String description, String price) {
        ((TextView) form.findViewById(R.id.editTextDetail)).setText(description);
        BetterSpinner tax = form.findViewById(R.id.spinnerProductType);
        // Opens the spinner and shows its first tax type.
        tax.performClick();
        tax.setText(tax.getAdapter().getItem(0).toString());
        // Calls the item listener with position 0 by hand, so the form records the first tax type
        // as chosen, not only as shown text.
        tax.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((TextView) form.findViewById(R.id.editTextUnitPrice)).setText(price);
    }

    /** Saves the form, accepts the success message and hands the result back to the screen that opened it. */
    private static void save(Activity form, Activity opener, Intent opened, int success) {
        shadowOf(form).clickMenuItem(R.id.action_save);
        // Saving only finishes after the success dialog is accepted.
        waitFor(() -> dialogText().contains(form.getString(success)));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        // Passes the form's own result code and data to the opener under the intent that opened
        // the form.
        shadowOf(opener).receiveResult(opened, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private static ObjectNode storedProduct(String description) {
        // Scans the whole products table and returns the first row with that description, or null
        // when there is none.
        for (ObjectNode row : SERVER.store().table("products")) {
            if (row.path("description").asText().equals(description)) {
                return row;
            }
        }
        return null;
    }

    /** A product made on the server for the account, as the create screen sends it. */
    private static void seedProduct(String email, String description, int productSatId, String unit) throws Exception {
        // path keeps a missing user or enterprise from throwing; asInt then gives 0.
        int enterpriseId = SERVER.store().userByEmail(email).path("enterprise").path("enterpriseId").asInt();
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // A small 8 x 8 JPEG, sent Base64 encoded as the product image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, image);
        String body = "{\"description\":\"" + description + "\",\"taxType\":1,\"price\":10.5,\"imageProduct\":\""
                + Base64.getEncoder().encodeToString(image.toByteArray()) + "\",\"enterprise\":{\"enterpriseId\":"
                + enterpriseId + "},\"productSAT\":{\"productId\":" + productSatId + "},\"unitSAT\":{\"code\":\"" + unit + "\"}}";
        post(email, "secreto123", "products/createProduct", body);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createsAProductWithSatCodesAndAnImageButNotWithoutDescription() throws Exception {
        MainActivity main = login(newAccount("secreto123"), "secreto123");
        ProductFragment products = openProducts(main);
        // A new account has no products, so the empty layout shows.
        assertEquals(View.VISIBLE, products.getView().findViewById(R.id.productEmptyLayout).getVisibility());

        products.getView().findViewById(R.id.fabCreateProductEmpty).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        CreateProductActivity create = start(CreateProductActivity.class, opened).get();

        shadowOf(create).clickMenuItem(R.id.action_save);
        // Saving with no description is refused before anything else is checked.
        assertTrue(dialogText().contains(create.getString(R.string.invalid_product_detail)));

        // The price is typed as digits. The stored 125.0 shows that 1250000 is read with four
        // implied decimals: 1250000 / 10000 = 125.
        typeProduct(create, "Papel bond carta", "1250000");
        pickSat(create, R.id.btnProductServiceSAT, ProductSATActivity.class, "Papel");
        // A paper product needs a unit, so the unit section appears, and saving without one is
        // refused.
        assertEquals(View.VISIBLE, create.findViewById(R.id.linearLayoutUnitOfMeasureSAT).getVisibility());
        shadowOf(create).clickMenuItem(R.id.action_save);
        assertTrue(dialogText().contains(create.getString(R.string.invalid_unit_sat)));
        pickSat(create, R.id.btnUnitOfMeasureSAT, UnitSATActivity.class, "Paquete");

        // Registers a gallery for the pick intent, so the image chooser has a gallery entry that
        // resolves.
        ResolveInfo gallery = new ResolveInfo();
        gallery.nonLocalizedLabel = "Galería";
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        gallery.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(create.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent pick = chooseImage(create, false);
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(new File(create.getCacheDir(), "foto.jpg")))));
        Intent cropping = shadowOf(create).getNextStartedActivity();
        UCropActivity crop = start(UCropActivity.class, cropping).get();
        // Cropping is possible only once the crop view has a drawable.
        waitFor(() -> crop.<ImageView>findViewById(com.yalantis.ucrop.R.id.image_view_crop).getDrawable() != null);
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        waitFor(crop::isFinishing);
        // The crop result goes back under the cropping intent, which sets the form's image.
        shadowOf(create).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        save(create, main, opened, R.string.product_create_success);

        ObjectNode stored = storedProduct("Papel bond carta");
        // 1250000 typed becomes 125.
        assertEquals(125.0, stored.path("price").asDouble(), 0.0001);
        assertEquals("14111507", stored.path("productSAT").path("code").asText());
        assertEquals("XPK", stored.path("unitSAT").path("code").asText());
        assertTrue(stored.hasNonNull("_image"));
        assertTrue(rows(products.getView()).contains("Papel bond carta"));
        // The detail shows the image as the server stores it: cropped to a square.
        row(products.getView(), 0).performClick();
        ImageView image = next(main, DetailProductActivity.class).findViewById(R.id.imageViewProduct);
        // 48 is the shorter side of the 64 x 48 source, so a 48-wide image that is also 48 high is
        // the square the server stores.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48);
        assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void aServiceNeedsNoUnit() throws Exception {
        MainActivity main = login(newAccount("secreto123"), "secreto123");
        openProducts(main).getView().findViewById(R.id.fabCreateProductEmpty).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        CreateProductActivity create = start(CreateProductActivity.class, opened).get();

        typeProduct(create, "Mantenimiento mensual", "5000000");
        pickSat(create, R.id.btnProductServiceSAT, ProductSATActivity.class, "mantenimiento");
        // A maintenance service hides the unit section, so saving succeeds without a unit.
        assertEquals(View.GONE, create.findViewById(R.id.linearLayoutUnitOfMeasureSAT).getVisibility());
        save(create, main, opened, R.string.product_create_success);

        // No unit was chosen, so the stored unit is JSON null.
        assertTrue(storedProduct("Mantenimiento mensual").path("unitSAT").isNull());
    }

    @Test
    public void listsAndSearchesProducts() throws Exception {
        String email = newAccount("secreto123");
        // Both products are seeded with the unit LTR and different SAT product ids.
        seedProduct(email, "Gasolina magna", 3, "LTR");
        seedProduct(email, "Diesel", 2, "LTR");
        MainActivity main = login(email, "secreto123");
        ProductFragment products = openProducts(main);
        waitFor(() -> rows(products.getView()).contains("Gasolina magna"));
        assertTrue(rows(products.getView()).contains("Diesel"));

        MenuItem searchItem = main.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.action_search);
        searchItem.expandActionView();
        // Advances the main looper a second after expanding the search and again after the query,
        // so delayed filtering runs before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((SearchView) searchItem.getActionView()).setQuery("gaso", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The filter on "gaso" must drop Diesel while keeping the gasoline row.
        waitFor(() -> !rows(products.getView()).contains("Diesel"));
        assertTrue(rows(products.getView()).contains("Gasolina magna"));
    }

    @Test
    public void viewsAndEditsAProduct() throws Exception {
        String email = newAccount("secreto123");
        seedProduct(email, "Gasolina magna", 3, "LTR");
        MainActivity main = login(email, "secreto123");
        ProductFragment products = openProducts(main);
        waitFor(() -> rows(products.getView()).contains("Gasolina magna"));

        row(products.getView(), 0).performClick();
        Intent openedDetail = shadowOf(main).getNextStartedActivity();
        DetailProductActivity detail = start(DetailProductActivity.class, openedDetail).get();
        // The detail loads the SAT descriptions itself; the test waits for the unit label before
        // checking the product label.
        waitFor(() -> textOf(detail.getWindow().getDecorView()).contains("LTR - Litro (l)"));
        assertTrue(textOf(detail.getWindow().getDecorView()).contains("15101506 - Gasolina"));

        detail.findViewById(R.id.fabEditProduct).performClick();
        Intent openedEdit = shadowOf(detail).getNextStartedActivity();
        EditProductActivity edit = start(EditProductActivity.class, openedEdit).get();
        ((TextView) edit.findViewById(R.id.editTextDetail)).setText("Gasolina premium");
        // The product code is changed to diesel and the unit to millilitre.
        pickSat(edit, R.id.btnProductServiceSAT, ProductSATActivity.class, "diesel");
        pickSat(edit, R.id.btnUnitOfMeasureSAT, UnitSATActivity.class, "Mililitro");
        Intent remove = chooseImage(edit, true);
        // Choosing remove opens the remove-image screen, whose result clears the image.
        Activity removing = start(RemoveImageActivity.class, remove).get();
        shadowOf(edit).receiveResult(remove, shadowOf(removing).getResultCode(), shadowOf(removing).getResultIntent());
        save(edit, detail, openedEdit, R.string.product_edit_success);
        // The detail shows the new description after the edit result reaches it.
        assertTrue(textOf(detail.getWindow().getDecorView()).contains("Gasolina premium"));

        detail.onBackPressed();
        // Going back hands the detail's result to the main screen, which refreshes the list.
        shadowOf(main).receiveResult(openedDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(rows(products.getView()).contains("Gasolina premium"));
        ObjectNode stored = storedProduct("Gasolina premium");
        assertEquals("15101505", stored.path("productSAT").path("code").asText());
        assertEquals("MLT", stored.path("unitSAT").path("code").asText());
        // Removing the image leaves no _image field on the stored product.
        assertFalse(stored.has("_image"));
    }

    @Test
    public void deletesFromTheListAndFromTheDetail() throws Exception {
        String email = newAccount("secreto123");
        seedProduct(email, "Diesel", 2, "LTR");
        seedProduct(email, "Gasolina magna", 3, "LTR");
        MainActivity main = login(email, "secreto123");
        ProductFragment products = openProducts(main);
        waitFor(() -> rows(products.getView()).contains("Gasolina magna"));

        // Row 0 is Diesel here, as the wait below confirms; a long click asks for confirmation
        // before deleting.
        row(products.getView(), 0).performLongClick();
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> !rows(products.getView()).contains("Diesel"));
        // Deleting sets the _deleted flag on the stored row; the row stays in the table.
        assertTrue(storedProduct("Diesel").path("_deleted").asBoolean());

        row(products.getView(), 0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        DetailProductActivity detail = start(DetailProductActivity.class, opened).get();
        waitFor(() -> textOf(detail.getWindow().getDecorView()).contains("Gasolina magna"));
        // First pass: the product is marked deleted in the store beforehand, so the delete fails
        // with the error and the detail stays open. Second pass: the flag is cleared, so the
        // delete succeeds and the detail finishes.
        for (boolean goneMeanwhile : new boolean[]{true, false}) {
            storedProduct("Gasolina magna").put("_deleted", goneMeanwhile);
            shadowOf(detail).clickMenuItem(R.id.action_delete);
            tapDialog(AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> detail.isFinishing() || dialogText().contains(detail.getString(R.string.product_delete_error)));
            assertEquals(!goneMeanwhile, detail.isFinishing());
        }
        // The detail's result refreshes the list, which is now empty.
        shadowOf(main).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertFalse(rows(products.getView()).contains("Gasolina magna"));
        assertEquals(View.VISIBLE, products.getView().findViewById(R.id.productEmptyLayout).getVisibility());
    }
}
