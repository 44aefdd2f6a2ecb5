package com.taltania.zcanitappenterprise;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.taltania.zcanitappenterprise.activity.LoginActivity;
import com.taltania.zcanitappenterprise.activity.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server once and points the app at it (before any app class reads
 * Constants.BASE_URI), with helpers to wait for background work and read the screen.
 */
public abstract class AppTestBase {

    protected static final ReplacementServer SERVER = startServer();
    private static int accounts;

    private static ReplacementServer startServer() {
        try {
            ReplacementServer server = new ReplacementServer();
            server.start(0);
            System.setProperty("server.baseUri", server.baseUri());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Statics that outlive a test: FileProvider keeps the file roots of the first test's sandbox in a cache. */
    @Before
    public void forgetTheFirstTestsStatics() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The ViewModel factory is a singleton holding the first test's Application (and its session).
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // Permissions granted by an earlier test stay granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
    }

    /** Runs the main looper until the condition holds (AsyncTask and Volley answer from other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        fail("timed out waiting");
    }

    /** Every text shown under the view, one per line. */
    public static String textOf(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A new enterprise with its admin user, made on the server as the sign-up screen makes it. */
    protected static String newAccount(String password) throws Exception {
        String email = "admin" + (++accounts) + "-" + System.nanoTime() + "@empresa.mx";
        String body = "{\"email\":\"" + email + "\",\"username\":\"" + email + "\",\"password\":\"" + password
                + "\",\"name\":\"Empresa Prueba\",\"currentInvoiceNumber\":1,\"enterprise\":{\"name\":\"Empresa Prueba\","
                + "\"rfc\":\"EPR010101AB1\",\"email\":\"" + email + "\"}}";
        post(null, null, "usersEnterprise/createUserEnterpriseAdmin", body);
        return email;
    }

    /** POSTs a JSON body to the server, as the user with this e-mail and password (none when null). */
    protected static void post(String email, String password, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.baseUri() + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (email != null) {
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                    .encodeToString((email + ":" + password).getBytes(StandardCharsets.UTF_8)));
        }
        try (OutputStream os = connection.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** The texts of the latest dialog, or "" before any. */
    protected static String dialogText() {
        return ShadowDialog.getLatestDialog() == null ? ""
                : textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The latest dialog once it shows (its OnShowListener has run). */
    protected static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(dialog::isShowing);
        return dialog;
    }

    /** Builds the next activity that one started, passing over the system's permission requests. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent started = shadowOf(from).getNextStartedActivity();
            next[0] = started != null && started.getComponent() != null ? started : next[0];
            return next[0] != null;
        });
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return start(type, next[0]).get();
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    protected static MainActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.editTextEmail)).setText(email);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return start(MainActivity.class, next).get();
    }

    /** Builds the activity of a recorded Intent. */
    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }
}
