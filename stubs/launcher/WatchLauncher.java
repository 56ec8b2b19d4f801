/*
 * The start: the watch's launcher, with Robolectric as the host. It starts the WatchServer
 * stand-in on stubs/watchserver/data.json, points the app at it (watch.server), launches the
 * package's launch intent, lets the first poll answer, prints what the screen shows and saves it
 * to target/screens/home.png. Given -Dtile=user|produce|warn it then taps that tile and does the
 * same for the screen that opens. Run it with bash stubs/start [tile].
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import watchserver.WatchServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h240dp-round-watch-hdpi")
public class WatchLauncher {

    @Test
    public void start() throws Exception {
        WatchServer server = new WatchServer(Paths.get("stubs/watchserver/data.json"));
        System.setProperty("watch.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        Activity home = show("home", app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), server);
        String tile = System.getProperty("tile", "");
        if (!tile.isEmpty()) {
            home.findViewById(app.getResources().getIdentifier("ll_" + tile, "id", app.getPackageName())).performClick();
            show(tile, shadowOf(home).getNextStartedActivity(), server);
        }
        server.stop();
    }

    private Activity show(String name, Intent intent, WatchServer server) throws Exception {
        int requests = server.requests();
        int toasts = ShadowToast.shownToastCount();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (long deadline = System.currentTimeMillis() + 10000; server.requests() == requests && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== " + name + " screen (" + type.getSimpleName() + ")");
        View root = activity.getWindow().getDecorView();
        print(root);
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        if (notification != null) {
            System.out.println("  notification 1: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        if (shadowOf(vibrator).isVibrating()) {
            System.out.println("  vibration: " + shadowOf(vibrator).getMilliseconds() + " ms");
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved: " + file.getAbsolutePath());
        return activity;
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null && view.isShown()) {
            System.out.println("  image: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
