package com.lannelix.mpm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lannelix.rewards.RewardsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (mvn -q test -Dtest=Launch): opens the app as a fresh install against the
 * rewards server stand-in, prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        RewardsServer server = new RewardsServer("stubs/server/rewards-seed.json");
        String baseUrl = Apps.pointAt(server);
        EMActivity activity = Apps.launch(new Device());

        View root = activity.getWindow().getDecorView();
        System.out.println("MPM on " + baseUrl + " shows:");
        for (String text : Apps.texts(activity)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/screen.png");
        server.stop();
    }
}
