/*
 * Runs the app end to end under Robolectric. It starts GatewayServer, resolves the package's
 * LAUNCHER activity and builds it. It then keeps building whichever activity the current one
 * started, and renders the last window to a PNG. settle is also used by other tests: it pumps the
 * main looper until both the looper and the app's OkHttp dispatcher have been quiet for 500 ms, so
 * each screen's network answers land before the next step. The server is stopped in the finally
 * block even when a step throws.
 */
package com.android.gfyl.gateway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.gfyl.library.network.RetrofitNewHelper;
import com.android.gfyl.stub.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

/**
 * The start command (mvn -B test -Dtest=StartApp): starts the backend stand-in, starts the app's
 * LAUNCHER activity the way the simulator does, follows the screens it opens and writes the last
 * one to target/screens/&lt;Activity&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        GatewayServer server = GatewayServer.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // resolveActivity finds the manifest entry matching MAIN plus LAUNCHER in this
            // package. setClassName makes the intent explicit, because start loads the activity
            // class from the intent's component.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

            Activity activity = start(launcher);
            Intent next;
            // The chain stops at the first activity that started nothing, or that started an
            // intent with no component, since start needs a class name to build from.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
                activity = start(next);
            }

            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The build.dir property sets the output root. Without it the image goes under
            // target/screens, named after the last activity's simple class name.
            File dir = new File(System.getProperty("build.dir", "target"), "screens");
            dir.mkdirs();
            File png = new File(dir, activity.getClass().getSimpleName() + ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the main looper until the app is quiet: no request of its HTTP client in flight and
     * nothing for the main looper, for half a second (20 s at most).
     */
    public static void settle() throws Exception {
        // The client is read by reflection from RetrofitNewHelper's okHttpClient field. Its calls
        // run on OkHttp's threads, where an idle looper check alone would not see them.
        Field client = RetrofitNewHelper.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        OkHttpClient http = (OkHttpClient) client.get(RetrofitNewHelper.getIns());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quiet = System.currentTimeMillis();
        long end = quiet + 20000;
        // quiet is reset whenever work is found, so the loop ends only after 500 quiet ms. A
        // request still running at 300 ms moves the exit to about 800 ms. end caps the whole wait
        // at 20 s, and reaching it raises no failure.
        while (System.currentTimeMillis() - quiet < 500 && System.currentTimeMillis() < end) {
            if (!looper.isIdle() || http.dispatcher().runningCallsCount() > 0) {
                looper.idle();
                quiet = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }
}
