package com.taltania.zcanitappenterprise;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.taltania.zcanitappenterprise.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.ReplacementServer;

/**
 * Starts the app: the replacement server on 127.0.0.1, then the launcher screen (LoginActivity) in
 * Robolectric. Prints the texts on the screen and saves it as target/start.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // AppTestBase starts the server and sets server.baseUri before any app class is loaded.
        ReplacementServer server = AppTestBase.SERVER;
        System.out.println("Replacement server: " + server.baseUri());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        AppTestBase.waitFor(() -> true);
        System.out.println("Screen texts:\n" + AppTestBase.textOf(screen));

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        server.stop();
    }
}
