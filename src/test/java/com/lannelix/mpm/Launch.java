package com.lannelix.mpm;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvatec.core.util.EMMasterUtil;
import com.lannelix.rewards.RewardsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        String baseUrl = server.start(0);
        EMMasterUtil.setKeyValue(RuntimeEnvironment.getApplication(), "CONFIG_BASE_URL", baseUrl);
        EMMasterUtil.setKeyValue(RuntimeEnvironment.getApplication(), "KEY_CONFIG_CURRENT_PROFILE", "PROFILE_MPM_DEMO");

        EMActivity activity = Robolectric.buildActivity(EMActivity.class).setup().get();
        new Device().run();

        View root = activity.getWindow().getDecorView();
        System.out.println("MPM on " + baseUrl + " shows:");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/screen.png");
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
