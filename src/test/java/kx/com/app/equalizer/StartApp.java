package kx.com.app.equalizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.GiftServer;

/**
 * Starts the app in Robolectric as Android would (README): the launcher's intent to EQActivity,
 * with the promotion host (mapped to this machine by the hosts file in the test resources) served
 * by the stand-in gift server on port 80. Writes a picture of the window to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 80, since a hosts file maps only the host name, not a port. Files come from the
        // test resources as copied to target/test-classes.
        GiftServer server = new GiftServer(new File("target/test-classes"), 80);
        try {
            AppHost host = AppHost.launch();
            // The gift list and its icons load in the background; the slot shows a gift on its next turn.
            File icons = new File(host.screen().getFilesDir(), "gift");
            // Waits up to 50 times 100 ms, about 5 s of real time, for two icons. Names ending in
            // .tmp are not counted.
            for (int i = 0; i < 50 && icons.list((dir, name) -> !name.endsWith(".tmp")).length < 2; i++) {
                // Real time, because the downloads run off the main looper, which settle alone
                // does not wait for.
                Thread.sleep(100);
                AppHost.settle(Duration.ofMillis(100));
            }
            AppHost.settle(Duration.ofSeconds(10));
            View window = host.screen().getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            File file = new File("target/eqactivity.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("EQActivity's window: " + file);
            host.close();
        } finally {
            // Stopped in finally so port 80 is freed even when the test fails.
            server.stop();
        }
    }
}
