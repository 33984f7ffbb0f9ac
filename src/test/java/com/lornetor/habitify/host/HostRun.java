/*
 * Plays the launcher's part of a run. It starts AppServer, resolves the package's launch intent
 * (turned into an ACTION_VIEW intent aimed at the same activity when -Dhost.link is set), and
 * builds each activity through its full lifecycle before saving a screenshot. The main looper is
 * paused, so the loop moves it forward in 100 ms steps while it waits for the next activity the
 * app starts. Google sign-in intents are answered on the current activity through HostSignIn
 * instead of being launched. The run ends when nothing new starts or when MAX_SCREENS screenshots
 * exist; the screens counter is shared by the loop and screenshot.
 */
package com.lornetor.habitify.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.AppServer;

/**
 * The host's part of a run (README: mvn -B test -Prun): it launches the manifest's launcher activity
 * under Robolectric, as a device's launcher would (-Dhost.link=URL launches it with that link),
 * follows every activity the app starts, lets the app's clock run, and saves a PNG of each screen it
 * reaches under target/screens/, printing which activity it is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class HostRun {

    /**
     * Counts every saved screenshot, including the one taken after sign-in, so a run ends after 8
     * files at most.
     */
    private static final int MAX_SCREENS = 8;
    private int screens;

    @Test
    public void run() throws Exception {
        AppServer server = AppServer.start();
        System.out.println("App server stand-in: " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // An empty default means launching plainly.
        String link = System.getProperty("host.link", "");
        if (!link.isEmpty()) {
            // Keeps the launcher activity's component so the link is delivered to it instead of
            // being resolved to another activity.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setComponent(intent.getComponent());
        }
        Activity activity = start(intent);
        while (activity != null && screens < MAX_SCREENS) {
            Intent next = null;
            // Up to 50 ticks of 100 ms looper time (5 s of app time). Each real 20 ms sleep lets
            // background threads post their results before the next check.
            for (int tick = 0; tick < 50 && next == null; tick++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(app).getNextStartedActivity();
            }
            // Nothing was started within the window, so the app is taken to have settled.
            if (next == null) break;
            if (next.getComponent().getClassName().startsWith("com.google.android.gms.auth")) {
                // Google sign-in: the host answers with the account -Dhost.account names.
                String account = System.getProperty("host.account", "user@mail.example");
                HostSignIn.answer(activity, next, account, account);
                // Ten rounds of 100 ms, with real sleeps, give the activity time to handle the
                // sign-in result before it is captured again.
                for (int i = 0; i < 10; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(100);
                }
                screenshot(activity);
                // The same activity stays current, because the sign-in screen is never built.
                continue;
            }
            // The newly started activity becomes current; the previous one is left as it is.
            activity = start(next);
        }
    }

    private Activity start(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        // setup drives create, start, resume and visible, so the views are attached before the
        // looper runs.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screenshot(activity);
        return activity;
    }

    private void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the decor view can report zero size, and a zero-sized bitmap cannot be
        // created, so 1080x1920 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The counter is increased first, so files start at 01. With %02d, names sort in order up
        // to 99.
        File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screens + ": " + activity.getClass().getName() + " -> " + file.getPath());
    }
}
